/*
 * Shows the Score's previous and current page index and previous and current scroll X in the
 * soloTrackInfo view, as the text "P: a -> b / S: c -> d".
 */
package com.dranolix.midiplayertrial;

import android.widget.TextView;

class SoloTrackInfoRefreshA implements Runnable {
	final Score score;

	SoloTrackInfoRefreshA(Score score) {
		this.score = score;
	}

	public void run() {
		TextView pageInfo = (TextView) MidiActivity.getCurrentMidi()
				.findViewById(R.id.soloTrackInfo);
		pageInfo.setText(String.format((new StringBuilder("P: "))
				.append(score.prevPageIndex).append(" -> ")
				.append(score.pageIndexSnapshot).append(" / S: ")
				.append(score.prevScrollX).append(" -> ")
				.append(score.scrollX).toString(), new Object[0]));
	}
}
