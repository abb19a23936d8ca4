/*
 * Closes the current dialog on confirm and lowers the shared StaffRow.noteSize by 2, then calls
 * StaffRow.updateSizes. The new size is stored as a string under note_size before restartScore
 * rebuilds the score.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ConfirmNoteSizeDecreaseListener implements DialogInterface.OnClickListener {
    final PlayMidi midi;

    ConfirmNoteSizeDecreaseListener(PlayMidi player) {
        this.midi = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (midi.currentDialog != null) {
            midi.currentDialog.dismiss();
        }

        StaffRow.noteSize -= 2;
        StaffRow.updateSizes();

        SharedPreferences.Editor editor = midi.prefs.edit();
        String notesizeStr = Integer.toString(StaffRow.noteSize);
        editor.putString("note_size", notesizeStr);
        editor.commit();
        midi.restartScore();
    }
}
