/*
 * Dialog click handler whose onClick is empty; the held PlayMidi reference is never read here.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class EmptyDialogOptionListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	EmptyDialogOptionListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
