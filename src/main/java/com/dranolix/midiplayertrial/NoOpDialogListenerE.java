/*
 * Dialog button handler whose click has no effect on score, tracks or preferences.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class NoOpDialogListenerE implements DialogInterface.OnClickListener {
    final PlayMidi midi;

    NoOpDialogListenerE(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
