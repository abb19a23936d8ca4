/*
 * Resets the ten dynamic-level fields to fixed values, rising from 25 in editPPPP to 90 in editF,
 * with 100 in the last three. It checks checkDynaDefault in place of checkDynaAll.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class SetDefaultPercentsListener implements View.OnClickListener {

    final PlayMidi midi;

    SetDefaultPercentsListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View v) {

        midi.checkDynaDefault.setChecked(true);
        midi.checkDynaAll.setChecked(false);
        midi.editPPPP.setText("25");
        midi.editPPP.setText("35");
        midi.albumEdit.setText("45");
        midi.editFirst.setText("55");
        midi.editMP.setText("65");
        midi.editMF.setText("75");
        midi.editF.setText("90");
        midi.composerInput.setText("100");
        midi.editFFF.setText("100");
        midi.editFFFF.setText("100");
    }
}
