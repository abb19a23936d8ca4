/*
 * Dialog handler that reads six radio buttons and sets PlayMidi.noteLengthMode: the first selects
 * AUTO, and each of the others sets both noteLengthMode and beatUnit to one fixed NoteType. Every
 * button is tested, so if several were checked the last one tested wins, and if none is checked
 * both statics keep their values.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.widget.RadioButton;

class NoteValueDialogListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;
	private final RadioButton firstButton;
	private final RadioButton secondButton;
	private final RadioButton thirdButton;
    private final RadioButton fourthButton;
    private final RadioButton fifthButton;
    private final RadioButton sixthButton;
	
	NoteValueDialogListener(PlayMidi playMidi, RadioButton r1, RadioButton r2, RadioButton r3, RadioButton r4, RadioButton r5, RadioButton r6)
	{
		midi = playMidi;
		firstButton = r1;
		secondButton = r2;
		thirdButton = r3;
		fourthButton = r4;
		fifthButton = r5;
		sixthButton = r6;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (firstButton.isChecked())
		{
           // AUTO takes beatUnit from the time signature at the current position. Every other
           // choice sets beatUnit to the same value as noteLengthMode.
           PlayMidi.noteLengthMode = NoteType.AUTO;
           // beatUnit is derived from the score view's current tick, so the same AUTO choice can
           // give different beat units at different positions.
           PlayMidi.setDurationType(midi.scoreView.currentTick);
        }
		if (secondButton.isChecked())
		{
            PlayMidi.noteLengthMode = NoteType.EIGHTH;
            PlayMidi.beatUnit = NoteType.EIGHTH;
        }
		if (thirdButton.isChecked())
		{
			PlayMidi.noteLengthMode = NoteType.DOTEIGHTH;
			PlayMidi.beatUnit = NoteType.DOTEIGHTH;
        }
		if (fourthButton.isChecked())
		{
			PlayMidi.noteLengthMode = NoteType.QUARTER;
			PlayMidi.beatUnit = NoteType.QUARTER;
        }
		if (fifthButton.isChecked())
		{
			PlayMidi.noteLengthMode = NoteType.DOTQUARTER;
			PlayMidi.beatUnit = NoteType.DOTQUARTER;
        }
		if (sixthButton.isChecked())
		{
			PlayMidi.noteLengthMode = NoteType.HALF;
			PlayMidi.beatUnit = NoteType.HALF;
        }

	    // The tempo display is refreshed even when no button was checked.
	    midi.updateTempoDisplay();
	}



}
