package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Relayouts the score when the size spinner picks a note size different from the current one.
 */
class NoteSizeSelectedListener implements AdapterView.OnItemSelectedListener {
    final PlayMidi midi;

    NoteSizeSelectedListener(PlayMidi player) {
        this.midi = player;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        //--옵션으로 노트크기 조절
        if (!PlayMidi.isChecked) {
            int itemIndex = parent.getSelectedItemPosition();

            //------- layout 위치 값을보고 원하는 size값을 얻어냄---------
            int spinerBeginSize = 6;
            int spinervalueSize = 2;
            // Spinner position maps to size 6 + 2 * position. For example, position 3 gives 12.
            int currentSize = spinerBeginSize + (midi.bankSpinner.getSelectedItemPosition() * spinervalueSize);

            //----- 기존 악보크기와 같은지 체크----------
            if (StaffRow.noteSize != currentSize) {
                // Shrinking resets trackIndex to 1 before the rebuild.
                if (StaffRow.noteSize > currentSize) {//---크기가 줄어드는 경우
                    midi.scoreView.trackIndex = 1;
                }
                // Held during the rebuild. The success path clears it at the end.
                PlayMidi.isChecked = true;
                StaffRow.noteSize = currentSize;
                SharedPreferences.Editor editor = midi.prefs.edit();
                String notesizeStr = Integer.toString(StaffRow.noteSize);
                // Stored as a string under "note_size", unlike the int "default_note_size".
                editor.putString("note_size", notesizeStr);
                editor.commit();

                // On success, savedTick is taken first. Then the lists and page and section
                // counters are reset before layoutPages, so layout starts from empty state.
                // Otherwise the score is reopened.
                if (midi.fitToScore(true)) {
                    //-----현재 위치를 저장
                    midi.savedTick = ((PianoNote) PlayMidi.noteList.get(midi.scoreView.currentNoteIndex)).columnX;
                    //-----도돌이 데이터 갱신
                    midi.clearRepeatData();
                    midi.eventListDS = new ArrayList<>();
                    midi.auxNoteList = new ArrayList<>();
                    midi.bars = new ArrayList<>();
                    Page.resetPageCount();
                    StaffSection.resetCount();

                    midi.buildScoreLayout(Page.staffHeight);

                    // scoreView still refers to the old bars list until it is given the new one.
                    midi.scoreView.pages = midi.bars;
                    midi.applyScoreSettings();
                    midi.scoreView.goToPage(midi.scoreView.currentPage);
                    PlayMidi.isChecked = false;
                } else {
                    if (midi.currentDialog != null) {
                        midi.currentDialog.dismiss();
                    }
                    midi.showHideTracksDialog();
                }
            }
        } else {
            // isChecked is set when code changed the selection, e.g. the size buttons before
            // setSelection. The event is consumed and the flag cleared.
            PlayMidi.isChecked = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // no-op
    }
}
