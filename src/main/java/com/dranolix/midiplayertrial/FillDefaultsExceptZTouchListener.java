/*
 * Each touch fills every blank dynamics field except editFFFF from the comma-separated
 * PlayMidi.volumeLevels and unchecks midi.checkDynaAll. Entries go by index: editPPPP 0, editPPP
 * 1, albumEdit 2, editFirst 3, editMP 4, editMF 5, editF 6, composerInput 7, editFFF 8. Entry 9 is
 * skipped, so here volumeLevels needs only nine entries, index 8 being the highest read.
 */
package com.dranolix.midiplayertrial;

import android.view.MotionEvent;
import android.view.View;

class FillDefaultsExceptZTouchListener implements View.OnTouchListener {
    final PlayMidi midi;

    FillDefaultsExceptZTouchListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
               
        // A field counts as blank when its trimmed text is empty; fields that hold anything keep
        // it.
        if(midi.editPPPP.getText().toString().trim().equals("")) {
            midi.editPPPP.setText(PlayMidi.volumeLevels.split(",")[0]);
        }
        if(midi.editPPP.getText().toString().trim().equals("")) {
            midi.editPPP.setText(PlayMidi.volumeLevels.split(",")[1]);
        }
        if(midi.albumEdit.getText().toString().trim().equals("")) {
            midi.albumEdit.setText(PlayMidi.volumeLevels.split(",")[2]);
        }
        if(midi.editFirst.getText().toString().trim().equals("")) {
            midi.editFirst.setText(PlayMidi.volumeLevels.split(",")[3]);          
        }
        if(midi.editMP.getText().toString().trim().equals("")) {
            midi.editMP.setText(PlayMidi.volumeLevels.split(",")[4]);         
        }
        if(midi.editMF.getText().toString().trim().equals("")) {
            midi.editMF.setText(PlayMidi.volumeLevels.split(",")[5]);        
        }
        if(midi.editF.getText().toString().trim().equals("")) {
            midi.editF.setText(PlayMidi.volumeLevels.split(",")[6]);
        }
        if(midi.composerInput.getText().toString().trim().equals("")) {
            midi.composerInput.setText(PlayMidi.volumeLevels.split(",")[7]);          
        }
        if(midi.editFFF.getText().toString().trim().equals("")) {
            midi.editFFF.setText(PlayMidi.volumeLevels.split(",")[8]);
        }
        
        midi.checkDynaAll.setChecked(false);
        
        // false leaves the event to the view. onTouch fires for each MotionEvent, but after the
        // first pass fills the fields, nothing further changes.
        return false;
    }
}
