/*
 * Holds the name that Track's reader takes as the track's title and name.
 */
package com.dranolix.midiplayertrial;

public class TrackNameEvent extends DataEvent {
	public TrackNameEvent(int tick, int delta, byte[] data) {
		// 3 is the standard MIDI meta-event type for a sequence or track name.
		super(tick, delta, 3, data);
	}
}
