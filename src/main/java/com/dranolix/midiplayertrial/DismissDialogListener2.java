/*
 * Dialog button handler with an empty body; it keeps the activity reference but never uses it.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
	final PlayMidi midi;

	DismissDialogListener2( PlayMidi midi ) {
		this.midi = midi;
	}

	public void onClick( DialogInterface dialog, int whichButton ) {

		return;
	}
}
