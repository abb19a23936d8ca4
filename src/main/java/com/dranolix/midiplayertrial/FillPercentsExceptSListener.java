/*
 * On touch, fills each blank dynamic-level field except albumEdit from PlayMidi.volumeLevels. That
 * is a comma-separated list read by position: editPPPP takes entry 0, editPPP 1, editFirst 3,
 * editMP 4, editMF 5, editF 6, composerInput 7, editFFF 8 and editFFFF 9.
 */
package com.dranolix.midiplayertrial;

import android.view.MotionEvent;
import android.view.View;

class FillPercentsExceptSListener implements View.OnTouchListener {

    final PlayMidi midi;

    FillPercentsExceptSListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only empty or whitespace-only fields are filled, and typed values stay. volumeLevels
        // needs at least ten entries, or the index 9 lookup throws.
        String value = midi.editPPPP.getText().toString().trim();
        if (value.equals("")) {
            midi.editPPPP.setText(PlayMidi.volumeLevels.split(",")[0]);
        }
        value = midi.editPPP.getText().toString().trim();
        if (value.equals("")) {
            midi.editPPP.setText(PlayMidi.volumeLevels.split(",")[1]);
        }
        value = midi.editFirst.getText().toString().trim();
        if (value.equals("")) {
            midi.editFirst.setText(PlayMidi.volumeLevels.split(",")[3]);
        }
        value = midi.editMP.getText().toString().trim();
        if (value.equals("")) {
            midi.editMP.setText(PlayMidi.volumeLevels.split(",")[4]);
        }
        value = midi.editMF.getText().toString().trim();
        if (value.equals("")) {
            midi.editMF.setText(PlayMidi.volumeLevels.split(",")[5]);
        }
        value = midi.editF.getText().toString().trim();
        if (value.equals("")) {
            midi.editF.setText(PlayMidi.volumeLevels.split(",")[6]);
        }
        value = midi.composerInput.getText().toString().trim();
        if (value.equals("")) {
            midi.composerInput.setText(PlayMidi.volumeLevels.split(",")[7]);
        }
        value = midi.editFFF.getText().toString().trim();
        if (value.equals("")) {
            midi.editFFF.setText(PlayMidi.volumeLevels.split(",")[8]);
        }
        value = midi.editFFFF.getText().toString().trim();
        if (value.equals("")) {
            midi.editFFFF.setText(PlayMidi.volumeLevels.split(",")[9]);
        }
        // checkDynaAll is cleared on every touch event, even when no field was blank.
        midi.checkDynaAll.setChecked(false);
        // Returning false lets the touched view handle the event as usual.
        return false;
    }
}
