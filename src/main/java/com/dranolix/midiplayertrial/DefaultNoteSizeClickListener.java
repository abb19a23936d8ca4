/*
 * Makes the current StaffRow.noteSize the default, both in PlayMidi.defaultNoteSize and in
 * preferences, and shows it in labelP in Korean or English by device language.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;

import java.util.Locale;

class DefaultNoteSizeClickListener implements View.OnClickListener {
    final PlayMidi midi;

    DefaultNoteSizeClickListener(PlayMidi player) {
        this.midi = player;
    }

    @Override
    public void onClick(View v) {
        PlayMidi.defaultNoteSize = StaffRow.noteSize;

        String tlabel;
        if (Locale.getDefault().getLanguage().equals("ko")) {
            tlabel = "(현재 기본 크기: " + Integer.toString(PlayMidi.defaultNoteSize) + ")";
        } else {
            tlabel = "(Current Default is " + Integer.toString(PlayMidi.defaultNoteSize) + ")";
        }

        midi.labelP.setText(tlabel);
        SharedPreferences.Editor editor = midi.prefs.edit();
        // Stored with putInt, whereas note_size is stored as a string.
        editor.putInt("default_note_size", StaffRow.noteSize);
        editor.commit();
    }
}
