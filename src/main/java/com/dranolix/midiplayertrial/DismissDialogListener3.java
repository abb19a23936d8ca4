/*
 * Dialog button handler whose onClick does nothing, so pressing the button leaves only the
 * dialog's own behaviour.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class DismissDialogListener3 implements DialogInterface.OnClickListener {

    final PlayMidi midi;

    DismissDialogListener3(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
