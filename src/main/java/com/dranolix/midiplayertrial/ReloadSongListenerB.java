/*
 * Dismisses any open dialog, sets flagFd and nulls Page.volta1StartMarker and volta1EndMarker,
 * then redraws the score from initialNoteIndex; the speed-up is left untouched.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class ReloadSongListenerB implements View.OnClickListener {
    final PlayMidi midi;

    ReloadSongListenerB(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        if(midi.currentDialog!=null) midi.currentDialog.dismiss();
        midi.flagFd = true;
        Page.volta1StartMarker = null;
        Page.volta1EndMarker = null;
        midi.scoreView.currentNoteIndex = midi.initialNoteIndex;
        midi.scoreView.refreshPage(true);
    }
}
