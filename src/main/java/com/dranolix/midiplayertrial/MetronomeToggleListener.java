package com.dranolix.midiplayertrial;

import android.graphics.Color;
import android.view.View;

class MetronomeToggleListener implements View.OnClickListener {
	final PlayMidi midi;

	MetronomeToggleListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {

		// Acts only when interactionMode isn't 0 or a redraw is pending. Mode 0 with hasError
		// shows the expired dialog instead.
		if (PlayMidi.interactionMode != 0
				|| Score.redrawNeeded) {
			if (PlayMidi.interactionMode == 0
					&& PlayMidi.hasError) {
				midi.showTrialExpiredDialog();
			} else {
				// The view stays disabled and greyed until PlaybackStartedTask or the stop enables it.
				v.setEnabled(false);
				midi.playButton2.setColorFilter(Color.argb(200, 155, 155, 155));
				midi.togglePlayback(true);
			}
		}
	}
}
