/*
 * Handles a channel row's volume seek bar. Every change updates the row's label. While the user
 * drags in BASS mode, the value also goes to the stream. On release, the value is applied through
 * PlayMidi.applyTrackVolume, PlayMidi is marked changed, and the list is rebound.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.un4seen.bass.BASSMIDI;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

	final ChannelAdapter channelAdapter;

	VolumeSeekListener(ChannelAdapter channelAdapter) {
		this.channelAdapter = channelAdapter;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label is found by id under the seek bar's parent, so both must sit in the same
		// container.
		TextView t = (TextView) ((View) seekBar.getParent()).findViewById(R.id.chVolumeText);
		String str = "V" + ": " + "%d ";
		// A value of 0 is shown as 1, matching the minimum applied on release.
		t.setText(String.format(str, progress != 0 ? progress : 1));
		// Only user drags in BASS mode reach the stream; event 12 is sent on the channel of the
		// track's first volume controller.
		if (fromUser && PlayMidi.applyOnClose) {
			final Track track = this.channelAdapter.midi.findMeasureByIndex((Integer) seekBar.getTag());
			BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream,
					track.volumeControllers.get(0).getChannel(), 12, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Track track = this.channelAdapter.midi.findMeasureByIndex((Integer) seekBar.getTag());
		int progress = seekBar.getProgress();
		// The applied volume is never below 1, so releasing at 0 applies 1.
		if (progress == 0)
			progress = 1;
		this.channelAdapter.midi.changed = true;
		this.channelAdapter.midi.dirty2 = true;
		this.channelAdapter.midi.applyTrackVolume(track.volumeControllers.get(0).getChannel(), progress);
		// Rebinding sets the bar back to midi.averageDuration(track) for that track.
		this.channelAdapter.notifyDataSetChanged();
	}
}
