/*
 * Sets all eight PlayMidi flags, from changed through flagN, to false, then calls onBackPressed,
 * the same steps as ResetFlagsAndBackListener.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class ResetFlagsAndExitListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	ResetFlagsAndExitListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Each test only avoids rewriting a field that is already false; the result is the same.
		if (midi.changed)
			midi.changed = false;
		if (midi.showChords)
			midi.showChords = false;
		if (midi.showTempo)
			midi.showTempo = false;
		if (midi.flagFa)
			midi.flagFa = false;
		if (midi.flagFb)
			midi.flagFb = false;
		if (midi.flagFc)
			midi.flagFc = false;
		if (midi.flagFd)
			midi.flagFd = false;
		if (midi.flagN)
			midi.flagN = false;
		// Runs last, so the back handling sees every flag cleared.
		midi.onBackPressed();
	}

}
