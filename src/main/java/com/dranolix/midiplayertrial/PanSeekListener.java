/*
 * Handles a channel row's pan seek bar. While the user drags in BASS mode, each new value goes
 * straight to the stream. On release, the value is stored in the track's first pan controller,
 * PlayMidi is marked changed, and the list is rebound.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.SeekBar;

import com.un4seen.bass.BASSMIDI;

class PanSeekListener implements SeekBar.OnSeekBarChangeListener {

	final ChannelAdapter channelAdapter;

	PanSeekListener(ChannelAdapter channelAdapter) {
		this.channelAdapter = channelAdapter;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		View v = (View) seekBar.getParent();
		// Only user drags in BASS mode reach the stream, so the setProgress call in ChannelAdapter
		// sends nothing.
		if (fromUser && PlayMidi.applyOnClose) {
			// The seek bar tag holds the row position set in ChannelAdapter, and it is mapped back
			// to the track here.
			final Track track = this.channelAdapter.midi.findMeasureByIndex((Integer) seekBar.getTag());
			BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream,
					track.volumeControllers.get(0).getChannel(), 13, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Values run from 0 to 127, as set by ChannelAdapter's setMax.
		Track track = this.channelAdapter.midi.findMeasureByIndex((Integer) seekBar.getTag());
		int progress = seekBar.getProgress();
		if (progress == 0)
			progress = 0;
		this.channelAdapter.midi.changed = true;
		this.channelAdapter.midi.dirty2 = true;
		// Rebinding reads data2 again, so the stored value is what the row shows afterwards.
		track.panControllers.get(0).data2 = progress;
		this.channelAdapter.notifyDataSetChanged();
	}
}
