package com.dranolix.midiplayertrial;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing into the fff level field leaves the defaults, so the defaults box is cleared. The
 * same-value-for-all box is the touch listener's and ApplyValueToAllListener's.
 */
class EditFFFTextWatcher implements TextWatcher {

	final PlayMidi midi;

	EditFFFTextWatcher(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only reacts while the field has focus; the fill of the same-value-for-all box keeps that box.
		if (midi.editFFF.isFocused()) {
			midi.checkDynaDefault.setChecked(false);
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
