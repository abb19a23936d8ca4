/*
 * On touch, puts 100 into a blank channelEdit, the field that ApplyValueToAllListener copies from.
 */
package com.dranolix.midiplayertrial;

import android.view.MotionEvent;
import android.view.View;

class FillDefaultPercentListener implements View.OnTouchListener {

    final PlayMidi midi;

    FillDefaultPercentListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        String value = midi.channelEdit.getText().toString().trim();
        if (value.equals("")) {
            midi.channelEdit.setText("100");
        }

        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }
}
