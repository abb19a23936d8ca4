package com.dranolix.midiplayertrial;

import android.view.View;

import java.util.Locale;

/**
 * Toggles whether a track is shown when its row in trackListView is clicked. Rows map to tracks by
 * counting only tracks that have notes and are not excluded, so row 2 is the third such track even
 * if skipped tracks lie between. Unhiding requires the score to refit on screen first, and hiding
 * is refused when it would leave no visible track.
 */
class TrackShowToggleListener implements View.OnClickListener {

    final PlayMidi midi;

    TrackShowToggleListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        Track tr = null;
        int i = midi.trackListView.getPositionForView(v);
        if(midi.debugLog) System.out.println("Position : "+i);
        // getPositionForView returns -1 when the view is not in the list, so there is no row to
        // act on.
        if(i==-1) return;
        int j=0;
        int k=0;
        boolean flagA = false;

        // The first pass finds the clicked track and whether it is hidden. If the row index
        // exceeds the number of qualifying tracks, tr stays null and flagA stays false, so nothing
        // changes later.
        for(int ic=0; ic<PlayMidi.midiFile.getTracks().size(); ic++) {
            Track mt = (Track) PlayMidi.midiFile.getTracks().get(ic);
            if(mt.notes==null || mt.notes.size()<=0 || mt.excluded == true) continue;
            j++;
            if(k==i) {
                flagA = mt.hidden;
                tr = mt;
            }
            k++;
        }
        midi.visibilityChangeAllowed = true;
        // Unhiding adds a track to the layout, so the note-track count is updated and
        // fitScoreToScreen must succeed with tr included. If it fails, the track stays hidden and
        // a localized message is shown.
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
        // Returns before any track changes and without redrawing the list.
        if(midi.visibilityChangeAllowed==false) return;
        // Counts the visible qualifying tracks. A count of 1 while the clicked track is visible
        // means it is the last one shown.
        int track_count = 0;
        for(int ic=0; ic<PlayMidi.midiFile.getTracks().size(); ic++) {
            Track mt = (Track) PlayMidi.midiFile.getTracks().get(ic);
            if(mt.notes==null || mt.notes.size()<=0 || mt.excluded == true) continue;
            if(mt.hidden == false) track_count++;
        }
        j=0;
        k=0;
        for(int ic=0; ic<PlayMidi.midiFile.getTracks().size(); ic++) {
            Track mt = (Track) PlayMidi.midiFile.getTracks().get(ic);
            if(mt.notes==null || mt.notes.size()<=0 || mt.excluded == true) continue;
            j++;
            if(k==i) {
                if(flagA) {
                    mt.hidden = false;
                }
                else {
                    if(track_count==1) {
                        String message;
                        if(Locale.getDefault().getLanguage().equals("ko")) {
                            message = "최소한 1 개 트랙은 보여야 합니다.";
                        }
                        else {
                            message = "At least 1 track should be shown";
                        }
                        midi.showMessage("", message);
                    }
                    else {
                        mt.hidden = true;
                    }
                }
            }
            k++;
        }
        // Redraws the rows so they reflect the new hidden flags.
        midi.trackListView.invalidateViews();
    }
}
