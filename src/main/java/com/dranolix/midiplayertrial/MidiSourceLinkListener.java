/*
 * Opens the help page titled "Link to midi source" and keeps the clicked view disabled until
 * showHelpPage returns.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class MidiSourceLinkListener implements View.OnClickListener {
	final PlayMidi midi;

	MidiSourceLinkListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		v.setEnabled(false);
		midi.showHelpPage("Link to midi source");
		v.setEnabled(true);
	}
}
