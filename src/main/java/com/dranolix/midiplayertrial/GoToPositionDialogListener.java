/*
 * Jumps the score to the position typed in whichever of the two fields has focus. A bar number
 * maps to its Page's lineIndex and a staff number to its ScoreRenderer's startTick; either value
 * goes to scoreView.jumpToTick.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class GoToPositionDialogListener implements DialogInterface.OnClickListener {
    final PlayMidi midi;

    GoToPositionDialogListener(PlayMidi player) {
        this.midi = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (midi.numberField.isFocused()) {
            String editGoto = midi.numberField.getText().toString().trim();

            int gotoId;
            // Both fields are 1-based and an empty field means 1, so entering 3 reads index 2.
            if (editGoto.equals("")) {
                gotoId = Integer.parseInt("1") - 1;
            } else {
                gotoId = Integer.parseInt(editGoto) - 1;
            }

            if (gotoId < midi.bars.size()) {
                Page posPage = (Page) midi.bars.get(gotoId);
                int atick = posPage.lineIndex;
                midi.scoreView.jumpToTick(atick);
            }
        } else if (midi.indexField.isFocused()) {
            String editGoto = midi.indexField.getText().toString().trim();

            int gotoId;
            if (editGoto.equals("")) {
                gotoId = Integer.parseInt("1") - 1;
            } else {
                gotoId = Integer.parseInt(editGoto) - 1;
            }

            // Staff numbers outside 1..channelList.size() are ignored, with no jump.
            if (gotoId >= 0 && gotoId < PlayMidi.channelList.size()) {
                ScoreRenderer entry = (ScoreRenderer) PlayMidi.channelList.get(gotoId);
                int atick = entry.startTick;
                midi.scoreView.jumpToTick(atick);
            }
        }
    }
}
