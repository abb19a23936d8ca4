/*
 * Re-enables the play button and the tempo, scale and tool controls; alpha 0 in the color filter
 * removes the grey tint that DisablePlayButtonTask applies.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Color;

class EnablePlayButtonTask implements Runnable {
	final Score score;

	EnablePlayButtonTask(Score score) {
		this.score = score;
	}

	public void run() {
		score.playButton.setEnabled(true);
		score.playButton.setColorFilter(Color.argb(0, 155, 155, 155));
		score.toolButton.setEnabled(true);
		score.bpmView.setEnabled(true);
		score.bpmImage.setEnabled(true);
		score.runningBpmView.setEnabled(true);
		score.scaleView.setEnabled(true);
	}

}
