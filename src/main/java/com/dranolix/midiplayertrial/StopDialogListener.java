/*
 * Dialog click handler that calls showMetronomeSetup on the PlayMidi it was built with.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class StopDialogListener implements DialogInterface.OnClickListener {
	final PlayMidi midi;
	StopDialogListener(PlayMidi m) {
		midi = m;
	}
	public void onClick(DialogInterface dialog, int i) {
		midi.showMetronomeSetup();
	}
}
