package com.dranolix.midiplayertrial;

/**
 * A slur mark on a note: the slur number, its kind (1 start, 2 continue, 3 stop, 0 other) and
 * the placement attribute (null when absent).
 */
public class Articulation {
	int number;
	int kind;
	String placement;

	public Articulation(int number, int kind, String placement) {
		this.number = number;
		this.kind = kind;
		this.placement = placement;
	}
}
