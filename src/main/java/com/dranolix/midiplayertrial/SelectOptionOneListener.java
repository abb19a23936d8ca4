/*
 * Sets pan to 1 and unchecks trackColorBlueButton, so this button and that one act as an exclusive
 * pair.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class SelectOptionOneListener implements View.OnClickListener {
    final PlayMidi midi;

    SelectOptionOneListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        midi.pan = 1;
        midi.trackColorBlueButton.setChecked(false);
    }
}
