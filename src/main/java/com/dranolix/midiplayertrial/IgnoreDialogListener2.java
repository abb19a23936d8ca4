/*
 * Dialog click handler whose onClick does nothing; the kept PlayMidi reference is never read.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class IgnoreDialogListener2 implements DialogInterface.OnClickListener {
	final PlayMidi midi;
	IgnoreDialogListener2(PlayMidi m) {
		midi = m;
	}
	public void onClick(DialogInterface dialog, int i) {
		}
}
