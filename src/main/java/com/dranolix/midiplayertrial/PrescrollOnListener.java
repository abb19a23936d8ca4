/*
 * Turns prescroll on by setting scrollDirection to 1 and preScrollIndex to 2, selecting spinner
 * item 2 and saving 2 as "prescroll_amount". It then unchecks the X button, which keeps the pair
 * exclusive.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;

class PrescrollOnListener implements View.OnClickListener {
    final PlayMidi midi;

    PrescrollOnListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        PlayMidi.scrollDirection = 1;
        PlayMidi.preScrollIndex = 2;
        midi.preScrollSpinner.setSelection(2);
        SharedPreferences.Editor editor = midi.prefs.edit();
        editor.putInt("prescroll_amount", 2);
        editor.commit();
        midi.scrollXButton.setChecked(false);
    }
}
