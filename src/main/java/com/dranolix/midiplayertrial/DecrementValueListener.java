/*
 * Lowers the BPM step in bpmEdit2 by one, but only while the BPM mode button is checked.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class DecrementValueListener implements View.OnClickListener {
	final PlayMidi midi;

	DecrementValueListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		if (midi.increaseByBpmButton.isChecked()) {
			midi.bpmEdit2.requestFocus();

			String value = midi.bpmEdit2.getText().toString().trim();
			if (! value.equals("")) {
		        int bpm = Integer.parseInt(value);

		        // Only values above 1 are lowered, so 5 becomes 4 while 1 stays 1. An empty field
		        // is skipped before parsing.
		        if (bpm > 1) {
					midi.bpmEdit2.setText(String.format("%d", (--bpm)));
				}
		        
			}
		}
	}
}
