/*
 * Sends each new progress value to setDefaultReverb on every change, whether the user or code
 * moved the bar; touch start and stop do nothing.
 */
package com.dranolix.midiplayertrial;

import android.widget.SeekBar;

class SeekOffsetListener implements SeekBar.OnSeekBarChangeListener {

	final PlayMidi midi;

	SeekOffsetListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onProgressChanged(SeekBar playerSeekBar, int progress, boolean fromUser) {
		midi.setDefaultReverb(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar playerSeekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar playerSeekBar) {
		
	}

}
