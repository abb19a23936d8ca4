/*
 * Dialog click handler that keeps a PlayMidi reference; its onClick does nothing, whatever dialog
 * or button id it receives.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class CancelDialogListener4 implements DialogInterface.OnClickListener {

	final PlayMidi midi;
	
	CancelDialogListener4(PlayMidi playMidi) {
		midi = playMidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
	}
}
