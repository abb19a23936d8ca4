/*
 * Dialog click handler whose onClick returns at once; the kept PlayMidi reference is never used.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class NoOpDialogListener2 implements DialogInterface.OnClickListener {
	final PlayMidi midi;
	NoOpDialogListener2(PlayMidi m) {
		midi = m;
	}
	public void onClick(DialogInterface dialog, int i) {
		return;
	}
}
