/*
 * Steps the note size up by 2 from the spinner position and saves it. The score is then either
 * laid out again in place or, when fitToScore(true) fails, the hide-tracks dialog opens. isChecked
 * guards the step: it is set on entry and cleared again only after a successful relayout.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;

/** 음표크기 증가 버튼 */
class NoteSizeIncreaseClickListener implements View.OnClickListener {
    final PlayMidi midi;

    NoteSizeIncreaseClickListener(PlayMidi player) {
        this.midi = player;
    }

    @Override
    public void onClick(View v) {
        midi.buttonR.setEnabled(false);

        if (!PlayMidi.isChecked) {
            PlayMidi.isChecked = true;

            //------- layout 위치 값을보고 원하는 size값을 얻어냄---------
            int beginSize = 6;
            int valueSize = 2;
            int nsize = beginSize + (midi.bankSpinner.getSelectedItemPosition() * valueSize);

            // Only sizes up to 22 can grow, so the largest result is 24. From position 3 (size 12)
            // the spinner moves to (12 - 6 + 2) / 2 = 4, which is size 14.
            if (nsize <= 22) {
                midi.bankSpinner.setSelection((nsize - beginSize + valueSize) / valueSize);
                StaffRow.noteSize += valueSize;

                SharedPreferences.Editor editor = midi.prefs.edit();
                String notesizeStr = Integer.toString(StaffRow.noteSize);
                editor.putString("note_size", notesizeStr);
                editor.commit();
                // Same relayout as the spinner path: savedTick first, then fresh lists and
                // counters before layoutPages, then scoreView gets the new bars.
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
                    midi.scoreView.pages = midi.bars;
                    midi.applyScoreSettings();
                    // The page index kept in scoreView is shown again against the rebuilt pages.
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
            // If isChecked is already set on entry, the click just clears it without resizing.
            PlayMidi.isChecked = false;
        }
        v.setEnabled(true);//비활성 시켜논것 풀어줌
    }
}
