/*
 * Mute toggle for a row of trackListView that also keeps the solo count in step. Rows map to
 * tracks that have notes and are not excluded. The first pass reads the clicked track's muted flag
 * and adjusts soloCount. The second pass applies the change and, when the count drops to zero,
 * restores the other tracks.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class TrackSoloReleaseListener implements View.OnClickListener {

    final PlayMidi midi;

    TrackSoloReleaseListener(PlayMidi plugin) {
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
        boolean flagA = false;
        boolean flagB = false;

        for(int ic=0; ic<PlayMidi.midiFile.getTracks().size(); ic++) {
            Track mt = (Track) PlayMidi.midiFile.getTracks().get(ic);
            if(mt.notes==null || mt.notes.size()<=0 || mt.excluded == true) continue;
            j++;
            if(k==i) {
                m = j;
                // While soloing is active (soloCount > 0), unmuting a track adds it to the solo
                // count and muting one removes it. With no solo active, the count stays at 0.
                flagA = mt.muted;
                if(flagA) {
                    if(midi.soloCount > 0) midi.soloCount++;
                }
                else {
                    if(midi.soloCount > 0) {
                        midi.soloCount--;
                        // Example: soloCount is 1 and the soloed track is clicked, so the count
                        // becomes 0 and flagB triggers the restore in the second pass.
                        if(midi.soloCount == 0) flagB = true;
                    }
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
                if(flagA) {
                    if(midi.soloCount > 0) mt.solo = true;
                    mt.muted = false;
                }
                else {
                    if(mt.solo) mt.solo = false;
                    // The clicked track ends up muted even when the other tracks are restored from
                    // channelSelected.
                    mt.muted = true;
                }
            }
            else {
                // last solo released: every other track gets its saved mute state back
                if(flagB && (j!=m)) {
                    if(midi.soloCount == 0) {
                        // channelSelected is indexed by k, the row index among qualifying tracks,
                        // not by the raw track index ic.
                        mt.muted = midi.channelSelected[k];
                    }
                }
            }
            k++;
        }
        midi.trackListView.invalidateViews();
    }
}
