package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Only readable directories are opened. Plain files and unreadable folders are ignored here.
 */
class FileBrowserItemClickListener implements AdapterView.OnItemClickListener {
    final PlayMidi midi;

    FileBrowserItemClickListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onItemClick(AdapterView av, View v, int pos, long id) {
        File f = new File((String) midi.filePaths.get(pos));

        if(f.isDirectory() && f.canRead()) {
            // The current folder is kept as the previous one before browsing away.
            midi.previousBrowsePath = midi.browsePath;
            midi.barLabel = (String) midi.filePaths.get(pos);
            midi.browseFolder((String) midi.filePaths.get(pos));
        }
    }
}
