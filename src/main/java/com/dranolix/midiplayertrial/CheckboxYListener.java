/*
 * Keeps checkX3, checkW and checkX exclusive. Checking checkX3 clears the other two, and
 * unchecking it leaves them unchanged.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class CheckboxYListener implements View.OnClickListener {

    final PlayMidi midi;

    CheckboxYListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View v) {

        if (midi.checkX3.isChecked()) {
            midi.checkW.setChecked(false);
            midi.checkX.setChecked(false);
        }

    }
}
