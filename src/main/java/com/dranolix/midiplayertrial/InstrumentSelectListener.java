/*
 * Reacts to an instrument being picked in a channel row's spinner. It maps the row tag to a track
 * and bar, stores the chosen program through PlayMidi, and sends it to the live stream when BASS
 * playback is in use.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.AdapterView;

import com.un4seen.bass.BASSMIDI;

// Applies the instrument chosen for a channel
class InstrumentSelectListener implements AdapterView.OnItemSelectedListener {

	final ChannelAdapter channelAdapter;

	InstrumentSelectListener(ChannelAdapter channelAdapter) {
		this.channelAdapter = channelAdapter;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// ChannelAdapter tags the spinner with its row position.
		int index = (Integer) parent.getTag();
		Track track = this.channelAdapter.midi.findMeasureByIndex(index);
		int barIndex = this.channelAdapter.midi.countBarsBefore(index);
		// The spinner position is an index into the instrument list, so it is converted to the
		// instrument's MIDI number before it is stored.
		int pn = this.channelAdapter.midi.getMidiNumberAt(parent.getSelectedItemPosition());
		this.channelAdapter.midi.setChannelValue(track, barIndex, pn);
		// In BASS mode, event 2 carrying the number is sent on the channel of the track's first
		// volume controller, so the change applies to the running stream.
		if (PlayMidi.applyOnClose) {
			BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, track.volumeControllers.get(0).getChannel(),
					2, pn);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
