package com.dranolix.midiplayertrial;

import android.view.View;

class RefreshListener implements View.OnClickListener {
	final PlayMidi midi;

	RefreshListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		// The view is disabled while showMenuDialog() runs and re-enabled after it returns.
		v.setEnabled(false);
		midi.showMenuDialog();
		v.setEnabled(true);
	}
}
