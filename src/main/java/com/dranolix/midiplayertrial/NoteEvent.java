/*
 * MidiEvent2 subtype that passes a fixed 12 and a trailing 0 together with the tick, channel and
 * program. The four-argument form also passes a delta.
 */
package com.dranolix.midiplayertrial;

public class NoteEvent extends MidiEvent2 {

	public NoteEvent(int tick, int channel, int program) {
		super(tick, 12, channel, program, 0);
	}

	public NoteEvent(int tick, int delta, int channel, int program) {
		super(tick, delta, 12, channel, program, 0);
	}

}
