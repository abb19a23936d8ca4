package com.dranolix.midiplayertrial;

/**
 * A custom MIDI event.
 */
public class ExtendedBar extends MidiEvent2 {

	/**
	 * Create the event with type 14.
	 */
	public ExtendedBar(int tick, int delta, int channel, int value1, int value2) {
		super(tick, delta, 14, channel,value1,value2);
	}
	

}
