package com.dranolix.midiplayertrial;

import android.view.View;

import java.util.Locale;

/**
 * Toggles the visible flag of the track behind a clicked row. Rows are counted per entry of each
 * playable track's notes, so a track with 2 entries followed by one with 3 fills rows 0-1 and 2-4.
 */
class TrackVisibilityToggleListener implements View.OnClickListener {

    final PlayMidi midi;

    TrackVisibilityToggleListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        Track tr = null;
        int i = midi.channelListView.getPositionForView(v);
        if(midi.debugLog) System.out.println("Position : "+i);
        // -1 means the view is not in the list.
        if(i==-1) return;
        int j=0;
        int k=0;
        boolean flagA = false;

        // Each list row stands for one note list of a playable track
        for(int ic=0; ic<PlayMidi.midiFile.getTracks().size(); ic++) {
            Track mt = (Track) PlayMidi.midiFile.getTracks().get(ic);
            // This skip rule must match the second pass so row k names the same track in both.
            if(mt.events==null || mt.events.size()<=0 || mt.excluded == true) continue;
            j++;
            int idx=0;
            for(idx=0; idx<mt.notes.size(); idx++) {
                if(k==i) {
                    tr = mt;
                    flagA = tr.visible;
                }
                k++;
            }
        }
        midi.visibilityChangeAllowed = true;
        // Only when the flag is set before the click must fitScoreToScreen succeed. If it fails,
        // nothing changes and a message is shown.
        if(flagA) {
            PlayMidi.midiFile.updateNoteTrackCount();
            if(midi.fitScoreToScreen(false, tr)) {
                midi.visibilityChangeAllowed = true;
            }
            else {
                midi.visibilityChangeAllowed = false;
                String message;
                if(Locale.getDefault().getLanguage().equals("ko")) {
                    message = "악보가 더이상 작아질수없어 숨김을 해제할수없습니다. 다른 트랙을 숨긴후 해제하세요";
                }
                else {
                    message = "Can not unhide track as score can't be reduced anymore.  Try again after hiding other track";
                }
                midi.showMessage("", message);
            }
        }
        // A refused change leaves every track untouched.
        if(midi.visibilityChangeAllowed==false) return;
        j=0;
        k=0;
        for(int ic=0; ic<PlayMidi.midiFile.getTracks().size(); ic++) {
            Track mt = (Track) PlayMidi.midiFile.getTracks().get(ic);
            if(mt.events==null || mt.events.size()<=0 || mt.excluded == true) continue;
            j++;
            int idx=0;
            for(idx=0; idx<mt.notes.size(); idx++) {
                if(k==i) {
                    if(flagA) {
                        mt.visible = false;
                    }
                    else {
                        mt.visible = true;
                    }
                }
                k++;
            }
        }
        midi.channelListView.invalidateViews();
    }
}
