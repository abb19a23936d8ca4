package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Only readable directories are opened. A plain file is picked for the dialog's Open button, and
 * its name becomes the title.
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
            midi.listFolder((String) midi.filePaths.get(pos));
        } else if (f.isFile()) {
            midi.barLabel = f.getPath();
            midi.currentDialog.setTitle(f.getName());
        }
    }
}
