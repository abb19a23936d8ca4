package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

/**
 * Delete of the delete-file dialog: deletes the file (and the original too when checkT is
 * checked), then the player closes.
 */
class DeleteFileListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	DeleteFileListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		midi.deleteTempFiles(midi.checkT.isChecked());
	}
}
