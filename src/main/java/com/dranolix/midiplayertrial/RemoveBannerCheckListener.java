/*
 * Copies the checkbox state into the static PlayMidi.removeBanner and saves it under
 * "remove_banner". commit() writes to storage before returning, so the value is stored by the time
 * the handler ends.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class RemoveBannerCheckListener implements View.OnClickListener {
    final PlayMidi midi;

    RemoveBannerCheckListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        CheckBox cBox = (CheckBox) v;
        PlayMidi.removeBanner = cBox.isChecked();
        SharedPreferences.Editor editor = midi.prefs.edit();
        editor.putBoolean("remove_banner", cBox.isChecked());
        editor.commit();
    }
}
