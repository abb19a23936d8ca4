package com.dranolix.midiplayertrial;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the ten level fields in step with the "all" field while the same-value-for-all option is
 * checked.
 */
class ChannelTextWatcher implements TextWatcher {

	final PlayMidi midi;

	ChannelTextWatcher(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only reacts while the "all" field has focus, so text set elsewhere does not echo back.
		if (midi.channelEdit.isFocused() && midi.checkDynaAll.isChecked()) {
			String value = s.toString().trim();
			if (!value.equals("")) {
				midi.editPPPP.setText(value);
				midi.editPPP.setText(value);
				midi.albumEdit.setText(value);
				midi.editFirst.setText(value);
				midi.editMP.setText(value);
				midi.editMF.setText(value);
				midi.editF.setText(value);
				midi.composerInput.setText(value);
				midi.editFFF.setText(value);
				midi.editFFFF.setText(value);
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
