/*
 * MidiEvent2 subclass that fixes the third constructor argument to 10 and passes the other
 * arguments through.
 */
package com.dranolix.midiplayertrial;

public class TenStepSettings extends MidiEvent2 {
	public TenStepSettings(int tick, int delta, int channel, int value1, int value2) {
		super(tick, delta, 10, channel, value1, value2);
	}
}
