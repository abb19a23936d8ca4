/*
 * Rebuilds the whole score behind the progress dialog. The background step picks tracks to hide
 * and rebuilds staffs, section events and note times. It then writes and reloads the MIDI file,
 * redoes the layout and returns to the saved position. onPostExecute reports forcibly hidden
 * staffs and resets the flags the note-size controls leave set.
 */
package com.dranolix.midiplayertrial;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Locale;

class ScoreRebuildTask extends AsyncTask<String, Integer, String> {
    final PlayMidi midi;

    ScoreRebuildTask(PlayMidi midi) {
        this.midi = midi;
    }

    protected String runInBackground(String... params) {

        if (midi.debugLog) {
            System.out.println("PlayMidi created 2 ..");
        }

        midi.selectTracksToHide(PlayMidi.hiddenStaffCount);
        PlayMidi.midiFile.updateNoteTrackCount();

        midi.layoutFlag = true;
        // The column of the note being shown is taken before anything is rebuilt; jumpToTick below
        // returns to it once the new layout exists.
        midi.savedTick = ((PianoNote) PlayMidi.noteList.get(midi.scoreView.currentNoteIndex)).columnX;
        midi.collectStaffs();

        midi.buildSectionEvents();
        //----실음표 재정렬 알고리즘 추가작업-----
        midi.computeNoteTimes();
        // The file is written after computeNoteTimes and before loadMidiFile("midiplay.mid") below.
        midi.saveMidiFile();

        // The interaction mode and layout count start from zero for the new layout.
        PlayMidi.interactionMode = 0;
        midi.layoutCount = 0;

        //-----도돌이 데이터 갱신
        midi.clearRepeatData();

        // Fresh lists and reset page and section counters make buildScoreLayout start from empty
        // state, the same sequence the note-size listeners use.
        midi.eventListDS = new ArrayList();
        midi.auxNoteList = new ArrayList();
        midi.bars = new ArrayList();
        Page.resetPageCount();
        StaffSection.resetCount();

        midi.buildScoreLayout(Page.staffHeight);
        midi.scoreView.pages = midi.bars;
        midi.scoreView.setNoteList(PlayMidi.noteList);

        midi.applyScoreSettings();
        midi.scoreView.jumpToTick(midi.savedTick);
        midi.scoreView.loadMidiFile("midiplay.mid");

        midi.scoreView.goToPage(midi.scoreView.currentPage);

        return null;
    }

    protected void finishRebuild(String result) {
        super.onPostExecute(result);
        midi.progressDialog.dismiss();

        //-----강제로 숨겨진 트랙이 있으면 알림
        if (PlayMidi.hiddenStaffCount > 0) {
            String msg0;
            String msg1;

            if (Locale.getDefault().getLanguage().equals("ko")) {
                msg0 = new StringBuilder(String.valueOf(PlayMidi.hiddenStaffCount)).append(" 개 트랙 숨김 추가").toString();
                msg1 = "트랙이 너무많아 " + PlayMidi.hiddenStaffCount + " 개 \n트랙이 더 숨겨졌습니다.\n트랙 옵션에서 숨겨야할 트랙을\n선택할수 있습니다.";
            } else {
                msg0 = new StringBuilder(String.valueOf(PlayMidi.hiddenStaffCount)).append(" more staffs forced hidden").toString();
                msg1 = "Too many staffs to display\nSo, " + PlayMidi.hiddenStaffCount + " more staffs are forced hidden\nIn Track Option, You can choose staffs for display.";
            }

            midi.showMessage(msg0, msg1);
        }

        // Reset after the notice so a later rebuild does not report the same count.
        PlayMidi.hiddenStaffCount = 0;
        // Clears the isChecked guard and re-enables buttonR, which NoteSizeIncreaseClickListener
        // disables.
        PlayMidi.isChecked = false;
        if (midi.buttonR != null) {
            midi.buttonR.setEnabled(true);
        }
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
        this.finishRebuild(result);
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
