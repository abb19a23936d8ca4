/*
 * Runs on a worker thread behind the progress dialog. When done it clears isAutoScroll, so the
 * next PlaybackPrepareTask does its repeat-or-clear step.
 */
package com.dranolix.midiplayertrial;

import android.os.AsyncTask;

/**
 * Marks the notes of the selected tracks (from the earliest tick on when filling is enabled)
 * and saves the MIDI file again.
 */
class TrackRefreshTask extends AsyncTask<String, Integer, String> {
    final PlayMidi midi;

    TrackRefreshTask(PlayMidi midi) {
        this.midi = midi;
    }

    protected String runInBackground(String... params) {
        if (midi.debugLog) {
            System.out.println("Metronome on process ..");
        }

        int minDt = midi.findEarliestTick();
        Track track;
        PianoNote note;

        for (int kk = 0; kk < PlayMidi.midiFile.getTracks().size(); kk++) {
            track = (Track) PlayMidi.midiFile.getTracks().get(kk);
            // Only tracks flagged isMetronome are touched. With fillIncomplete and an earliest
            // tick of 480, notes at columns 0, 480 and 960 leave the first unchanged and set data2
            // to 1 on the others. Without fillIncomplete, every note gets 1.
            if (track.isMetronome) {
                for (int j = 0; j < track.notes.size(); j++) {
                    note = (PianoNote) track.notes.get(j);
                    if (PlayMidi.fillIncomplete) {
                        if (note.columnX >= minDt) {
                            note.data2 = 1;
                        }
                    } else {
                        // Notes already at 1 stay so; nothing here sets data2 back.
                        note.data2 = 1;
                    }
                }
            }
        }

        midi.saveMidiFile();
        // The file is reloaded after the save, with an empty name rather than midiplay.mid.
        midi.scoreView.loadMidiFile("");

        return null;
    }

    protected void finishTask(String result) {
        super.onPostExecute(result);
        PlayMidi.isAutoScroll = false;
        midi.progressDialog.dismiss();
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    // ------------------------------------

    @Override
    protected String doInBackground(String... params) {
        return this.runInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        this.finishTask(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        midi.progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        this.reportProgress(values);
    }
}
