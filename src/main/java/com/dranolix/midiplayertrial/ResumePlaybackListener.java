/*
 * Moves the score view to the previous page. Clicks are ignored while interactionMode is 1.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class ResumePlaybackListener implements View.OnClickListener {
	final PlayMidi midi;

	ResumePlaybackListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		if (PlayMidi.interactionMode != 1) {
			v.setEnabled(false);
			midi.scoreView.goPrevPage();
			v.setEnabled(true);
		}
	}
}
