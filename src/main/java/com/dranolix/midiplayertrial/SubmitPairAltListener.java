/*
 * Opens the tempo dialog with the current texts of bpmView and footerLabel, keeping the view
 * disabled until showTempoDialog returns.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class SubmitPairAltListener implements View.OnClickListener {
	final PlayMidi midi;

	SubmitPairAltListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		v.setEnabled(false);
		midi.showTempoDialog(midi.bpmView.getText().toString(),
				midi.footerLabel.getText().toString());
		v.setEnabled(true);
	}
}
