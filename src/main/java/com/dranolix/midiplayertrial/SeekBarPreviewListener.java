/*
 * Passes the whole SeekBar to applyEqualizer on every progress change, whether the user or code
 * moved it; touch start and stop are ignored.
 */
package com.dranolix.midiplayertrial;

import android.widget.SeekBar;

class SeekBarPreviewListener implements SeekBar.OnSeekBarChangeListener {
	final PlayMidi midi; 
	
	SeekBarPreviewListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		midi.applyEqualizer(seekBar);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
