/*
 * Raises the step value in bpmEdit2 by one on click, but only while increaseByBpmButton is
 * checked.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class BpmStepUpListener implements View.OnClickListener {

    final PlayMidi midi;

    BpmStepUpListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View v) {
        if (midi.increaseByBpmButton.isChecked()) {
            midi.bpmEdit2.requestFocus();
            String number = midi.bpmEdit2.getText().toString().trim();
            if (!number.equals("")) {
                int val = Integer.parseInt(number);
                // The value tops out at 11: 10 becomes 11, and 11 or more is left as it is. Text
                // that is not an integer makes parseInt throw NumberFormatException.
                if (val < 11)
                    midi.bpmEdit2.setText(String.format("%d", ++val));

            }
        }

    }
}
