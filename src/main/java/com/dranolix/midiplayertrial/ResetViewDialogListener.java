/*
 * Dialog handler that moves the score back to initialNoteIndex and forces a full page refresh,
 * whichever button was pressed.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class ResetViewDialogListener implements DialogInterface.OnClickListener {
    final PlayMidi midi;

    ResetViewDialogListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        midi.scoreView.currentNoteIndex = midi.initialNoteIndex;
        midi.scoreView.refreshPage(true);
    }
}
