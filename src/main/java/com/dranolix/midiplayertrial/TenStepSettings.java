package com.dranolix.midiplayertrial;

public class TenStepSettings extends MidiEvent2 {
	public TenStepSettings(int tempo, int timeSig, int duration, int track, int channel) {
		// Passes 10 as the third MidiEvent2 argument; otherwise the same as EightStepSettings.
		super(tempo, timeSig, 10, duration, track, channel);
	}
}
