/*
 * Dismisses PlayMidi's current dialog on click; with none set the click does nothing, and the
 * reference is kept.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
	
	final PlayMidi midi;
	
	DismissDialogClickListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(View view) {
		if (midi.currentDialog != null)
			midi.currentDialog.dismiss();
	}
	
}
