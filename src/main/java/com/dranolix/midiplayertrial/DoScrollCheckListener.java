/*
 * Handles the scroll checkbox. Its state goes into the static PlayMidi.doScroll, the two scroll
 * buttons and the prescroll spinner are enabled or disabled to match, and the choice is saved
 * under "do_scroll" with a synchronous commit.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class DoScrollCheckListener implements View.OnClickListener {
    final PlayMidi midi;

    DoScrollCheckListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        CheckBox cBox = (CheckBox) v;
        PlayMidi.doScroll = cBox.isChecked();
        if(PlayMidi.doScroll) {
            midi.scrollXButton.setEnabled(true);
            midi.scrollYButton.setEnabled(true);
            midi.preScrollSpinner.setEnabled(true);
            // On enabling, the spinner follows scrollDirection: 0 selects item 0 and any other
            // value selects item 2, the same pairs that PrescrollOffListener and
            // PrescrollOnListener set.
            if(PlayMidi.scrollDirection==0) {
                midi.preScrollSpinner.setSelection(0);
            }
            else {
                midi.preScrollSpinner.setSelection(2);
            }
        }
        else {
            midi.scrollXButton.setEnabled(false);
            midi.scrollYButton.setEnabled(false);
            midi.preScrollSpinner.setEnabled(false);
        }
        SharedPreferences.Editor editor = midi.prefs.edit();
        editor.putBoolean("do_scroll", cBox.isChecked());
        editor.commit();
    }

}
