/*
 * After a tempo edit, recomputes note times and saves and reloads the MIDI file on a worker
 * thread. It then shows the resulting tempo in headerLabel and dismisses the progress dialog.
 */
package com.dranolix.midiplayertrial;

import android.os.AsyncTask;
import android.util.TypedValue;

class TempoChangeTask extends AsyncTask<String, Integer, String> {
    final PlayMidi midi;

    TempoChangeTask(PlayMidi midi) {
        this.midi = midi;
    }

    protected String runInBackground(String... params) {

        if (midi.debugLog) {
            System.out.println("Tempo Change post process ..");
        }

        // Times are recomputed first so that the file saved next carries them, and the reload
        // reads that saved file.
        midi.computeNoteTimes();
        midi.saveMidiFile();
        midi.scoreView.loadMidiFile("midiplay.mid");

        return null;
    }

    protected void showTempo(String result) {
        super.onPostExecute(result);

        // Shown tempo is 6E07 / (leftScale * division * 1000). For example, leftScale 1.0416 with
        // division 480 gives 60000000 / 500000 = 120. A zero product gives Infinity, not an exception.
        float tempo = (float) (6E07 / (((PianoNote) PlayMidi.noteList.get(midi.scoreView.currentNoteIndex)).leftScale
                * MidiFile.getLastDivision() * 1000.0));

        //-----변경된 템포 표시
        midi.headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        // The tempo passes through scaleByNoteType and is shown with no decimals, so 119.6
        // displays as 120.
        midi.headerLabel.setText(String.format("%.0f", PlayMidi.scaleByNoteType(tempo)));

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
        this.showTempo(result);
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
