/*
 * Refreshes three tempo views. The footer shows the first tempo cursor's bpm, or the value at the
 * loop start while speedUpRunning is set. The scale view shows that cursor bpm as a percentage of
 * baseTempo. The status view shows a tempo derived from the current note.
 */
package com.dranolix.midiplayertrial;

import android.widget.TextView;

class ScaleBpmUpdater implements Runnable {
	final Score score;

	ScaleBpmUpdater(Score score) {
		this.score = score;
	}

	public void run() {
		score.scaleView = (TextView) score.hostActivity
				.findViewById(R.id.scaleview);
		score.footerView = (TextView) score.hostActivity
				.findViewById(R.id.bpmview);
		score.statusView = (TextView) score.hostActivity
				.findViewById(R.id.running_bpmview);
		float pageWidth = ((TempoEvent) TempoEvent.cursors.get(0)).getBpm();
		float totalWidth = TempoEvent.baseTempo;
		float loopStartX = TempoEvent.widthAt(((PianoNote) score.noteList
				.get(Score.loopStartIndex)).columnX);
		score.footerView.setTextSize(2, 19F);
		if (!Score.speedUpRunning)
			score.footerView.setText((new StringBuilder("="))
					.append(String.format("%.0f", new Object[] { Float
							.valueOf(PlayMidi.scaleByNoteType(pageWidth)) }))
					.toString());
		else
			score.footerView.setText((new StringBuilder("="))
					.append(String.format("%.0f", new Object[] { Float
							.valueOf(PlayMidi.scaleByNoteType(loopStartX)) }))
					.toString());
		score.scaleView.setTextSize(2, 19F);
		// The percentage is rounded; for example, pageWidth 90 and totalWidth 120 give 75 %.
		score.scaleView.setText((new StringBuilder())
				.append((int) Math.round(((double) pageWidth * 100D)
						/ (double) totalWidth)).append(" %").toString());
		// 6E07 is divided by leftScale × last division × 1000; for example, leftScale 0.5 and
		// division 480 give 240000, so 250 bpm.
		float bpm = (float) (6E07 / (((PianoNote) score.noteList
				.get(score.currentNoteIndex)).leftScale
				* MidiFile.getLastDivision() * 1000D));
		score.statusView.setTextSize(2, 19F);
		score.statusView.setText((new StringBuilder()).append(
				String.format("%.0f", new Object[] { Float
						.valueOf(PlayMidi.scaleByNoteType(bpm)) })).toString());
	}
}
