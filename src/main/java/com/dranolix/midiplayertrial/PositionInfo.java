/*
 * Holds a start and end set by the constructor, an index starting at zero, and two flags starting
 * false.
 */
package com.dranolix.midiplayertrial;

public class PositionInfo {
	int end = 0;
	boolean flagged = false;
	boolean locked = false;
	int index = 0;
	int start;

	public PositionInfo(int s, int e) {
		this.start = s;
		this.end = e;
	}
}
