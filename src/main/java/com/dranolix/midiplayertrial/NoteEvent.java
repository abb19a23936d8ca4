package com.dranolix.midiplayertrial;

public class NoteEvent extends MidiEvent2 {

	/**
	 * Both constructors pass the fixed values 12 and 0 through to MidiEvent2.
	 */
	public NoteEvent(int tick, int ch, int velocity) {
		super(tick, 12, ch, velocity, 0);
	}

	public NoteEvent(int tick, int channel, int ch, int velocity) {
		super(tick, channel, 12, ch, velocity, 0);
	}

}
