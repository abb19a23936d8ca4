/*
 * Dialog click handler that pauses playback only when something is playing. With applyOnClose it
 * checks the global Score.playing flag, and otherwise the preview player's isPlaying.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class StopPlaybackListener implements DialogInterface.OnClickListener {
	final PlayMidi midi;
	StopPlaybackListener(PlayMidi m) {
		midi = m;
	}
	public void onClick(DialogInterface dialog, int i) {
		if (PlayMidi.applyOnClose) {
			if (Score.playing) {
				midi.scoreView.pausePlayback();
			}
		}
		else {
			if (midi.scoreView.previewPlayer.isPlaying()) {
				midi.scoreView.pausePlayback();
			}
		}
	}
}
