/*
 * Dialog click listener with an empty onClick; it stores the player but never reads it.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class NoActionDialogListener implements DialogInterface.OnClickListener {
    final PlayMidi midi;

    NoActionDialogListener(PlayMidi player) {
        this.midi = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
