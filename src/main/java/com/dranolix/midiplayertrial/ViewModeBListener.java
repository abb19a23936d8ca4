/*
 * Only when isNoteOnCurrentPage holds for the current page, this checks playInOutPos2, unchecks
 * playInOutPos1, sets currentNoteIndex to optionBox.slotCount and stores the resulting bar from
 * updateCurrentBar.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class ViewModeBListener implements View.OnClickListener {
    final PlayMidi midi;

    ViewModeBListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        if(midi.scoreView.isNoteOnCurrentPage(midi.scoreView.currentPage)) {
            midi.playInOutPos2.setChecked(true);
            midi.playInOutPos1.setChecked(false);
            midi.scoreView.currentNoteIndex = midi.optionBox.slotCount;
            midi.currentMeasurePos = midi.scoreView.updateCurrentBar();
        }
    }
}
