/*
 * Dialog click handler with no action; the PlayMidi passed to the constructor is kept but not
 * used.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class EmptyDialogNoticeListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	EmptyDialogNoticeListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
