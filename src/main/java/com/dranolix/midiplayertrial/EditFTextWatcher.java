package com.dranolix.midiplayertrial;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing into the f level field leaves both the defaults and the same-value-for-all option, so
 * both boxes are cleared.
 */
class EditFTextWatcher implements TextWatcher {

	final PlayMidi midi;

	EditFTextWatcher(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only reacts while the field has focus, so text set by the dialog's buttons keeps the boxes.
		if (midi.editF.isFocused()) {
			midi.checkDynaDefault.setChecked(false);
			midi.checkDynaAll.setChecked(false);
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
