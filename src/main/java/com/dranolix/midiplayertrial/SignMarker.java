package com.dranolix.midiplayertrial;

/**
 * A jump destination read from MusicXML: repeat start (type 0), second ending (1), segno (4) and
 * coda (5). Kept in PlayMidi.midiNumberList; the Score finds the target of a Note jump marker
 * among them by tick, type and label.
 */
public class SignMarker {

	int tick;
	int track;
	int type;
	String label = "";
	int divisions = 0;

	public SignMarker(int markerTick, int markerTrack, int markerType) {
		super();
		this.tick = markerTick;
		this.track = markerTrack;
		this.type = markerType;
	}

}
