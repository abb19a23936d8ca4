/*
 * Turns a click on a track row into muted and soloMuted changes across the tracks of
 * PlayMidi.midiFile. Two passes walk the same tracks in the same order, so the running row count
 * can be matched to the clicked position. The first pass reads the clicked track's muted flag into
 * midi.flagCG and adjusts midi.countCE. The second pass updates the clicked track and every other
 * track. BASS stream events are sent only while PlayMidi.applyOnClose is set.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.ListView;

import com.un4seen.bass.BASSMIDI;

/**
 * Click handler for rows of channelListView. Each row stands for one note entry of a visible track.
 */
class TrackClickListener implements View.OnClickListener {

    final PlayMidi midi;

    TrackClickListener(PlayMidi midi) {
        this.midi = midi;
    }

    // Toggles the mute/solo state of the clicked track row
    @Override
    public void onClick(View b) {

        // A view that is not a row of the list gives INVALID_POSITION, and the click then does
        // nothing.
        int position = midi.channelListView.getPositionForView(b);
        // count walks row indexes, and countS numbers eligible tracks from 1. countF keeps the
        // clicked track's number so the second pass can tell its rows from the others.
        int count = 0;
        int countF = 0;
        int countS = 0;
        if (midi.debugLog) System.out.println("Position : " + position);
        if (position != ListView.INVALID_POSITION) {
            // find the track of the clicked row and update the solo count
            for (int p = 0; p < PlayMidi.midiFile.getTracks().size(); p++) {
                Track track_info = PlayMidi.midiFile.getTracks().get(p);
                // This filter and the row order must match the second pass, or count would not
                // line up with position.
                if (track_info.noteList != null &&
                        track_info.noteList.size() > 0 &&
                        !track_info.excluded) {
                    countS++;
                    for (int m = 0; m < track_info.noteEntries.size(); m++) {
                        {
                            if (count == position) {
                                // Example: track A with two entries and track B with one give rows
                                // 0 and 1 for A and row 2 for B. Clicking row 2 sets countF to 2.
                                countF = countS;
                                midi.flagCG = track_info.muted;
                                // Clicking an unmuted track raises countCE, and clicking a muted
                                // one lowers it.
                                if (!midi.flagCG) {
                                    midi.countCE++;
                                    // Only the step from 0 to 1 calls saveMuteStates, not every
                                    // click.
                                    if (midi.countCE == 1) {
                                        // save mute states
                                        midi.saveMuteStates();
                                    }
                                } else {
                                    midi.countCE--;
                                }
                            }
                            count++;
                        }
                    }
                }
            }
            // The counters restart for the second pass, while countF and flagCG carry over from
            // the first.
            count = 0;
            countS = 0;
            for (int p = 0; p < PlayMidi.midiFile.getTracks().size(); p++) {
                Track track_info = PlayMidi.midiFile.getTracks().get(p);
                if (track_info.noteList != null &&
                        track_info.noteList.size() > 0 &&
                        !track_info.excluded) {
                    countS++;
                    for (int j = 0; j < track_info.noteEntries.size(); j++) {
                        if (count == position) {
                            // A clicked track that was muted is unmuted. While countCE is still
                            // above 0 it is also set soloMuted and sent parameter 0.
                            if (midi.flagCG) {
                                track_info.muted = false;
                                if (midi.countCE > 0) {
                                    track_info.soloMuted = true;
                                    if (PlayMidi.applyOnClose) {
                                        // eventControllers.get(0) supplies the channel, so each track needs
                                        // at least one event.
                                        BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream,
                                                track_info.eventControllers.get(0).getChannel(),
                                                65536,
                                                0);
                                    }
                                } else {
                                    // With countCE back at 0, soloMuted comes from
                                    // channelRowChecked at this row. The event then sends 0 when
                                    // it is set and 100 when it is not.
                                    track_info.soloMuted = midi.channelRowChecked[count];
                                    if (track_info.soloMuted) {
                                        if (PlayMidi.applyOnClose) {
                                            BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream,
                                                    track_info.eventControllers.get(0).getChannel(),
                                                    65536,
                                                    0);
                                        }
                                    } else {
                                        if (PlayMidi.applyOnClose) {
                                            BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream,
                                                    track_info.eventControllers.get(0).getChannel(),
                                                    65536,
                                                    100);
                                        }
                                    }
                                }
                            } else {
                                // An unmuted clicked track becomes muted and not soloMuted, with
                                // parameter 100. In the example with nothing muted, B gets 100 and
                                // each of A's rows sets soloMuted with 0.
                                track_info.muted = true;
                                track_info.soloMuted = false;
                                if (PlayMidi.applyOnClose) {
                                    BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream,
                                            track_info.eventControllers.get(0).getChannel(),
                                            65536,
                                            100);
                                }
                            }
                        }// end of position == count
                        else {
                            // Rows of the clicked track are skipped here, so only other tracks
                            // change.
                            if (countS != countF) {
                                // After the clicked track is unmuted and countCE is 0, each other
                                // track takes its channelRowChecked state. A track with several
                                // rows ends with its last row's value.
                                if (midi.flagCG && midi.countCE == 0) {
                                    track_info.soloMuted = midi.channelRowChecked[count];
                                    if (track_info.soloMuted) {
                                        if (PlayMidi.applyOnClose) {
                                            BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream,
                                                    track_info.eventControllers.get(0).getChannel(),
                                                    65536,
                                                    0);
                                        }
                                    } else {
                                        if (PlayMidi.applyOnClose) {
                                            BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream,
                                                    track_info.eventControllers.get(0).getChannel(),
                                                    65536,
                                                    100);
                                        }
                                    }
                                } else if (!track_info.muted) {
                                    // Otherwise each other track not marked muted becomes
                                    // soloMuted with parameter 0, and muted tracks keep their
                                    // state.
                                    track_info.soloMuted = true;
                                    if (PlayMidi.applyOnClose) {
                                        BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream,
                                                track_info.eventControllers.get(0).getChannel(),
                                                65536,
                                                0);
                                    }
                                }
                            }
                        }
                        count++;
                    }
                }
            }
            // Forces every visible row to redraw after the flags change.
            midi.channelListView.invalidateViews();
        }

    }
}
