/*
 * Toggles between pausing the score view and building playback. With applyOnClose set, the shared
 * Score.playing flag decides which happens; otherwise the preview player's isPlaying() decides.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class PlayPauseToggleListener implements View.OnClickListener {
	final PlayMidi midi;

	PlayPauseToggleListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {

		if (PlayMidi.applyOnClose) {
			if (Score.playing) {
				midi.scoreView.pausePlayback();
			} else {
				midi.buildPlayback();
			}
		} else {
			if (midi.scoreView.previewPlayer.isPlaying()) {
				midi.scoreView.pausePlayback();
			} else {
				midi.buildPlayback();
			}
		}
	}
}
