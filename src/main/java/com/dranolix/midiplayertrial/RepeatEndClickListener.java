package com.dranolix.midiplayertrial;

import android.view.View;

import java.util.Locale;

/** 도돌이끝 위치를 설정 */
class RepeatEndClickListener implements View.OnClickListener {
    final PlayMidi midi;

    RepeatEndClickListener(PlayMidi player) {
        this.midi = player;
    }

    @Override
    public void onClick(View v) {
        // The end mark uses the measure's end tick and is accepted only when isAfterVolta2Start
        // allows it. A rejection leaves the dialog open.
        if (!midi.isAfterVolta2Start(midi.currentMeasurePos.endTick)) {
            if (Locale.getDefault().getLanguage().equals("ko")) {
                midi.showMessage("잘못된 도돌이끝", "도돌이끝을 도돌이시작 뒤에 설정하십시요.");
            } else {
                midi.showMessage("Invalid Repeat-End", "Please make Repeat-End AFTER Repeat-Beg");
            }
        } else {
            if (midi.currentDialog != null) {
                midi.currentDialog.dismiss();
            }
            midi.flagFc = true;
            // selectNoteBeforeTick runs only when playInOutPos2 is checked. toggleSectionEnd always runs, and
            // both come before the marks are redrawn.
            if (midi.playInOutPos2.isChecked()) {
                midi.scoreView.selectNoteBeforeTick(midi.currentMeasurePos.endTick);
            }
            midi.scoreView.toggleSectionEnd(midi.currentMeasurePos.endTick);

            midi.scoreView.refreshPage(true);
        }
    }
}
