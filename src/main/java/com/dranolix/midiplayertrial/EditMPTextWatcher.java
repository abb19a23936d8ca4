package com.dranolix.midiplayertrial;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing into the mp level field leaves the defaults, so the defaults box is cleared. The
 * same-value-for-all box is the touch listener's and ApplyValueToAllListener's.
 */
class EditMPTextWatcher implements TextWatcher {

	final PlayMidi midi;

	EditMPTextWatcher(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only reacts while the field has focus; the fill of the same-value-for-all box keeps that box.
		if (midi.editMP.isFocused()) {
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
