/*
 * Places a repeat-begin mark at the start tick of the current measure when the player accepts that
 * position. Otherwise it shows a localized error and leaves the current dialog open.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

import java.util.Locale;

/** 도돌이시작 위치를 설정 */
class RepeatBeginClickListener implements View.OnClickListener {
    final PlayMidi midi;

    RepeatBeginClickListener(PlayMidi player) {
        this.midi = player;
    }

    @Override
    public void onClick(View v) {
        // The begin mark uses the measure's start tick and is accepted only when isBeforeVolta2End
        // allows it.
        if (!midi.isBeforeVolta2End(midi.currentMeasurePos.startTick)) {
            if (Locale.getDefault().getLanguage().equals("ko")) {
                midi.showMessage("잘못된 도돌이시작", "도돌이시작을 도돌이끝 앞에 설정하십시요.");
            } else {
                midi.showMessage("Invalid Repeat-Beg", "Please make Repeat-Beg BEFORE Repeat-End");
            }
        } else {
            if (midi.currentDialog != null) {
                midi.currentDialog.dismiss();
            }
            // flagFc is set before the mark changes, as the repeat-end listener also does.
            midi.flagFc = true;
            midi.scoreView.toggleSectionStart(midi.currentMeasurePos.startTick, true);
            midi.scoreView.refreshPage(true);
        }
    }
}
