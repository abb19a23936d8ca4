/*
 * Makes percent steps the active speed-up mode when this option becomes checked. The percent minus
 * and plus buttons are enabled and shown untinted, the BPM option is unchecked and focus moves to
 * inputTextB.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Color;
import android.widget.CompoundButton;

class Beat2CheckedListener implements CompoundButton.OnCheckedChangeListener {
	final PlayMidi midi;

	Beat2CheckedListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			midi.percentMinusButton.setEnabled(true);
			midi.percentMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));		
			midi.percentPlusButton.setEnabled(true);
			midi.percentPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));
								
			midi.increaseByBpmButton.setChecked(false);

			midi.inputTextB.requestFocus();
		

			// The BPM buttons are disabled and greyed only when this option turns on; unchecking
			// it leaves every button as it was.
			midi.bpmMinusButton.setEnabled(false);
			midi.bpmMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));
			midi.bpmPlusButton.setEnabled(false);
			midi.bpmPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));
			
		}
	}
}
