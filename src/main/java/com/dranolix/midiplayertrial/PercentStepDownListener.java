/*
 * Lowers the step value in inputTextB by one on click, but only while increaseByPercentButton is
 * checked.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class PercentStepDownListener implements View.OnClickListener {

    final PlayMidi midi;

    PercentStepDownListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View v) {
        if (midi.increaseByPercentButton.isChecked()) {
            midi.inputTextB.requestFocus();
            String number = midi.inputTextB.getText().toString().trim();
            if (!number.equals("")) {
                int val = Integer.parseInt(number);
                // The floor is 1: 2 becomes 1, and 1 or less is left as it is. Text that is not an
                // integer makes parseInt throw NumberFormatException.
                if (val > 1)
                    midi.inputTextB.setText(String.format("%d", --val));

            }
        }

    }
}
