package com.dranolix.midiplayertrial;

/**
 * A MusicXML wedge starting at start: type 1 crescendo, 2 diminuendo, 3 stop; spread is its
 * opening and placement its side of the staff. flagged marks it as already laid out.
 */
public class Hairpin {
	int start;
	int type;
	int spread = 0;
	int placement = 0;
	boolean flagged = false;

	public Hairpin(int start, int type) {
		this.start = start;
		this.type = type;
	}
}
