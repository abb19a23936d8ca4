/*
 * Unless interactionMode is 1, updates playback with false and then calls finishPlayback(true) on
 * the score view.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class StartPlaybackListener implements View.OnClickListener {
	final PlayMidi midi;

	StartPlaybackListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		if (PlayMidi.interactionMode != 1) {
			v.setEnabled(false);
			midi.updatePlayback(false);
			midi.scoreView.finishPlayback(true);
			v.setEnabled(true);
		}
	}
}
