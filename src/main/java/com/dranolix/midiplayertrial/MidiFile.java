package com.dranolix.midiplayertrial;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class MidiFile
{
	/**
	 * Tag compared with the first four header bytes and written first on output.
	 */
	public static final byte[] headerMagic =
		{(byte)0x4d,
		 (byte)0x54,
		 (byte)0x68,
		 (byte)0x64};
	
	/**
	 * These counters are static, shared by every MidiFile and cleared by resetState.
	 */
	protected static int eventCount = 0;
	protected static int sysexCount = 0;
	protected static int trackFlag = 0;
	protected static int noteTrackCount = 0;
	protected static int metaTrackCount = 0;
	protected static int tempoCount = 0;
	protected static int keyCount = 0;
	protected static boolean writing = false;
	protected static boolean singleTrackFlag = false;
	protected static boolean badHeader = false;
	protected static double tickSeconds;
	// ticks per note over the whole file, set when a file is read or built; Score guesses a note's index with it
	protected static double averageNoteTicks = 480;
	
	protected static ArrayList metaEvents;
	
	private int format;
	
	private static int lastDivision;
	
	private int trackCount;
	protected int division;
	
	protected ArrayList tracks;
	
	public MidiFile() 
	{
		this(480);
	}
	
	public MidiFile(int div)
	{
		this(div, new ArrayList());
	}
	
	public MidiFile(int div, ArrayList tracks)
	{
		// A negative division falls back to 480 and also becomes the static lastDivision.
		division = div < 0 ? 480 : div;
		lastDivision = division;
		this.tracks = tracks != null ? tracks
			: new ArrayList();
		// a MusicXML piece is built here once parsed: its tempos take its division, and Score's
		// guess of a note's index its ticks per note, as a read MIDI file's do
		for (TempoEvent t : TempoEvent.tempoEvents)
			t.refresh();
		setAverageNoteTicks();
		this.trackCount = this.tracks.size();
		// Format 1 when more than one track is given, else 0.
		this.format = (this.trackCount > 1 ? 1 : 0); 
		this.trackFlag = format;
	}
	
	public MidiFile(InputStream fileInput) 
		throws IOException
	{
		// Set default values so that it's clear these have been initialized:
		resetState();
		
		//First, check the 14 byte header:
		BufferedInputStream in = new BufferedInputStream(fileInput);
		// Tag (4 bytes) and chunk length (4 bytes), then format, track count and division as
		// 2-byte unsigned values at offsets 8, 10 and 12.
		byte[] header = new byte[14];
		in.read(header);
		// A bad header leaves trackCount at 0, so no tracks are read.
		if(!parseHeader(header))
			badHeader = true;
		tracks = new ArrayList();
		
		//Now read the track data:
		for(int i = 0; i < trackCount; ++i)
		{
			tracks.add(new Track(in));
			if (trackFlag == 1 && i== 0 && (!singleTrackFlag))
				singleTrackFlag = true;
		}
		setAverageNoteTicks();
		// the note tracks of the file, for the solo-track scroll of landscape
		updateNoteTrackCount();
	}

	// the sparsest note track gives the most ticks per note, so Score's guess of a note's
	// index stays at or below it in the note list, which holds one part's notes
	private void setAverageNoteTicks()
	{
		int noteCount = 0;
		for (int i = 0; i < tracks.size(); i++)
			if (((Track) tracks.get(i)).notes != null
					&& (noteCount == 0 || ((Track) tracks.get(i)).notes.size() < noteCount))
				noteCount = ((Track) tracks.get(i)).notes.size();
		averageNoteTicks = noteCount > 0 ? 1.0 * getMaxLength() / noteCount : division;
	}
	
	protected static void resetState()
	{
		noteTrackCount = 0;
		metaTrackCount = 0;
		eventCount = 0;
		sysexCount = 0;
		trackFlag = 0;
		tempoCount = 0;
		metaEvents = new ArrayList();
		singleTrackFlag = false;
		badHeader = false;
		averageNoteTicks = 480;
	}
	
	private boolean parseHeader(byte[] data)
	{
		boolean result = true;
		if(!ByteUtils.regionEquals(data, headerMagic, 0, 4))
		{
			System.out.println("File identifier not MThd. Exiting");
			result = false;
			format = 0;
			trackCount = 0;
			division = 480;
		}
		
		//Otherwise, read format, track count and division:
		else
		{
			format = ByteUtils.readUnsignedInt(data, 8, 2);
			trackCount = ByteUtils.readUnsignedInt(data, 10, 2);
			division = ByteUtils.readUnsignedInt(data, 12, 2);
			lastDivision = division;
			
			trackFlag = format;
		}
		return result;		
	}
	
	public static int getLastDivision()
	{
		return lastDivision;
	}
	
	public static int getResolution() { return lastDivision; }
	
	public static int getNoteTrackCount() {
		return noteTrackCount; 
	}
	
	public static int getEventCount() {
		return eventCount;
	}
	
	public static int getSysexCount() {
		return sysexCount; 
	}
	
	/* Finds the position, among the tracks holding events, of the track in pn-th place
	 * of all the listed entries of this Midi file
	 */
	protected int findTrackIndex(int pn) {
		int n = -1;
		int passCount = -1;
		int skipCount = -1;
		for (int i = 0; i < tracks.size(); i++) {
			Track t = (Track)tracks.get(i);
			if (t.metaEvents.size() > 0) {
				n++;
				// A track with meta events takes two places
				if (!t.hidden) {
					skipCount++;
					if (++passCount == pn) return n;
					skipCount++;
					if (++passCount == pn) return n;
				}
				else skipCount += 2;
			}
			else if (t.notes != null) {
				n++;
				++skipCount;
				if (!t.hidden)
					if (++passCount == pn) return n;
			}
		}
		return n;
	}
	
	public void writeTo(FileOutputStream out)
		throws IOException
	{
		out.write(headerMagic);
		// Header chunk length 6: three 2-byte fields.
		out.write(ByteUtils.intToBytes(6, 4));
		
		out.write(ByteUtils.intToBytes(format, 2));
		out.write(ByteUtils.intToBytes(trackCount, 2));
		out.write(ByteUtils.intToBytes(division, 2));
		for(Iterator i = tracks.iterator(); i.hasNext();)
			((Track)i.next()).write(out);
		
		out.flush();
		// Closes the stream the caller passed in.
		out.close();
	}
	
	/* Find & return the track at the pn-th place of all the listed entries of this Midi
	 */
	protected Track findTrackByIndex(int pn) {
		int n = -1;
		Track t = null;
		int p = -1;
		for (int i = 0; i < tracks.size(); i++) {
			t = (Track)tracks.get(i);
			if (t.metaEvents.size() > 0) {
				if (t.hidden) {
					n++;
					n++;
					continue;
				}
				n++;
				if (++p == pn) return t;
				n++;
				if (++p == pn) return t;
			}
			else if (t.notes != null) {
				n++;
				if (t.hidden) continue;
				if (++p == pn) return t;
			}
		}
		return t;
	}
	
	public void writeUpdated(FileOutputStream out)
	throws IOException
	{
		// Set before updateTrackCount so deleted tracks are counted too, keeping the header count
		// equal to the tracks written below.
		writing = true;
		try {
		
		// Update the Midi count, numbers change as tracks are deleted 
		updateTrackCount();
		
		// and write from the memory model
		out.write(headerMagic);
		out.write(ByteUtils.intToBytes(6, 4));
		
		out.write(ByteUtils.intToBytes(format, 2));
		out.write(ByteUtils.intToBytes(trackCount, 2));
		out.write(ByteUtils.intToBytes(division, 2));
		
		for(Iterator i = tracks.iterator(); i.hasNext();)
			((Track)i.next()).write(out);
		
		} finally {
			writing = false;
		}
		out.flush();
		out.close();
	}
	
	/* Find & return the n-th listed track in this Midi
	 * 
	 */
	protected Track findTrackByNumber(int n) {
		int p = -1;
		Track t = null;
		for (int i = 0; i < tracks.size(); i++) {
			t = (Track)tracks.get(i);
			if (t.metaEvents.size() > 0) {
				if ((++p == n) || ++p == n) break;
			}
			else if (t.notes != null) 
				if (++p == n) break;
		}
		return t;
	}
	
	/* Computes the time in Seconds per MidiTick
	 * 
	 */
	protected void computeTickSeconds() {

			tickSeconds = (division / 4) / (StaffRow.noteSize * 2);
	}
	
	/* Updates the Midi header track count by counting the track vector
	 * If a Track is marked for Deletion it does not count, except
	 * while writing or when PlayMidi.applyOnClose is set
	 */
	public void updateTrackCount() {
		
		int tc = 0;
		for (int i = 0; i < tracks.size(); i++) {
			if (!((Track)tracks.get(i)).deleted || writing || PlayMidi.applyOnClose) {
				++tc;
			}
		}
		trackCount = tc;
	}
	
	public int countPlayableTracks() {
		int n = 0;
		for (int i = 0; i < tracks.size(); i++) 
			if (((Track)tracks.get(i)).notes != null 
					&& !((Track)tracks.get(i)).deleted
					&& !((Track)tracks.get(i)).hidden)
				++n;
			
		return n;
	}
	
	/* Updates the static counter "metaTrackCount": one for each track with note groups
	 * plus one for each track with an upper staff, the staff slots the score layout fills
	 */
	public void updateMetaTrackCount() {
		int n = 0;
		for (int i = 0; i < tracks.size(); i++) {
			Track t = (Track)tracks.get(i);
			if (t.chordGroups != null) n++;
			if (t.upperGroups.size() > 0) n++;
		}
		metaTrackCount = n;
	}
	
	/* Updates the variable "noteTrackCount"
	 * Counts the same entries as "metaTrackCount", leaving out hidden tracks
	 */
	public void updateNoteTrackCount() {
		
		int n = 0;
		for (int i = 0; i < tracks.size(); i++) {
			Track t = (Track)tracks.get(i);
			if (t.notes != null && !t.hidden) n++;
			if (t.metaEvents.size() > 0 && !t.hidden) n++;
		}
		noteTrackCount = n;
	}

	/**
	 * True when any track has no notes and is not marked ignored.
	 */
	protected boolean hasUnassignedTrack() {
		boolean rv = false;
		for (int i = 0; i < tracks.size(); i++)
			if (((Track)tracks.get(i)).notes == null && !((Track)tracks.get(i)).ignored) {
				rv = true;
				break;
			}
		return rv;
	}
	
	public int getDivision() { return division;}
	
	public int getMaxLength() {
		int maxLength = 0;
		
		for(Iterator it = tracks.iterator(); it.hasNext();)
		{
			int trackLength = ((Track)it.next()).getLength();
			if(trackLength > maxLength)
				maxLength = trackLength;
		}

		return maxLength;
	}
	
	/**
	 * Returns the live list, so changes to it change this file.
	 */
	public ArrayList<Track> getTracks() { return tracks; }	
}
