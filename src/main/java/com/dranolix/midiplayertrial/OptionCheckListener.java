/*
 * Copies the checkbox state into the instance field highlightOnlyDisplay and briefly disables the
 * box while doing so; nothing is written to preferences.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.CheckBox;

class OptionCheckListener implements View.OnClickListener {
    final PlayMidi midi;

    OptionCheckListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        CheckBox cBox = (CheckBox) v;
        cBox.setEnabled(false);
        midi.highlightOnlyDisplay = cBox.isChecked();
        cBox.setEnabled(true);
    }
}
