/*
 * Copies the checkbox state into the static PlayMidi.fillIncomplete and persists it under
 * "fill_metro_incomplete_beginning".
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class FillMetroCheckListener implements View.OnClickListener {
    final PlayMidi midi;

    FillMetroCheckListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        CheckBox cBox = (CheckBox) v;
        // The box stays disabled only while this handler runs, across the synchronous preference
        // commit.
        cBox.setEnabled(false);
        PlayMidi.fillIncomplete = cBox.isChecked();
        SharedPreferences.Editor editor = midi.prefs.edit();
        editor.putBoolean("fill_metro_incomplete_beginning", cBox.isChecked());
        editor.commit();
        cBox.setEnabled(true);
    }
}
