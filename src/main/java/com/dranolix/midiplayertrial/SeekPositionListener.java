/*
 * Forwards each progress value to setReverbMix on every change, from the user or from code; touch
 * start and stop are ignored.
 */
package com.dranolix.midiplayertrial;

import android.widget.SeekBar;

class SeekPositionListener implements SeekBar.OnSeekBarChangeListener {

	final PlayMidi midi;

	SeekPositionListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		midi.setReverbMix(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
