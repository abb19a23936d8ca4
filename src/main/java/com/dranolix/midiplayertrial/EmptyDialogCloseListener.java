/*
 * Dialog click handler whose onClick has no body; the PlayMidi it is built with is never used.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class EmptyDialogCloseListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	EmptyDialogCloseListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
