/*
 * Clears the repeat section and restarts the view by setting flagFd, stopping a running speed-up,
 * nulling both static repeat markers and redrawing from initialNoteIndex.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class ReloadSongListener implements View.OnClickListener {
    final PlayMidi midi;

    ReloadSongListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        // The null check lets this run when no dialog is open.
        if(midi.currentDialog!=null) midi.currentDialog.dismiss();
        midi.flagFd = true;
        if(Score.speedUpRunning) midi.scoreView.resetSpeedUp();
        Page.repeatStartMarker = null;
        Page.repeatEndMarker = null;
        midi.scoreView.currentNoteIndex = midi.initialNoteIndex;
        midi.scoreView.refreshPage(true);
    }
}
