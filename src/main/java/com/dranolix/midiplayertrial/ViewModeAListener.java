/*
 * When isNoteOnCurrentPage holds for the current page, this checks playInOutPos1, unchecks
 * playInOutPos2, moves currentNoteIndex to initialNoteIndex and stores updateCurrentBar's result
 * in currentMeasurePos.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class ViewModeAListener implements View.OnClickListener {
    final PlayMidi midi;

    ViewModeAListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        if(midi.scoreView.isNoteOnCurrentPage(midi.scoreView.currentPage)) {
            midi.playInOutPos1.setChecked(true);
            midi.playInOutPos2.setChecked(false);
            midi.scoreView.currentNoteIndex = midi.initialNoteIndex;
            midi.currentMeasurePos = midi.scoreView.updateCurrentBar();
        }
    }
}
