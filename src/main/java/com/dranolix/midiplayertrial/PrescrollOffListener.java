/*
 * Turns prescroll off by setting the static scrollDirection and preScrollIndex to 0, selecting
 * spinner item 0 and saving 0 as "prescroll_amount". It then unchecks the Y button, which keeps
 * the X and Y buttons exclusive.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;

class PrescrollOffListener implements View.OnClickListener {
    final PlayMidi midi;

    PrescrollOffListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        PlayMidi.scrollDirection = 0;
        PlayMidi.preScrollIndex = 0;
        midi.preScrollSpinner.setSelection(0);
        SharedPreferences.Editor editor = midi.prefs.edit();
        editor.putInt("prescroll_amount", 0);
        editor.commit();
        midi.scrollYButton.setChecked(false);
    }
}
