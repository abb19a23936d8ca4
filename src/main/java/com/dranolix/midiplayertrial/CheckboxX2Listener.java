/*
 * Keeps checkX, checkW and checkX3 exclusive. Checking checkX clears the other two, and unchecking
 * it leaves them unchanged.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class CheckboxX2Listener implements View.OnClickListener {

    final PlayMidi midi;

    CheckboxX2Listener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View v) {

        if (midi.checkX.isChecked()) {
            midi.checkW.setChecked(false);
            midi.checkX3.setChecked(false);
        }

    }
}
