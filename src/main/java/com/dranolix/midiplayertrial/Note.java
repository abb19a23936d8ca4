/*
 * Plain holder of per-note playback settings. Channel, track and program come from the
 * constructor; the other fields start at fixed defaults such as passCount -2 and lastVelocity -1.
 */
package com.dranolix.midiplayertrial;

public class Note {

	boolean solo = false;
	boolean highlight = false;
	int channel;
	int track;
	int program = 0;
	int bank = 0;
	int transpose = 0;
	String label = "";
	int pitchBend = 0;
	int passCount = -2;
	int lastVelocity = -1;
	int divisions = 0;

	public Note(int midiChannel, int midiTrack, int midiProgram) {
		super();
		this.channel = midiChannel;
		this.track = midiTrack;
		this.program = midiProgram;
	}

}
