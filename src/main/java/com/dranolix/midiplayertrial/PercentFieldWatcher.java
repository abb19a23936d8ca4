/*
 * Keeps the BPM field in step with the percent field while the user types into it, turning the
 * percentage into a tempo and writing it rounded to a whole number.
 */
package com.dranolix.midiplayertrial;

import android.text.Editable;
import android.text.TextWatcher;

class PercentFieldWatcher implements TextWatcher {
	
	final PlayMidi midi;
	
	PercentFieldWatcher(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only edits made while the percent field has focus convert, so text that
		// TempoFieldWatcher writes here while BPM has focus does not echo back.
		if (midi.percentEdit.isFocused()) {
			String str = s.toString().trim();
			// Zero is skipped to avoid dividing by zero. If baseMicros were 500000, 200 percent
			// gives 500000 / 2 = 250000, and 60000000 / 250000 = 240 bpm before scaleByNoteType.
			if (!str.equals("") && Integer.parseInt(str) != 0) {
				double effectiveTempo = TempoEvent.baseMicros * (1 / ((Integer.parseInt(str) * 1.0) / 100.00));
				float bpm = 6E07F / (int) Math.round(effectiveTempo);
				float modifiedTempo = PlayMidi.scaleByNoteType(bpm);
				midi.bpmEdit.setText(String.format("%.0f", modifiedTempo));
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
