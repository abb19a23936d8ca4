/*
 * MidiEvent2 subclass that fixes the third constructor argument to 8.
 */
package com.dranolix.midiplayertrial;

public class EightStepSettings extends MidiEvent2 {
	public EightStepSettings(int tick, int delta, int channel, int key, int velocity) {
		super(tick, delta, 8, channel, key, velocity);
	}
}
