package com.dranolix.midiplayertrial;

/**
 * A MusicXML barline at tick: its side (location 1 left, 2 right), bar style, repeat (type 1
 * forward, 2 backward) and ending codes (1 start, 2 stop, 3 other). The score keeps them in
 * Track.barlines, which Track.markers also names. x is the drawn position, set while a page is
 * drawn; removed skips the barline in the score lookups.
 */
public class Marker {
	int tick;
	int location;
	int position;
	int type = 0;
	int x = 0;
	String barStyle = "";
	boolean hasRepeat = false;
	boolean removed = false;
	int repeatType = 0;
	int firstEnding = 0;
	int secondEnding = 0;

	public Marker(int tick, int location) {
		this.tick = tick;
		this.location = location;
		this.position = tick;
	}
}
