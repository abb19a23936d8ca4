/*
 * Dialog click handler that takes no action on click; its PlayMidi field is set but unused here.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class EmptyDialogPromptListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	EmptyDialogPromptListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
