/*
 * Rebuilds the score after the hidden-track choice changes, on a worker thread behind the progress
 * dialog. It follows ScoreRebuildTask's sequence but selects no tracks to hide and posts no
 * notice. It ends by redrawing the current page instead of going to it.
 */
package com.dranolix.midiplayertrial;

import android.os.AsyncTask;

import java.util.ArrayList;

class TrackHideTask extends AsyncTask<String, Integer, String> {
    final PlayMidi midi;

    TrackHideTask(PlayMidi midi) {
        this.midi = midi;
    }

    protected String runInBackground(String... params) {

        if (midi.debugLog) {
            System.out.println("Track hide process ..");
        }

        midi.layoutFlag = true;
        // The forced-hidden count is cleared up front. Both the note column and the page index are
        // saved before the staffs are collected again.
        PlayMidi.hiddenStaffCount = 0;
        midi.savedTick = ((PianoNote) PlayMidi.noteList.get(midi.scoreView.currentNoteIndex)).columnX;
        midi.pageIndex = midi.scoreView.currentPage;
        midi.collectStaffs();
        midi.buildSectionEvents();
        //----실음표 재정렬 알고리즘 추가작업-----
        midi.computeNoteTimes();
        midi.saveMidiFile();

        // From here the steps match ScoreRebuildTask: counters reset, repeat data cleared, and
        // lists and page and section counters renewed before buildScoreLayout.
        PlayMidi.interactionMode = 0;
        midi.layoutCount = 0;

        //-----도돌이 데이터 갱신
        midi.clearRepeatData();

        midi.eventListDS = new ArrayList();
        midi.auxNoteList = new ArrayList();
        midi.bars = new ArrayList();
        Page.resetPageCount();
        StaffSection.resetCount();

        midi.buildScoreLayout(Page.staffHeight);
        midi.scoreView.pages = midi.bars;
        midi.scoreView.setNoteList(PlayMidi.noteList);

        midi.applyScoreSettings();
        // The column saved above is restored in the new layout before the file is reloaded and the
        // page redrawn.
        midi.scoreView.jumpToTick(midi.savedTick);
        midi.scoreView.loadMidiFile("midiplay.mid");
        midi.scoreView.redrawCurrentPage();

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
