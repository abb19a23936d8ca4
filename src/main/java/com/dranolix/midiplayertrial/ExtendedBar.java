package com.dranolix.midiplayertrial;

/**
 * A custom MIDI event.
 */
public class ExtendedBar extends MidiEvent2 {

	/**
	 * Create the event with type 14.
	 */
	public ExtendedBar(int tk, int rs, int rh, int rt, int rta) {
		super(tk, rs, 14, rh,rt,rta);
	}
	

}
