/*
 * Toggles solo for the clicked track row and re-mutes the other tracks to match. Rows are counted
 * over tracks that have notes and are not excluded. The first pass adjusts soloCount and snapshots
 * the mute states on the first solo. The second pass sets the solo and mute flags and restores the
 * snapshot from channelSelected when the last solo ends.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class TrackSoloToggleListener implements View.OnClickListener {

    final PlayMidi midi;

    TrackSoloToggleListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        int i = midi.trackListView.getPositionForView(v);
        if(midi.debugLog) System.out.println("Position : "+i);
        if(i==-1) return;
        int j=0;
        int k=0;
        int m = -1;

        for(int ic=0; ic<PlayMidi.midiFile.getTracks().size(); ic++) {
            Track mt = (Track) PlayMidi.midiFile.getTracks().get(ic);
            if(mt.notes==null || mt.notes.size()<=0 || mt.excluded == true) continue;
            j++;
            if(k==i) {
                m = j;
                // The value before this click is kept in clickedTrackSolo and read again in the
                // second pass.
                midi.clickedTrackSolo = mt.solo;
                if(midi.clickedTrackSolo) {
                    midi.soloCount--;
                }
                else {
                    midi.soloCount++;
                    // first solo: remember the current mute states
                    if(midi.soloCount == 1) midi.saveTrackStates();
                }
            }
            k++;
        }
        j=0;
        k=0;
        for(int ic=0; ic<PlayMidi.midiFile.getTracks().size(); ic++) {
            Track mt = (Track) PlayMidi.midiFile.getTracks().get(ic);
            if(mt.notes==null || mt.notes.size()<=0 || mt.excluded == true) continue;
            j++;
            if(k==i) {
                if(midi.clickedTrackSolo) {
                    mt.solo = false;
                    // A track leaving solo while others remain soloed is muted; if it was the last
                    // solo, it returns to its saved mute state.
                    if(midi.soloCount>0) {
                        mt.muted = true;
                    }
                    else {
                        mt.muted = midi.channelSelected[k];
                    }
                }
                else {
                    mt.solo = true;
                    mt.muted = false;
                }
            }
            else if(j!=m) {
                if(midi.clickedTrackSolo && (midi.soloCount == 0)) {
                    mt.muted = midi.channelSelected[k];
                }
                else {
                    // Every other non-solo track is muted and soloed tracks keep their state.
                    // Example: with A soloed, soloing B leaves A unmuted and C muted; unsoloing A
                    // later mutes A while C stays muted.
                    if(mt.solo==false) {
                        mt.muted = true;
                    }
                }
            }
            k++;
        }
        midi.trackListView.invalidateViews();
    }
}
