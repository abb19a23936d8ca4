/*
 * Maps a click in midi.channelListView to a track and inverts its pedalDown flag, also updating
 * pedalHeld and, under PlayMidi.applyOnClose, the live PlayMidi.midiStream. Rows are numbered by
 * walking midiFile's tracks in order. Tracks with null or empty notes, or with excluded set, are
 * skipped, and each remaining track gets one row per entry in its channels list. The same walk
 * runs twice, first to read the flag and then to write its opposite, and the list is invalidated
 * afterwards so the rows redraw.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.ListView;

import com.un4seen.bass.BASSMIDI;

/**
 * Click handler that flips pedalDown for the track owning the clicked row in channelListView.
 */
class ChannelMuteClickListener implements View.OnClickListener {
    final PlayMidi midi;

    ChannelMuteClickListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View view) {
        boolean currentMuteState = false;
        int position = midi.channelListView.getPositionForView(view);
        
        if (midi.debugLog) System.out.println("Position : " + position);
        
        // INVALID_POSITION means the view is not a shown row; nothing changes then and the list is
        // not invalidated.
        if (position != ListView.INVALID_POSITION) {
            int k;
            int row = 0;
            
            for (int cc = 0; cc < PlayMidi.midiFile.getTracks().size(); cc++) {
                Track track = PlayMidi.midiFile.getTracks().get(cc);
                
                if ((track.notes == null) || (track.notes.size() <= 0) || (track.excluded))
                    continue;
                
                // A track with two channels owns two consecutive rows, so clicking either one
                // toggles that same track.
                for (k = 0; k < track.channels.size(); k++) {
                    if (row == position) {
                        // currentMuteState is the value before the click; the second pass acts on
                        // it. Mute leaves Solo's count (countCE) as it is, so a solo and a mute stay
                        // apart.
                        currentMuteState = track.pedalDown;
                    }
                    row++;
                }
            }
            
            row = 0;

            for (int cc = 0; cc < PlayMidi.midiFile.getTracks().size(); cc++) {
                Track track = PlayMidi.midiFile.getTracks().get(cc);
                
                if ((track.notes == null) || (track.notes.size() <= 0) || (track.excluded))
                    continue;
                
                for (k = 0; k < track.channels.size(); k++) {
                    if (row == position) {
                        if (currentMuteState) {  
                            if (midi.countCE > 0) {
                                // pedalHeld is set here only while countCE is above zero and is
                                // otherwise left as it was; the opposite branch always leaves it
                                // false.
                                track.pedalHeld = true;
                            }
                            track.pedalDown = false;
                            // Event code 65536 goes to the channel of the track's first
                            // eventControllers entry, with 100 when pedalDown turns false and 0
                            // when it turns true; without applyOnClose only the flags change.
                            if (PlayMidi.applyOnClose) {
                                BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), 65536, 100); 
                            }
                        }
                        else {
                            if (track.pedalHeld) 
                              track.pedalHeld = false;
                            track.pedalDown = true;
                            if (PlayMidi.applyOnClose) {
                                BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), 65536, 0); 
                            }
                        }
                    }
                    row++;
                }
            }
            
            midi.channelListView.invalidateViews();
        }
    }
}
