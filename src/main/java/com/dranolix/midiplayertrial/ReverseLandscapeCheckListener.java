/*
 * Mirrors the checkbox into the static PlayMidi.reverseLandscape and persists it under
 * "reverselandscape" with a synchronous commit. The stored value is the box state after the click,
 * not the field's previous value.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class ReverseLandscapeCheckListener implements View.OnClickListener {
    final PlayMidi midi;

    ReverseLandscapeCheckListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        CheckBox cBox = (CheckBox) v;
        PlayMidi.reverseLandscape = cBox.isChecked();
        SharedPreferences.Editor editor = midi.prefs.edit();
        editor.putBoolean("reverselandscape", cBox.isChecked());
        editor.commit();
    }
}
