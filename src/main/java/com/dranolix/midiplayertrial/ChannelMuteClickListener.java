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
        boolean unmuteNext = false;
        int position = midi.channelListView.getPositionForView(view);
        
        if (midi.debugLog) System.out.println("Position : " + position);
        
        if (position != ListView.INVALID_POSITION) {
            int k;
            int count = 0;
            int row = 0;
            int allMuted = 0;
            
            for (int cc = 0; cc < PlayMidi.midiFile.getTracks().size(); cc++) {
                Track track = PlayMidi.midiFile.getTracks().get(cc);
                
                if ((track.notes == null) || (track.notes.size() <= 0) || (track.excluded))
                    continue;
                
                count++;
                for (k = 0; k < track.channels.size(); k++) {
                    if (row == position) {
                        // currentMuteState is the value before the click; the second pass acts on
                        // it.
                        currentMuteState = track.pedalDown;
                        if (currentMuteState) {
                            // countCE is the Solo's count of soloed tracks: Mute leaves it as it
                            // is, so a solo and a mute stay apart.
                            if (midi.countCE > 0) {
                                allMuted = count;
                            }
                            else
                              allMuted = count;
                        }
                        else  {
                            if (midi.countCE > 0) {
                                if (midi.countCE == 0) {
                                    // Mute leaves the count, so it does not fall to zero here and
                                    // no other track's saved state is restored.
                                    unmuteNext = true;
                                    allMuted = count;
                                }
                                else
                                  allMuted = count;
                            }
                            else
                              allMuted = count;
                        }
                    }
                    row++;
                }
            }
            
            count = 0;
            row = 0;

            for (int cc = 0; cc < PlayMidi.midiFile.getTracks().size(); cc++) {
                Track track = PlayMidi.midiFile.getTracks().get(cc);
                
                if ((track.notes == null) || (track.notes.size() <= 0) || (track.excluded))
                    continue;
                
                count++;
                for (k = 0; k < track.channels.size(); k++) {
                    if (row == position) {
                        // Turning pedalDown off marks pedalHeld only while countCE is still above
                        // zero. Event 65536 gets 100 when pedalDown turns false and 0 when it
                        // turns true.
                        if (currentMuteState) {  
                            if (midi.countCE > 0) {
                                track.pedalHeld = true;
                            }
                            track.pedalDown = false;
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
                    else if (unmuteNext && (count != allMuted) && (midi.countCE == 0)) {
                        track.pedalDown = midi.channelRowChecked[row];
                        unmuteNext = false;
                        if (track.pedalDown) {
                            if (PlayMidi.applyOnClose) {
                                BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), 65536, 0);
                            }
                        }
                        else {
                            if (PlayMidi.applyOnClose) {
                                BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), 65536, 100);
                            }
                        }
                    }
                    row++;
                }
            }
            
            // Redraw the rows so they show the new states.
            midi.channelListView.invalidateViews();
        }
    }
}
