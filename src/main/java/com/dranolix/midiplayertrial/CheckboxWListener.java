/*
 * Keeps checkW, checkX and checkX3 exclusive. Checking checkW clears the other two, and unchecking
 * it leaves them unchanged.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class CheckboxWListener implements View.OnClickListener {

    final PlayMidi midi;

    CheckboxWListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View v) {

        if (midi.checkW.isChecked()) {
            midi.checkX.setChecked(false);
            midi.checkX3.setChecked(false);
        }

    }

}
