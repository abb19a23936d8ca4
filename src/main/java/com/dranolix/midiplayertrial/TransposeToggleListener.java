/*
 * Click handler that follows snapCheck. Checked enables play and stop with an alpha-0 grey filter
 * and sets loadedFlag; unchecked disables and greys them at alpha 200 and clears loadedFlag. Both
 * reset noteOffset and redraw, with code 7 or 8.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Color;
import android.view.View;

class TransposeToggleListener implements View.OnClickListener {
	final PlayMidi midi;
	TransposeToggleListener(PlayMidi m) {
		midi = m;
	}
	public void onClick(View v) {		
		if (midi.snapCheck.isChecked()) {
			midi.playButton.setEnabled(true);
			midi.playButton.setColorFilter(Color.argb(0, 155, 155, 155));
			midi.stopButton.setEnabled(true);
			midi.stopButton.setColorFilter(Color.argb(0, 155, 155, 155));
			PlayMidi.loadedFlag = true;
			midi.noteOffset=0;
		    midi.drawStaffNote(7);
		}
		else {	      
			midi.playButton.setEnabled(false);
			midi.playButton.setColorFilter(Color.argb(200, 155, 155, 155));
			midi.stopButton.setEnabled(false);
			midi.stopButton.setColorFilter(Color.argb(200, 155, 155, 155));
			PlayMidi.loadedFlag = false;
			midi.noteOffset=0;
		    midi.drawStaffNote(8);
		}
	}
}
