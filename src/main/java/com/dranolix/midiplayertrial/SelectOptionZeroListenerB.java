/*
 * Sets highlightPan to 0 and unchecks panRightButton, keeping the two buttons mutually exclusive.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class SelectOptionZeroListenerB implements View.OnClickListener {
    final PlayMidi midi;

    SelectOptionZeroListenerB(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        midi.highlightPan = 0;
        midi.panRightButton.setChecked(false);
    }
}
