/*
 * Click handler that sets the loop end at the current measure's end tick when isAfterRepeatStart
 * accepts that tick, and otherwise shows a localized error message.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

import java.util.Locale;

class PlayOutClickListener implements View.OnClickListener {
	final PlayMidi midi;
	PlayOutClickListener(PlayMidi m) {
		midi = m;
	}
	public void onClick(View v) { 
		if (midi.isAfterRepeatStart(midi.currentMeasurePos.endTick)) {
			if (midi.currentDialog != null) midi.currentDialog.dismiss();
			midi.flagFa = true;
			if (Score.speedUpRunning) {
				midi.scoreView.resetSpeedUp();
			}
			// With playInOutPos2 checked, the note before the end tick is selected first and
			// toggleLoopEnd gets true; otherwise no note is selected and it gets false.
			if (midi.playInOutPos2.isChecked()) {
				midi.scoreView.selectNoteBeforeTick(midi.currentMeasurePos.endTick);
				midi.scoreView.toggleLoopEnd(midi.currentMeasurePos.endTick, true);
			}
			else {
				midi.scoreView.toggleLoopEnd(midi.currentMeasurePos.endTick, false);
			}
			midi.scoreView.refreshPage(true);
		}
		else {
			if(Locale.getDefault().getLanguage().equals("ko")	) 
			    midi.showMessage("잘못된 구간끝", "구간끝을 구간시작 뒤에 설정하십시요."); 
			else    				
			    midi.showMessage("Invalid play-out", "Please make Play-Out AFTER Play-In");
		}
	}
}
