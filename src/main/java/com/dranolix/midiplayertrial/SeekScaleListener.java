/*
 * Sends each progress value to setChorusLevel on every change, whether or not the user made it;
 * touch start and stop do nothing.
 */
package com.dranolix.midiplayertrial;

import android.widget.SeekBar;

class SeekScaleListener implements SeekBar.OnSeekBarChangeListener {

	final PlayMidi midi;

	SeekScaleListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onProgressChanged(SeekBar playerSeekBar, int progress, boolean fromUser) {
		midi.setChorusLevel(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar playerSeekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar playerSeekBar) {
		
	}

}
