/*
 * Dismisses the current dialog when one is set, then calls refreshPage(false) on every click, even
 * with no dialog.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class CloseDialogAndStopClickListener implements View.OnClickListener {

	final PlayMidi midi;

	CloseDialogAndStopClickListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(View view) {
		if (midi.currentDialog != null)
			midi.currentDialog.dismiss();
		midi.scoreView.refreshPage(false);
	}

}
