/*
 * Checkbox click handler that only casts the clicked view to CheckBox and changes no state.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.CheckBox;

class NoOpCheckListener implements View.OnClickListener {
    final PlayMidi midi;

    NoOpCheckListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        CheckBox cBox = (CheckBox) v;
    }
}
