/*
 * Dialog click handler with an empty onClick; the stored PlayMidi reference goes unused in this
 * class.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class EmptyDialogChoiceListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	EmptyDialogChoiceListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
