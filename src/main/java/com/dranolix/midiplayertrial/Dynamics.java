/*
 * Holds one dynamics event: its kind, its tick position, its mark text and the playback values
 * tied to them. For kind 2, the constructor turns the mark into a MIDI velocity taken from the
 * comma-separated percentages in PlayMidi.volumeLevels. Other kinds, and marks that match nothing,
 * keep velocity 64.
 */
package com.dranolix.midiplayertrial;

public class Dynamics {

	int ticks;
	int volume = 0;
	boolean accent = false;
	int pan = 0;
	int kind = 0;
	String dynamicMark = "";
	int velocity = 64;
	int offset = 0;
	int repeat = 0;
	boolean muted = false;

	public Dynamics(int kind, int tickPosition, String dynMark) {
		this.kind = kind;

		this.ticks = tickPosition;

		this.dynamicMark = dynMark;

		// The split runs for every kind, so volumeLevels must be non-null. Marks from pppp to ffff
		// read entries 0 to 9, so a matching mark needs ten integer entries.
		String[] tmpVolumeLevels = PlayMidi.volumeLevels.split(",");


		// Dynamic marks map to a percentage of full velocity
		if (this.kind == 2) {
			// Marks starting with sf or fz get 126. None of them equals a listed mark, so the
			// checks below never override it.
			if (this.dynamicMark.startsWith("sf") || this.dynamicMark.startsWith("fz")) {
				this.velocity = 126;
			}

			if (this.dynamicMark.equals("pppp"))
				this.velocity = (int) (127 * Integer.parseInt(tmpVolumeLevels[0]) / 100.0);

			if (this.dynamicMark.equals("ppp"))
				this.velocity = (int) (127 * Integer.parseInt(tmpVolumeLevels[1]) / 100.0);

			if (this.dynamicMark.equals("pp"))
				this.velocity = (int) (127 * Integer.parseInt(tmpVolumeLevels[2]) / 100.0);

			if (this.dynamicMark.equals("p"))
				this.velocity = (int) (127 * Integer.parseInt(tmpVolumeLevels[3]) / 100.0);

			if (this.dynamicMark.equals("mp"))
				this.velocity = (int) (127 * Integer.parseInt(tmpVolumeLevels[4]) / 100.0);

			if (this.dynamicMark.equals("mf"))
				this.velocity = (int) (127 * Integer.parseInt(tmpVolumeLevels[5]) / 100.0);

			if (this.dynamicMark.equals("f"))
				this.velocity = (int) (127 * Integer.parseInt(tmpVolumeLevels[6]) / 100.0);

			if (this.dynamicMark.equals("ff"))
				this.velocity = (int) (127 * Integer.parseInt(tmpVolumeLevels[7]) / 100.0);

			if (this.dynamicMark.equals("fff"))
				this.velocity = (int) (127 * Integer.parseInt(tmpVolumeLevels[8]) / 100.0);

			if (this.dynamicMark.equals("ffff"))
				this.velocity = (int) (127 * Integer.parseInt(tmpVolumeLevels[9]) / 100.0);
		}
	}
}
