/*
 * Click handler that sets the loop start at the current measure's start tick when
 * isBeforeRepeatEnd accepts that tick, and otherwise shows a localized error message.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

import java.util.Locale;

class PlayInClickListener implements View.OnClickListener {
	final PlayMidi midi;
	PlayInClickListener(PlayMidi m) {
		midi = m;
	}
	public void onClick(View v) { 
		if (midi.isBeforeRepeatEnd(midi.currentMeasurePos.startTick)) {
			if (midi.currentDialog != null) midi.currentDialog.dismiss();
			midi.flagFa = true;
			if (Score.speedUpRunning) {
				midi.scoreView.resetSpeedUp();
			}
			// computeSplitIndex runs after the new loop start is toggled, and the page is redrawn
			// last so it shows both.
			midi.scoreView.toggleLoopStart(midi.currentMeasurePos.startTick, true);
			midi.computeSplitIndex();
			midi.scoreView.refreshPage(true);
		}
		else {
			if(Locale.getDefault().getLanguage().equals("ko")	) 
			    midi.showMessage("잘못된 구간시작", "구간시작을 구간끝 앞에 설정하십시요."); 
			else    				
			    midi.showMessage("Invalid play-in", "Please make Play-In BEFORE Play-Out");
		}
	}
}
