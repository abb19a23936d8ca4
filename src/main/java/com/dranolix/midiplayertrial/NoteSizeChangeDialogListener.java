/*
 * On confirm, closes the current dialog and sets a localized progress message. It then starts a
 * ScoreRebuildTask, kept in midi.rebuildTask, to redo the layout.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

import java.util.Locale;

class NoteSizeChangeDialogListener implements DialogInterface.OnClickListener {
    final PlayMidi midi;

    NoteSizeChangeDialogListener(PlayMidi player) {
        this.midi = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (midi.currentDialog != null) {
            midi.currentDialog.dismiss();
        }

        String msg0;
        if (Locale.getDefault().getLanguage().equals("ko")) {
            msg0 = "변경중...";
        } else {
            msg0 = "Changing note size...";
        }

        midi.progressDialog.setMessage(msg0);
        // A fresh task is made each time because an AsyncTask instance can execute only once; the
        // empty argument is not read.
        midi.rebuildTask = new ScoreRebuildTask(midi);
        midi.rebuildTask.execute("");
    }
}
