/*
 * Applies the track selection dialog. It walks PlayMidi.events, skips notes whose program is 1 or
 * 5, and pairs each remaining note in order with the dialog checkbox whose id is count+100. A
 * checked box clears the note's highlight and an unchecked one sets it.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.CheckBox;

class TrackSelectionApplyListener implements View.OnClickListener {
    final PlayMidi midi;

    TrackSelectionApplyListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        int count=0;
        for(int idx=0; idx<PlayMidi.events.size();idx++) {
            // Every entry in events must be a Note, or this cast throws.
            Note note=(Note) PlayMidi.events.get(idx);
            if(note.program == 1 || note.program == 5) continue;
            // check boxes were created with ids starting at 100
            CheckBox cBox=(CheckBox) midi.currentDialog.findViewById(count+100);
            if(cBox!=null) {
                if(cBox.isChecked()) {
                    note.highlight = false;
                }
                else {
                    note.highlight = true;
                }
            }
            // count advances even when no box is found, so the ids stay aligned with filtered note
            // order.
            count++;
        }
        // flagN is raised only if at least one note passed the program filter.
        if(count > 0) midi.flagN = true;
        midi.scoreView.resetRepeatSigns();
        midi.updateRepeatFlags();
        if(midi.currentDialog!=null) midi.currentDialog.dismiss();
    }
}
