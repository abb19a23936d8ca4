/*
 * Flips simpleVerboseDialog and saves it under "simple_verbose_dialog" only when the click leaves
 * the box checked. Unchecking changes nothing, so each checking click inverts the stored value.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class VerboseDialogCheckListener implements View.OnClickListener {
    final PlayMidi midi;

    VerboseDialogCheckListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        CheckBox cBox = (CheckBox) v;
        if(cBox.isChecked()) {
            midi.simpleVerboseDialog = !midi.simpleVerboseDialog;
            SharedPreferences.Editor editor = midi.prefs.edit();
            editor.putBoolean("simple_verbose_dialog", midi.simpleVerboseDialog);
            editor.commit();
        }
    }
}
