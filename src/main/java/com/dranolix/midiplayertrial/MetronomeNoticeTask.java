/*
 * Runs as an AsyncTask. onPreExecute shows the player's progress dialog, and doInBackground calls
 * applyMetronomeVolumes off the UI thread. onPostExecute runs back on the UI thread, posts the
 * notice and dismisses the dialog. Each framework hook only delegates to a helper, so the work
 * lives in runInBackground and showMetronomeNotice.
 */
package com.dranolix.midiplayertrial;

import android.os.AsyncTask;

import java.util.Locale;

/**
 * Applies the metronome in the background, then shows a notice about MIDI files from live recording.
 */
class MetronomeNoticeTask extends AsyncTask<String, Integer, String> {
    final PlayMidi midi;

    MetronomeNoticeTask(PlayMidi midi) {
        this.midi = midi;
    }

    protected String runInBackground(String... params) {
        if (midi.debugLog) {
            System.out.println("Metronome on process ..");
        }

        midi.applyMetronomeVolumes();

        return null;
    }

    protected void showMetronomeNotice(String result) {
        super.onPostExecute(result);
        // Sets the shared isAutoScroll flag. PlaybackPrepareTask skips its repeat-or-clear step
        // while the flag is true, and TrackRefreshTask clears it.
        PlayMidi.isAutoScroll = true;
        String titleMsg = "";
        String contentMsg1 = "";
        String contentMsg2 = "";

        if (Locale.getDefault().getLanguage().equals("ko")) {
            titleMsg = "알림";
            contentMsg1 = "라이브 레코딩으로 만든 미디 파일엔 메트로놈을 적용하지 않습니다.";
            contentMsg2 = "라이브 레코딩으로 만든 미디 파일엔 메트로놈이 의미없이 작동될수 있습니다..";
        } else {
            titleMsg = "Notification";
            contentMsg1 = "Metronome may not work for midi from live recording";
            contentMsg2 = "Metronome may not work normally for midi from live recording";
        }

        // Paths containing "ms-019" get the first wording.
        if (PlayMidi.midiFilePath.contains("ms-019")) {
            midi.showMessage(titleMsg, contentMsg1);
        } else {
            midi.showMessage(titleMsg, contentMsg2);
        }
        // The progress dialog shown in onPreExecute is dismissed only here, so it stays up until
        // the notice has been posted.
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
        this.showMetronomeNotice(result);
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
