/*
 * Keeps the speed-up controls in line with the auto speed-up checkbox each time it is clicked.
 * When the box is checked, both mode buttons are enabled, and the step buttons of whichever mode
 * is already checked are enabled and untinted. When it is unchecked, both mode buttons and all
 * four step buttons are disabled and greyed.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Color;
import android.view.View;

class BeatCheckboxListener implements View.OnClickListener {
	final PlayMidi midi;

	BeatCheckboxListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		if (midi.autoSpeedUpCheck.isChecked()) {
			midi.increaseByBpmButton.setEnabled(true);
			midi.increaseByPercentButton.setEnabled(true);

			// The two mode checks run separately. If neither mode is checked, the step buttons
			// keep whatever state they had before.
			if (midi.increaseByBpmButton.isChecked()) {
				midi.bpmMinusButton.setEnabled(true);
				midi.bpmMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));

				midi.bpmPlusButton.setEnabled(true);
				midi.bpmPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));

			}

			if (midi.increaseByPercentButton.isChecked()) {
				midi.percentMinusButton.setEnabled(true);
				midi.percentMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));

				midi.percentPlusButton.setEnabled(true);
				midi.percentPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));

			}
		} else {
			// A filter with alpha 200 lays a grey tint over the icons, while alpha 0 leaves them
			// looking untinted.
			midi.increaseByBpmButton.setEnabled(false);
			midi.increaseByPercentButton.setEnabled(false);

			midi.bpmMinusButton.setEnabled(false);
			midi.bpmMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));

			midi.bpmPlusButton.setEnabled(false);
			midi.bpmPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));

			midi.percentMinusButton.setEnabled(false);
			midi.percentMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));

			midi.percentPlusButton.setEnabled(false);
			midi.percentPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));
		}
	}
}
