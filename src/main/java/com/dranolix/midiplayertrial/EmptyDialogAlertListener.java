/*
 * Dialog click handler whose onClick does nothing; the PlayMidi it stores is never read here.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class EmptyDialogAlertListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	EmptyDialogAlertListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
