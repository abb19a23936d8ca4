/*
 * Disables the play button and greys it with a semi-transparent filter; the enabled check makes
 * repeated runs change nothing.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Color;

class DisablePlayButtonTask implements Runnable {
	final Score score;

	DisablePlayButtonTask(Score score) {
		this.score = score;
	}

	public void run() {
		if (score.playButton.isEnabled()) {
			score.playButton.setEnabled(false);
			score.playButton.setColorFilter(Color.argb(200, 155, 155, 155));
		}
	}
}
