package com.dranolix.midiplayertrial;

public class EightStepSettings extends MidiEvent2 {
	public EightStepSettings(int tempo, int timeSig, int duration, int track, int channel) {
		// Same as TenStepSettings but passes 8 as the third argument.
		super(tempo, timeSig, 8, duration, track, channel);
	}
}
