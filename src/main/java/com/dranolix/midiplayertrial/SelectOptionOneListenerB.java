/*
 * Sets highlightPan to 1 and unchecks panLeftButton, so the two buttons behave as an exclusive
 * pair.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class SelectOptionOneListenerB implements View.OnClickListener {
    final PlayMidi midi;

    SelectOptionOneListenerB(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        midi.highlightPan = 1;
        midi.panLeftButton.setChecked(false);
    }
}
