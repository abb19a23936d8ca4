/*
 * Dialog click handler that does nothing on click; its stored PlayMidi is not read anywhere in
 * this class.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class EmptyDialogConfirmListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	EmptyDialogConfirmListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
