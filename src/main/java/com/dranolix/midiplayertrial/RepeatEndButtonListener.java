/*
 * Click handler that sets the repeat end at the current measure's end tick, but only when
 * midi.isAfterVolta1Start accepts that tick. When it is accepted, any open dialog is dismissed,
 * flagFb is set, the block end is toggled and the page is redrawn; otherwise only a localized
 * error message is shown.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

import java.util.Locale;

// OnClickListener for the repeat-end button
class RepeatEndButtonListener implements android.view.View.OnClickListener {

	final PlayMidi midi;
	
	RepeatEndButtonListener(PlayMidi playMidi) {
		midi = playMidi;
	}

	@Override
	public void onClick(View v) {
		if (midi.isAfterVolta1Start (midi.currentMeasurePos.endTick))
		{
			if (midi.currentDialog != null)
				midi.currentDialog.dismiss();
			midi.flagFb = true;
            // selectNoteBeforeTick runs only when playInOutPos2 is checked; toggleBlockEnd runs whenever
            // the end is accepted.
            if (midi.playInOutPos2.isChecked())
		       midi.scoreView.selectNoteBeforeTick (midi.currentMeasurePos.endTick);
			midi.scoreView.toggleBlockEnd (midi.currentMeasurePos.endTick);	  
			// The page is redrawn after toggling so the new end mark appears at once.
			midi.scoreView.refreshPage (true);
		}
		else
		{
			if (Locale.getDefault().getLanguage().equals("ko"))
		    	  midi.showMessage("잘못된 도돌이끝", "도돌이끝을 도돌이시작 뒤에 설정하십시요.");
		      else
		    	  midi.showMessage("Invalid Repeat-End", "Please make Repeat-End AFTER Repeat-Beg");
		}
	}
}
