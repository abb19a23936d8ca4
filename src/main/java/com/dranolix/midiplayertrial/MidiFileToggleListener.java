package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class MidiFileToggleListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	MidiFileToggleListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Names ending in .mid, any case, always open with the option off; others follow the check
		// box.
		if (PlayMidi.midiFilePath.matches("(?i:.*\\.mid)"))
			midi.openMidiFile(false);
		else
			midi.openMidiFile(midi.fileOptionCheck.isChecked());
	}
}
