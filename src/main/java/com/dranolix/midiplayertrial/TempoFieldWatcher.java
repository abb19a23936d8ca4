/*
 * Keeps the percent field in step with the BPM field while the user types BPM, dividing it by the
 * note-type-scaled base tempo and rounding to a whole percent.
 */
package com.dranolix.midiplayertrial;

import android.text.Editable;
import android.text.TextWatcher;

class TempoFieldWatcher implements TextWatcher {
	
	final PlayMidi midi;
	
	TempoFieldWatcher(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// While BPM has focus, the percent text written here does not trigger
		// PercentFieldWatcher's conversion back.
		if (midi.bpmEdit.isFocused()) {
			String str = s.toString().trim();
			if (!str.equals("")) {
				// If the scaled base tempo were 120, typing 90 gives 90 * 100 / 120 = 75 percent;
				// zero BPM gives 0.
				double percent = Integer.parseInt(str) * 100.0 / PlayMidi.scaleByNoteType(TempoEvent.baseTempo);
				int ratio = (int) Math.round(percent);
				midi.percentEdit.setText(Integer.toString(ratio));
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
