/*
 * Unless interactionMode is 1, updates playback with false and then moves the score view to its
 * loop end.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class RewindPlaybackListener implements View.OnClickListener {
	final PlayMidi midi;

	RewindPlaybackListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		if (PlayMidi.interactionMode != 1) {
			v.setEnabled(false);
			midi.updatePlayback(false);
			midi.scoreView.goToLoopEnd();
			v.setEnabled(true);
		}
	}
}
