package com.dranolix.midiplayertrial;

import android.view.View;

/**
 * The ".." row of the file dialog: lists the parent of the folder shown.
 */
class BackClickListener implements View.OnClickListener {
    final PlayMidi midi;

    BackClickListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        // At the storage root no parent has been set yet.
        if (midi.parentPath == null) return;
        midi.previousBrowsePath = midi.currentPath;
        midi.listFolder(midi.parentPath);
    }
}
