package com.dranolix.midiplayertrial;

/**
 * A custom MIDI event.
 */
public class Bar extends MidiEvent2 {

	/**
	 * Create the event with type 13.
	 */
	public Bar(int tick, int delta, int channel, int value1) {
		super(tick, delta, 13, channel,value1,0);
	}
	

}
