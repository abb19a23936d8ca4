/*
 * Dialog listener storing a PlayMidi reference; onClick ignores both the dialog and the button
 * index it receives.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class DismissDialogListener4 implements DialogInterface.OnClickListener {
	final PlayMidi midi;

	DismissDialogListener4(PlayMidi midi) {
		this.midi = midi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
      // no need to do anything   
	}	
}
