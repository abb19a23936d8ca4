/*
 * Dialog click handler that ignores every click; it keeps a PlayMidi reference but never reads it.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	EmptyDialogClickListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
