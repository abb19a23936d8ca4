/*
 * Makes BPM steps the active speed-up mode when this option becomes checked. The BPM minus and
 * plus buttons are enabled and shown untinted, the percent option is unchecked and focus moves to
 * bpmEdit2.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Color;
import android.widget.CompoundButton;

class Beat1CheckedListener implements CompoundButton.OnCheckedChangeListener {
	final PlayMidi midi;

	Beat1CheckedListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
		// Unchecking changes nothing here. The percent buttons below are disabled and greyed only
		// on the checked path.
		if (isChecked) {
			midi.bpmMinusButton.setEnabled(true);
			midi.bpmMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));

			midi.bpmPlusButton.setEnabled(true);
			midi.bpmPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));

			midi.increaseByPercentButton.setChecked(false);

			midi.bpmEdit2.requestFocus();
		
		midi.percentMinusButton.setEnabled(false);
		midi.percentMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));
	
		midi.percentPlusButton.setEnabled(false);
		midi.percentPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));
		
		
		}
	}
}
