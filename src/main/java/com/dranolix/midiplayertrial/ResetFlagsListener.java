/*
 * Sets changed, showChords, showTempo and the five flag fields on PlayMidi to false, and takes no
 * further action afterwards.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class ResetFlagsListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	ResetFlagsListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The tests only skip fields already false; every field ends false regardless.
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
	}

}
