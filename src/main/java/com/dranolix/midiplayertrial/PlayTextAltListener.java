/*
 * Updates playback with false, then opens the BPM dialog seeded with the text now shown in
 * bpmView.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class PlayTextAltListener implements View.OnClickListener {
	final PlayMidi midi;

	PlayTextAltListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		v.setEnabled(false);
		midi.updatePlayback(false);
		midi.showBpmDialog(midi.bpmView.getText().toString());
		v.setEnabled(true);
	}
}
