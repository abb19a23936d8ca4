/*
 * Click handler for a nonzero noteOffset: it calls updatePlayback(false), applies transposeTracks
 * with the offset, zeroes it, redraws and saves the MIDI file. It then reloads the file when
 * applyOnClose is set and closes the current dialog. With noteOffset 0 it only closes the dialog.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class ResetTransposeListener implements View.OnClickListener {
	final PlayMidi midi;
	ResetTransposeListener(PlayMidi m) {
		midi = m;
	}
	public void onClick(View v) {
		if (midi.noteOffset == 0) {
			if (midi.currentDialog != null) {
				if (midi.currentDialog.isShowing())
					midi.currentDialog.dismiss();
			    midi.currentDialog=null;
			}
			return;
		}
		midi.updatePlayback(false);
		midi.transposeTracks(midi.noteOffset);
		// Zeroed only after transposeTracks has read the offset.
		midi.noteOffset = 0;
		midi.showTempo=true;
		midi.scoreView.refreshPage(true);
		midi.saveMidiFile();
		if (PlayMidi.applyOnClose) {
			midi.scoreView.loadMidiFile("");
		}
		if (midi.currentDialog != null) {
			if (midi.currentDialog.isShowing())
				midi.currentDialog.dismiss();
		    midi.currentDialog=null;
		}
	} // end void
}
