/*
 * Updates playback with false, then opens the go-to dialog, keeping the view disabled while
 * showGoToDialog runs.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class ResetPlaybackListener implements View.OnClickListener {
	final PlayMidi midi;

	ResetPlaybackListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		v.setEnabled(false);
		midi.updatePlayback(false);
		midi.showGoToDialog();
		v.setEnabled(true);
	}
}
