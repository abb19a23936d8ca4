/*
 * Stops playback updates, then opens the BPM dialog with bpmView's current text; the view stays
 * disabled meanwhile.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class PlayTextListener implements View.OnClickListener {
	final PlayMidi midi;

	PlayTextListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		v.setEnabled(false);
		midi.updatePlayback(false);
		midi.showBpmDialog(midi.bpmView.getText().toString());
		v.setEnabled(true);
	}
}
