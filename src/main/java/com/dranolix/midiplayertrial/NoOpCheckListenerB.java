/*
 * Checkbox click handler that casts the clicked view to CheckBox and leaves all state unchanged.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.CheckBox;

class NoOpCheckListenerB implements View.OnClickListener {
    final PlayMidi midi;

    NoOpCheckListenerB(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        CheckBox cBox = (CheckBox) v;
    }
}
