package com.dranolix.midiplayertrial;

import android.view.View;

import java.util.Locale;

// OnClickListener for the repeat-begin button
class RepeatBegButtonListener implements View.OnClickListener {

    final PlayMidi midi;

    RepeatBegButtonListener(PlayMidi playMidi) {
        midi = playMidi;
    }
    
	@Override
	public void onClick(View v) {
		
		// The new start is the current measure's startTick. It is accepted only if
		// isBeforeVolta1End allows it; otherwise only a localized message appears.
		if (midi.isBeforeVolta1End (midi.currentMeasurePos.startTick))
		{
	       	if (midi.currentDialog != null)
	       		midi.currentDialog.dismiss();
	       	// The flag is set before the range is moved and the view redrawn.
	       	midi.flagFb = true;

	       	midi.scoreView.toggleBlockStart (midi.currentMeasurePos.startTick, true);
			midi.scoreView.refreshPage (true);
		}
		else
	    {
			 if (Locale.getDefault().getLanguage().equals("ko"))
				 midi.showMessage("잘못된 도돌이시작", "도돌이시작을 도돌이끝 앞에 설정하십시요.");
			 else
			     midi.showMessage("Invalid Repeat-Beg", "Please make Repeat-Beg BEFORE Repeat-End");
		}
	}
}
