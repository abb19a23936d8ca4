package com.dranolix.midiplayertrial;

/**
 * A custom MIDI event.
 */
public class Bar extends MidiEvent2 {

	/**
	 * Create the event with type 13.
	 */
	public Bar(int tk, int rs, int blkwi, int blkht) {
		super(tk, rs, 13, blkwi,blkht,0);
	}
	

}
