package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

/**
 * Clears every change flag, then goes back, so back handling never sees a pending change.
 */
class ResetFlagsAndExitListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	ResetFlagsAndExitListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Each test only skips a redundant write; a plain assignment behaves the same.
		if (midi.changed)
			midi.changed = false;
		if (midi.showChords)
			midi.showChords = false;
		if (midi.showTempo)
			midi.showTempo = false;
		if (midi.settingsChanged)
			midi.settingsChanged = false;
		if (midi.optionsChanged)
			midi.optionsChanged = false;
		if (midi.layoutChanged)
			midi.layoutChanged = false;
		if (midi.tracksChanged)
			midi.tracksChanged = false;
		if (midi.stateChanged)
			midi.stateChanged = false;
		// Must stay last so all flags are already false.
		midi.onBackPressed();
	}

}
