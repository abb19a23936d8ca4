/*
 * Raises the step value in inputTextB by one on click, but only while increaseByPercentButton is
 * checked.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class PercentStepUpListener implements View.OnClickListener {

    final PlayMidi midi;

    PercentStepUpListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View v) {
        if (midi.increaseByPercentButton.isChecked()) {
            midi.inputTextB.requestFocus();
            String number = midi.inputTextB.getText().toString().trim();
            if (!number.equals("")) {
                int val = Integer.parseInt(number);
                // The value tops out at 11: 10 becomes 11, and 11 or more is left as it is. Text
                // that is not an integer makes parseInt throw NumberFormatException.
                if (val < 11)
                    midi.inputTextB.setText(String.format("%d", ++val));

            }
        }

    }
}
