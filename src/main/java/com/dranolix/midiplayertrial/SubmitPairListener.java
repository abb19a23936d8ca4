/*
 * Passes the texts of bpmView and footerLabel to showTempoDialog, and disables the clicked view
 * until that call returns.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class SubmitPairListener implements View.OnClickListener {
	final PlayMidi midi;

	SubmitPairListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		v.setEnabled(false);
		midi.showTempoDialog(midi.bpmView.getText().toString(),
				midi.footerLabel.getText().toString());
		v.setEnabled(true);
	}
}
