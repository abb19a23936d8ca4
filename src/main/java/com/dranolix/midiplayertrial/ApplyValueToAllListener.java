/*
 * Copies one typed value into all ten dynamic-level fields of PlayMidi on click. It also checks
 * checkDynaAll and unchecks checkDynaDefault to record that one shared value is in use.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class ApplyValueToAllListener implements View.OnClickListener {

    final PlayMidi midi;

    ApplyValueToAllListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View v) {

        String value = midi.channelEdit.getText().toString().trim();
        // Blank or whitespace-only input changes nothing. The text is not checked for being a
        // number here.
        if (!value.equals("")) {
            midi.checkDynaAll.setChecked(true);
            midi.checkDynaDefault.setChecked(false);
            midi.editPPPP.setText(value);
            midi.editPPP.setText(value);
            midi.albumEdit.setText(value);
            midi.editFirst.setText(value);
            midi.editMP.setText(value);
            midi.editMF.setText(value);
            midi.editF.setText(value);
            midi.composerInput.setText(value);
            midi.editFFF.setText(value);
            midi.editFFFF.setText(value);
        }

    }
}
