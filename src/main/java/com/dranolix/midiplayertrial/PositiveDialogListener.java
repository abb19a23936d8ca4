/*
 * Dialog click listener with a PlayMidi reference and an empty onClick; clicks run nothing here.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class PositiveDialogListener implements DialogInterface.OnClickListener {
	final PlayMidi midi;

	PositiveDialogListener(PlayMidi midi) {
		this.midi = midi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
      
	}	
}
