/*
 * Prepares for playback behind the progress dialog. On a worker thread it either applies repeats
 * or clears played notes, then saves the options. onPostExecute dismisses the dialog.
 */
package com.dranolix.midiplayertrial;

import android.os.AsyncTask;

class PlaybackPrepareTask extends AsyncTask<String, Integer, String> {
    final PlayMidi midi;

    PlaybackPrepareTask(PlayMidi midi) {
        this.midi = midi;
    }

    protected String runInBackground(String... params) {

        // Skipped while isAutoScroll is set, which MetronomeNoticeTask sets and TrackRefreshTask
        // clears. fillIncomplete chooses applyRepeat over clearPlayedNotes.
        if (!PlayMidi.isAutoScroll) {
            if (PlayMidi.fillIncomplete) {
                midi.applyRepeat(false);
            } else {
                midi.clearPlayedNotes(false);
            }
        }

        midi.saveOptions();

        return null;
    }

    protected void finishTask(String result) {
        super.onPostExecute(result);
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
