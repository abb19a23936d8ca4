/*
 * Holds a PlayMidi reference and does nothing on click, as its onClick has no statements.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class NeutralDialogListener implements DialogInterface.OnClickListener {
	final PlayMidi midi;

	NeutralDialogListener(PlayMidi midi) {
		this.midi = midi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
      
	}	
}
