/*
 * Dismisses any open dialog, sets flagFd and nulls Page.volta2StartMarker and volta2EndMarker,
 * then moves the score back to initialNoteIndex and forces a page refresh.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class ReloadSongListenerC implements View.OnClickListener {
    final PlayMidi midi;

    ReloadSongListenerC(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        if(midi.currentDialog!=null) midi.currentDialog.dismiss();
        midi.flagFd = true;
        Page.volta2StartMarker = null;
        Page.volta2EndMarker = null;
        midi.scoreView.currentNoteIndex = midi.initialNoteIndex;
        midi.scoreView.refreshPage(true);
    }
}
