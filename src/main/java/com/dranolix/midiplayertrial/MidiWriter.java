/*
 * Writes a MIDI file: a standard MThd header chunk followed by each track's own output. The
 * constructors fix the division and format, and updateTrackCount can change the track count
 * written in the header. Calling write closes the stream, so it is the last use of that stream.
 */
package com.dranolix.midiplayertrial;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MidiWriter {

	public static final byte[] header = new byte[] { 'M', 'T', 'h', 'd' };

	protected int division;
	protected ArrayList tracks;
	private int trackCount;
	private int format;

	public MidiWriter() {
		this(480);
	}

	public MidiWriter(int division) {
		this(division, new ArrayList());
	}

	public MidiWriter(int division, ArrayList tracks) {
		// A negative division falls back to 480, and zero is kept as given. A null track list is
		// replaced by an empty one.
		this.division = division < 0 ? 480 : division;
		this.tracks = tracks != null ? tracks : new ArrayList();
		this.trackCount = this.tracks.size();
		// Format 1 is used when there is more than one track, otherwise format 0. It is set only
		// here and not recalculated afterwards.
		this.format = trackCount > 1 ? 1 : 0;
	}

	/**
	 * Replaces the header count with the number of tracks whose mute flag is false.
	 */
	public void updateTrackCount() {

		int count = 0;
		for (int i = 0; i < tracks.size(); i++)
			if (!((Track) tracks.get(i)).mute)
				count++;

		this.trackCount = count;
	}

	public void write(FileOutputStream out) throws IOException {

		// Header chunk: the four tag bytes, length 6, then format, track count and division in two
		// bytes each.
		out.write(header);
		out.write(ByteUtils.intToBytes(6, 4));
		out.write(ByteUtils.intToBytes(format, 2));
		out.write(ByteUtils.intToBytes(trackCount, 2));
		out.write(ByteUtils.intToBytes(division, 2));

		for (Object o : tracks) {
			Track track = (Track) o;

			track.write(out);
		}
		out.flush();
		// Closes the caller's stream after flushing.
		out.close();
	}

	public int getDivision() {
		return division;
	}

	public ArrayList getTracks() {
		return tracks;
	}

}
