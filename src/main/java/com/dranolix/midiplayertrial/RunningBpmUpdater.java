/*
 * Shows the bpm given at construction in the running-tempo view, converted by
 * PlayMidi.scaleByNoteType and rounded to a whole number at 19 SP.
 */
package com.dranolix.midiplayertrial;

import android.widget.TextView;

class RunningBpmUpdater implements Runnable {
	final Score score;
	private final float bpm;

	RunningBpmUpdater(Score score, float bpm) {
		this.score = score;
		this.bpm = bpm;
	}

	public void run() {
		score.statusView = (TextView) score.hostActivity
				.findViewById(R.id.running_bpmview);
		score.statusView.setTextSize(2, 19F);
		score.statusView.setText((new StringBuilder()).append(
				String.format("%.0f", new Object[] { Float
						.valueOf(PlayMidi.scaleByNoteType(bpm)) })).toString());
	}
}
