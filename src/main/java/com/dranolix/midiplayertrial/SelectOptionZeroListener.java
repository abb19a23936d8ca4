/*
 * Sets pan to 0 and unchecks trackColorRedButton, keeping this button and that one mutually
 * exclusive.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class SelectOptionZeroListener implements View.OnClickListener {
    final PlayMidi midi;

    SelectOptionZeroListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        midi.pan = 0;
        midi.trackColorRedButton.setChecked(false);
    }
}
