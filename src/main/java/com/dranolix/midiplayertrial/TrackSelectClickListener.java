/*
 * Toggles the highlight of the track behind a clicked row of midi.channelListView and rebalances
 * the other listed tracks around it. A newly highlighted track gets level 127 and pan val. Tracks
 * not highlighted drop to a fraction of their stored level with pan revVal, and clearing the last
 * highlight restores every stored level and pan. Rows follow the same walk as
 * ChannelMuteClickListener: tracks with no notes or with excluded set are skipped, and each
 * remaining track gives one row per channels entry. A first pass records the old state in
 * midi.flagCG and updates midi.countCF, so the second pass, which changes levels, sees the count
 * after the click.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.ListView;

import com.un4seen.bass.BASSMIDI;

class TrackSelectClickListener implements View.OnClickListener {
    final PlayMidi midi;

    TrackSelectClickListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View view) {
        // Pans default to centre 64 for both groups; highlightPan 0 or 1 sends the highlighted
        // track and the others to opposite ends.
        int val = 64;
        int revVal = 64;
        
        if (midi.highlightPan == 0) {
            val = 0;
            revVal = 127;
        }
        if (midi.highlightPan == 1) {
            val = 127;
            revVal = 0;
        }
        // This factor sets the fraction of the stored level that pushed-back tracks keep.
        // highlightAtt 0 to 3 gives 0.3 to 0.6, and any other value keeps 0.3. With 0.5, a stored
        // 100 becomes (int)(100 * 0.5) = 50; with 0.3, a stored 127 becomes 38.
        double multFactor = 0.3;
        if (midi.highlightAtt == 0) {
            multFactor = 0.3;
        }
        if (midi.highlightAtt == 1) {
            multFactor = 0.4;
        }
        if (midi.highlightAtt == 2) {
            multFactor = 0.5;
        }
        if (midi.highlightAtt == 3) {
            multFactor = 0.6;
        }
        int position = midi.channelListView.getPositionForView(view);
        if (midi.debugLog) System.out.println("Position : " + position);
        
        if (position != ListView.INVALID_POSITION) {
            int k;
            // count numbers eligible tracks from 1. allMuted receives the clicked track's number
            // and stays 0 if position matches no row, in which case flagCG keeps its value from an
            // earlier click.
            int count = 0;
            int row = 0;
            int allMuted = 0;

            // First pass: find the clicked row and record its highlight state before anything is
            // changed. Tracks with no slurs or marked hidden are skipped. row advances once per
            // note, so position is matched against that running count.
            for (int cc = 0; cc < PlayMidi.midiFile.getTracks().size(); cc++) {
                Track track = PlayMidi.midiFile.getTracks().get(cc);
                
                if ((track.notes == null) || (track.notes.size() <= 0) || (track.excluded))
                    continue;
                
                count++;
                // rows advance once per channels entry, so measureStartTicks and channelIndexes
                // need one slot for every row across all eligible tracks.
                for (k = 0; k < track.channels.size(); k++) {
                    if (row == position) {
                        midi.flagCG = track.highlight;
                        if (!midi.flagCG) {
                            // countCF counts the tracks currently highlighted through this list. The
                            // first one triggers saveVoiceStates before any level is altered.
                            midi.countCF++;
                            if (midi.countCF == 1) {
                                midi.saveVoiceStates();
                                // Every branch stores the clicked track's number in allMuted; the
                                // second pass uses it to leave that track's other rows alone.
                                allMuted = count;
                            }
                            else
                              allMuted = count;
                        }
                        else {
                            // countCF is decremented before any level changes, so clearing the
                            // only highlight leaves it at 0 and the second pass restores every
                            // track.
                            midi.countCF--;
                            allMuted = count;
                        }
                    }
                    row++;
                }
            }

            row = 0;
            // count2 renumbers tracks exactly as count did, so it equals allMuted only on the
            // clicked track.
            int count2 = 0;

            for (int cc = 0; cc < PlayMidi.midiFile.getTracks().size(); cc++) {
                Track track = PlayMidi.midiFile.getTracks().get(cc);
                
                if ((track.notes == null) || (track.notes.size() <= 0) || (track.excluded))
                    continue;
                
                count2++;
                for (k = 0; k < track.channels.size(); k++) {
                    if (row == position) {
                        // flagCG holds the state before the click; true means this click clears
                        // the track's highlight.
                        if (midi.flagCG) {
                            track.highlight = false;
                            track.shaded = false;
                            midi.scoreView.setNeedsRedraw(true);
                                
                            // If other tracks are still highlighted, this one joins the attenuated group
                            // with pan revVal. Otherwise its stored level and pan are restored.
                            if (midi.countCF > 0) {
                                midi.changed = true;
                                midi.dirty2 = true;
                                if (PlayMidi.applyOnClose) {
                                    // The reduced level is worked out from the row's stored value,
                                    // not the current one, so repeated clicks never compound the
                                    // cut.
                                    midi.adjustVelocity(track, (int)(midi.measureStartTicks[row] * multFactor));
                                    track.volumeControllers.get(0).data2 = revVal;
                                    BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), BASSMIDI.MIDI_EVENT_VOLUME, (int)(midi.measureStartTicks[row] * multFactor));
                                    BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), BASSMIDI.MIDI_EVENT_PAN, revVal);
                                }
                                else {
                                    midi.adjustVelocity(track, (int)(midi.measureStartTicks[row] * multFactor));
                                    track.volumeControllers.get(0).data2 = revVal;
                                }
                            }
                            else {
                                midi.changed = true;
                                midi.dirty2 = true;
                                if (PlayMidi.applyOnClose) {
                                    // With no highlight left, the clicked track takes back its
                                    // stored level from measureStartTicks and its pan from
                                    // channelIndexes.
                                    midi.adjustVelocity(track, midi.measureStartTicks[row]);
                                    track.volumeControllers.get(0).data2 = midi.channelIndexes[row];
                                    BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), BASSMIDI.MIDI_EVENT_VOLUME, midi.measureStartTicks[row]);
                                    BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), BASSMIDI.MIDI_EVENT_PAN, midi.channelIndexes[row]);
                                }
                                else {
                                    midi.adjustVelocity(track, midi.measureStartTicks[row]);
                                    track.volumeControllers.get(0).data2 = midi.channelIndexes[row];                             
                                }
                            }                          
                        }
                        else {
                            // Highlighting the clicked track sets its velocity and volume to 127, its
                            // pan to val and shades its staff.
                            track.highlight = true;
                            track.shaded = true;
                            midi.scoreView.setNeedsRedraw(true);
                            midi.changed = true;
                            midi.dirty2 = true;
                            if (PlayMidi.applyOnClose) {
                                // 127 is the top MIDI value, used here for both velocity and
                                // channel volume.
                                midi.adjustVelocity(track, 127);
                                track.volumeControllers.get(0).data2 = val;
                                BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), BASSMIDI.MIDI_EVENT_VOLUME, 127);
                                BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), BASSMIDI.MIDI_EVENT_PAN, val);
                            }
                            else {
                                midi.adjustVelocity(track, 127);
                                track.volumeControllers.get(0).data2 = val;  
                            }                           
                        }
                    }
                    else if (count2 != allMuted) {
                        // The last highlight was just cleared, so every other track returns to its
                        // own stored level and pan.
                        if (midi.flagCG && midi.countCF == 0) {
                            midi.changed = true;
                            midi.dirty2 = true;
                            if (PlayMidi.applyOnClose) {
                                midi.adjustVelocity(track, midi.measureStartTicks[row]);
                                track.volumeControllers.get(0).data2 = midi.channelIndexes[row];
                                BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), BASSMIDI.MIDI_EVENT_VOLUME, midi.measureStartTicks[row]);
                                BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), BASSMIDI.MIDI_EVENT_PAN, midi.channelIndexes[row]);
                            }
                            else {
                                midi.adjustVelocity(track, midi.measureStartTicks[row]);
                                track.volumeControllers.get(0).data2 = midi.channelIndexes[row];
                            }
                        }
                        else if (!track.highlight) {
                            midi.changed = true;
                            midi.dirty2 = true;
                            if (PlayMidi.applyOnClose) {
                                // A track with several channel rows comes through here once per
                                // row, each time with that row's stored level; data2 gets revVal
                                // each time.
                                midi.adjustVelocity(track, (int)(midi.measureStartTicks[row] * multFactor));
                                track.volumeControllers.get(0).data2 = revVal;
                                BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), BASSMIDI.MIDI_EVENT_VOLUME, (int)(midi.measureStartTicks[row] * multFactor));
                                BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.eventControllers.get(0).getChannel(), BASSMIDI.MIDI_EVENT_PAN, revVal);
                            }
                            else {
                                midi.adjustVelocity(track, (int)(midi.measureStartTicks[row] * multFactor));
                                track.volumeControllers.get(0).data2 = revVal;
                            }
                        }                         
                    }
                    row++;
                }
            }
            
            // invalidateViews makes every visible row rebind, not just the clicked one.
            midi.channelListView.invalidateViews();
        }
    }
}
