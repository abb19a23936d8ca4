/*
 * Builds staff-layout data for one MIDI note: it snaps the start tick onto a column grid, and from
 * the pitch and the key signature in force it picks a letter index, an accidental marker and two
 * vertical offsets. Later calls give the note a duration code from the tick gap to a later time.
 * While PlayMidi.hasChanged is false, each long-form construction also updates shared static
 * state: the pitch range, a list of every note, and Note2 groups of consecutive notes on the same
 * column. That state accumulates across constructions until resetNotes or resetAll clears it.
 * updateKeyPosition repeats the layout for a transposed pitch.
 */
package com.dranolix.midiplayertrial;

import java.util.ArrayList;

/**
 * Instance fields carry one note's layout and duration results; the static fields are shared by
 * every note built in one pass.
 */
public class PianoNote extends MidiEvent2 {
		
	/**
	 * Most recently built note, set at the end of every long-form construction whether or not
	 * hasChanged is set; the grouping step compares the new note's column with this one.
	 */
	protected static PianoNote lastNote = null;	
	protected static int keyCount = 55;
	/**
	 * Every note built while hasChanged is false, in construction order; replaced by an empty list
	 * on reset.
	 */
	protected static ArrayList allNotes = new ArrayList();
	/**
	 * Receives only the first note of each new column group, so it grows in step with groups.
	 */
	protected static ArrayList trackNotes = new ArrayList();
	/**
	 * One Note2 per run of consecutively built notes that share a columnX value.
	 */
	protected static ArrayList groups = new ArrayList();
	/**
	 * Starts above any MIDI note number and maxNoteValue starts at 0, so the first registered note
	 * sets both; only resetAll restores these two.
	 */
	protected static int minNoteValue = 200;
	protected static int maxNoteValue = 0;
	/**
	 * Group currently being filled; null before the first note and after a reset, which makes the
	 * next note open a new group.
	 */
	protected static Note2 currentGroup = null;
	/**
	 * Consulted only when the key value is 0, to spell black keys: 0 takes each pitch class's
	 * default spelling, 1 forces sharps, 2 forces flats; any other value matches no branch and
	 * leaves the offsets as they were.
	 */
	protected static int accidentalState = 0;
	protected int startOffset;
	/**
	 * Tick gaps recorded by computeNoteLength, left side unconditionally and right side only when
	 * the gap is in range.
	 */
	protected int leftPosition;
	protected int rightPosition;
	protected double leftScale;
	protected double ratio;
	protected double rightScale;
	
	int sustainFlag;
	int keyShift = 0;
	int octaveShift = 0;
	int velocity = 0;
	boolean isFirst = false;
	boolean isLast = false;
	boolean tied = false;
	boolean hasLyric = false;
	boolean isRest = false;
	int voice = 0;
	int track2 = 0;
	int channel4 = 0;
	ArrayList linkedNotes = new ArrayList();
	ArrayList pendingNotes = new ArrayList();
	boolean dotted = false;
	int stemDirection = 0;
	boolean inChord = false;
	int stemLength = 0;
	int accidental = 0;
	int articulation = 0;
	int dynamic = 0;
	int pitchBend = 0;
	int beamCount = 0;
	
	/**
	 * The layout switches assign 1 for a sharp and -1 for a flat, and 0 when the key's sharp or
	 * flat count already spells the pitch. A white-key pitch class gets -2 once that count reaches
	 * the threshold tested in its case, for example F with one sharp or B with one flat.
	 */
	protected int keyOffset = 0; // offset used to draw sharps and flats
	/**
	 * Stays 0 until a length method runs; it then holds a band code: 1 to 8 for the central bands
	 * and 10 to 60 for the bands between them.
	 */
	protected int lengthCode = 0;
	/**
	 * Horizontal position in ticks: either the raw time or the start tick snapped to an eighth of
	 * the division.
	 */
	protected int columnX = 0;
	/**
	 * Letter index assigned by the switches: A=1, B=2, C=3, D=4, E=5, F=6, G=7; a black key takes
	 * the index of the letter it is spelled with.
	 */
	protected int headOffset;
	/**
	 * Set, where the octave chain assigns it, to 7*(octave-4) + step - 3, where step counts up
	 * from C=0 to B=6; for example E with data1 64 gives 7+2-3 = 6.
	 */
	protected int upperOffset;
	/**
	 * Where both offsets are set, this one is always 14 above upperOffset, for example 20 against
	 * 6 for data1 64.
	 */
	protected int lowerOffset;
	
	/**
	 * Short form: it does no column snapping, no key lookup and no group registration, so every
	 * layout field keeps its default and lastNote is not touched.
	 */
	public PianoNote(int tick, int channel, int note, int velocity) {
		super(tick, 9, channel, note, velocity);
	}
	
	/**
	 * Long form: it snaps the column, derives the staff layout from the key signature at the given
	 * time, and then registers the note in the shared lists and groups.
	 */
	public PianoNote(int time, int delta, int channel, int note, int velocity)
	{	
		// A fixed 9 is passed ahead of the channel; tick and data1, used below, come from the
		// superclass after this call.
		super(time, delta, 9, channel, note, velocity);
		
		// With hasChanged set, the raw time is used as the column, and the layout switch and
		// registration below are both skipped.
		if (PlayMidi.hasChanged == true)
			columnX = time;
		else
			columnX = (((int)Math.round((tick * 1.0d)/(MidiFile.getLastDivision() / 8))) * (MidiFile.getLastDivision() / 8));
				
		// parseStatus is called twice for the same time; when it returns null the key counts as 0,
		// meaning no sharps and no flats.
		int key2 = 0;
		if (KeySignatureEvent.parseStatus(time) != null)
			key2 = KeySignatureEvent.parseStatus(time).getKey();
		
		int flats2, sharps2;
		
		// Splits the signed key value into two non-negative counts, so key2 = -3 gives flats2 = 3
		// and sharps2 = 0.
		if (key2 < 0)
			flats2 = -key2;
		else
			flats2 = 0;
		
		if (key2 > 0)
			sharps2 = key2;
		else
			sharps2 = 0;
		
		// The layout is computed only in the snapped mode; with hasChanged set, keyOffset and the
		// other offsets keep their defaults.
		if (PlayMidi.hasChanged == false)
		{
		// data1 60 gives octave 5 and pitch class 0; data1 61 gives octave 5 and class 1.
		int octave = data1 / 12;
		int scaleCount = data1 % 12;
		// White-key cases set one layout and may switch keyOffset to -2. Black-key cases pick a
		// spelling first: a sharp spelled by the key, then a flat spelled by the key, then the
		// default for key 0 and state 0, then a forced flat, then a forced sharp.
		switch (scaleCount)
		{
		// Pitch class 0 uses step 0, so octave 4 gives -3 and octave 8 gives 25.
		case 0:
			keyOffset = 0;
			
			if (sharps2 >= 2)
				keyOffset = -2;	
				 
			headOffset = 3;
			// The chain sets upperOffset for octaves 4 to 8 and lowerOffset for octaves 3 to 6; an
			// octave that sets only one leaves the other at its earlier value, which is 0 on a new
			// note.
			if (octave == 8)
				upperOffset = 25;
			else if (octave == 7)
				upperOffset = 18;
			else if (octave == 6) {
				upperOffset = 11;
				lowerOffset = 25;
			} else if (octave == 5) {
				upperOffset = 4;
				lowerOffset = 18;
			} else if (octave == 4) {
				upperOffset = -3;
				lowerOffset = 11;
			} else if (octave == 3) {
				lowerOffset = 4;				
			} 
			else { 
				// Octaves outside the chain (0 to 2, and 9 and above) set upperOffset to -1 and
				// leave lowerOffset unchanged.
				upperOffset = -1; // undefined
			}
			break;
			
		case 1: // C#
			// Two or more sharps spell this class on the C letter with no extra marker, for
			// example key2 3 with data1 61 gives headOffset 3, upper 4 and lower 18.
			if (sharps2 >= 2) {
				headOffset = 3; 
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 25;
				else if (octave == 7)
					upperOffset = 18;
				else if (octave == 6) {
					upperOffset = 11;
					lowerOffset = 25;
				} else if (octave == 5) {
					upperOffset = 4;
					lowerOffset = 18;
				} else if (octave == 4) {
					upperOffset = -3;
					lowerOffset = 11;
				} else if (octave == 3) {
					lowerOffset = 4;				
				} 
				else {
					upperOffset = -1; // undefined
				}
			}
			
			else if (flats2 >= 4) {
				headOffset = 4;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 26;
				else if (octave == 7)
					upperOffset = 19;
				else if (octave == 6) {
					upperOffset = 12;
					lowerOffset = 26;
				} else if (octave == 5) {
					upperOffset = 5;
					lowerOffset = 19;
				} else if (octave == 4) {
					upperOffset = -2;
					lowerOffset = 12;
				} else if (octave == 3) {
					lowerOffset = 5;				
				} 
				else {
					upperOffset = -1; 
				}
			}
			
			else if (key2 == 0 && accidentalState == 0) 
			{
				headOffset = 3;
				keyOffset = 1;
				if (octave == 8)
					upperOffset = 25;
				else if (octave == 7)
					upperOffset = 18;
				else if (octave == 6) {
					upperOffset = 11;
					lowerOffset = 25;
				} else if (octave == 5) {
					upperOffset = 4;
					lowerOffset = 18;
				} else if (octave == 4) {
					upperOffset = -3;
					lowerOffset = 11;
				} else if (octave == 3) {
					lowerOffset = 4;				
				} 
				else { 
					upperOffset = -1;
				}
				
			} 
			
			else if (key2 < 0 || (key2 == 0 && accidentalState == 2)) 
			{
				 // use flat
				keyOffset = -1;
				headOffset = 4;
				if (octave == 8)
					upperOffset = 26;
				else if (octave == 7)
					upperOffset = 19;
				else if (octave == 6) {
					upperOffset = 12;
					lowerOffset = 26;
				} else if (octave == 5) {
					upperOffset = 5;
					lowerOffset = 19;
				} else if (octave == 4) {
					upperOffset = -2;
					lowerOffset = 12;
				} else if (octave == 3) {
					lowerOffset = 5;				
				} 
				else { 
					upperOffset = -1;
				}	
			}
			else if (key2 > 0 || (key2 == 0 && accidentalState == 1))
			{
				// use sharp
				headOffset = 3;
				keyOffset = 1;
				if (octave == 8)
					upperOffset = 25;
				else if (octave == 7)
					upperOffset = 18;
				else if (octave == 6) {
					upperOffset = 11;
					lowerOffset = 25;
				} else if (octave == 5) {
					upperOffset = 4;
					lowerOffset = 18;
				} else if (octave == 4) {
					upperOffset = -3;
					lowerOffset = 11;
				} else if (octave == 3) {
					lowerOffset = 4;				
				} 
				else {
					upperOffset = -1;
				}
			}
			break;
			
		case 2: //D
			keyOffset = 0;
			
			// Pitch class 2 gets -2 once there are at least four sharps or at least four flats.
			if (sharps2 >= 4 || flats2 >= 4)
				keyOffset = -2;
			
			headOffset = 4;
			if (octave == 8)
				upperOffset = 26;
			else if (octave == 7)
				upperOffset = 19;
			else if (octave == 6) {
				upperOffset = 12;
				lowerOffset = 26;
			} else if (octave == 5) {
				upperOffset = 5;
				lowerOffset = 19;
			} else if (octave == 4) {
				upperOffset = -2;
				lowerOffset = 12;
			} else if (octave == 3) {
				lowerOffset = 5;				
			} 
			else {
				upperOffset = -1; // undefined				
			}
			break;
			
		case 3: //D#
				// Four or more sharps spell pitch class 3 on the D letter with the D offsets.
				if (sharps2 >= 4)
				{
					headOffset = 4;
					keyOffset = 0;
					if (octave == 8)
						upperOffset = 26;
					else if (octave == 7)
						upperOffset = 19;
					else if (octave == 6) {
						upperOffset = 12;
						lowerOffset = 26;
					} else if (octave == 5) {
						upperOffset = 5;
						lowerOffset = 19;
					} else if (octave == 4) {
						upperOffset = -2;
						lowerOffset = 12;
					} else if (octave == 3) {
						lowerOffset = 5;				
					} 
					else {
						upperOffset = -1; // undefined
					}
				}
				
				else if (flats2 >= 2)
				{
					headOffset = 5;
					keyOffset = 0;
					if (octave == 8)
						upperOffset = 27;
					else if (octave == 7)
						upperOffset = 20;
					else if (octave == 6) {
						upperOffset = 13;
					} else if (octave == 5) {
						upperOffset = 6;
						lowerOffset = 20;
					} else if (octave == 4) {
						upperOffset = -1;
						lowerOffset = 13;
					} else if (octave == 3) {
						upperOffset = -8;
						lowerOffset = 6;	
					} 
					else { 
						upperOffset = -1;
					}
				}
				
				else if (key2 == 0 && accidentalState == 0) 
				{
					headOffset = 5;
					keyOffset = -1;
					if (octave == 8)
						upperOffset = 27;
					else if (octave == 7)
						upperOffset = 20;
					else if (octave == 6) {
						upperOffset = 13;
					} else if (octave == 5) {
						upperOffset = 6;
						lowerOffset = 20;
					} else if (octave == 4) {
						upperOffset = -1;
						lowerOffset = 13;
					} else if (octave == 3) {
						upperOffset = -8;
						lowerOffset = 6;	
					} 
					else { 
						upperOffset = -1;
					}
				}
				
				else if (key2 < 0 || (key2 == 0 && accidentalState == 2)) 
				{
					 // use flat
					headOffset = 5;
					keyOffset = -1;
					if (octave == 8)
						upperOffset = 27;
					else if (octave == 7)
						upperOffset = 20;
					else if (octave == 6) {
						upperOffset = 13;
					} else if (octave == 5) {
						upperOffset = 6;
						lowerOffset = 20;
					} else if (octave == 4) {
						upperOffset = -1;
						lowerOffset = 13;
					} else if (octave == 3) {
						upperOffset = -8;
						lowerOffset = 6;	
					} 
					else { 
						upperOffset = -1;
					}	
				}
				else if (key2 > 0 || (key2 == 0 && accidentalState == 1))
				{
					// use sharp
					headOffset = 4;
					keyOffset = 1;	
					if (octave == 8)
						upperOffset = 26;
					else if (octave == 7)
						upperOffset = 19;
					else if (octave == 6) {
						upperOffset = 12;
						lowerOffset = 26;
					} else if (octave == 5) {
						upperOffset = 5;
						lowerOffset = 19;
					} else if (octave == 4) {
						upperOffset = -2;
						lowerOffset = 12;
					} else if (octave == 3) {
						lowerOffset = 5;				
					} 
					else {
						upperOffset = -1; // undefined
					}
				}	
				break;
				
		case 4: //E
			keyOffset = 0;
			
			// Pitch class 4 gets -2 once there are two or more flats.
			if (flats2 >= 2) 
				keyOffset = -2;
			
			headOffset = 5;
			if (octave == 8)
				upperOffset = 27;
			else if (octave == 7)
				upperOffset = 20;
			else if (octave == 6) {
				upperOffset = 13;
			} else if (octave == 5) {
				upperOffset = 6;
				lowerOffset = 20;
			} else if (octave == 4) {
				upperOffset = -1;
				lowerOffset = 13;
			} else if (octave == 3) {
				upperOffset = -8;
				lowerOffset = 6;	
			}  
			else { // undefined
				upperOffset = -1; 
			}				
			break;
			
		case 5: //F
			keyOffset = 0;
			// A single sharp is enough to give pitch class 5 a keyOffset of -2.
			if (sharps2 >= 1)
				keyOffset = -2;
			
			headOffset = 6;
			if (octave == 8)
				upperOffset = 28;
			else if (octave == 7)
				upperOffset = 21;
			else if (octave == 6) {
				upperOffset = 14;
			} else if (octave == 5) {
				upperOffset = 7;
				lowerOffset = 21;
			} else if (octave == 4) {
				upperOffset = 0;
				lowerOffset = 14;
			} else if (octave == 3) {
				lowerOffset = 7;
			} else if (octave == 2) {
				lowerOffset = 0;
			} 
			else {
				upperOffset = -1; // undefined
			}
			break;
			
		case 6: //F#
			// Any sharp key spells pitch class 6 on the F letter with no extra marker.
			if (sharps2 >= 1)
			{
				headOffset = 6;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 28;
				else if (octave == 7)
					upperOffset = 21;
				else if (octave == 6) {
					upperOffset = 14;
				} else if (octave == 5) {
					upperOffset = 7;
					lowerOffset = 21;
				} else if (octave == 4) {
					upperOffset = 0;
					lowerOffset = 14;
				} else if (octave == 3) {
					lowerOffset = 7;
				} else if (octave == 2) {
					lowerOffset = 0;
				} 
				else {
					upperOffset = -1; // undefined
				}
			}
			else if (flats2 >= 5) {
				headOffset = 7;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 29;
				else if (octave == 7)
					upperOffset = 22;
				else if (octave == 6) {
					upperOffset = 15;
				} else if (octave == 5) {
					upperOffset = 8;
					lowerOffset = 22;
				} else if (octave == 4) {
					upperOffset = 1;
					lowerOffset = 15;
				} else if (octave == 3) {
					lowerOffset = 8;				
				} else if (octave == 2) {
					lowerOffset = 1;				
				}
				else { 
					upperOffset = -1; // undefined
				}
			}
			else if (key2 == 0 && accidentalState == 0) 
			{
				headOffset = 6;
				keyOffset = 1;
				if (octave == 8)
					upperOffset = 28;
				else if (octave == 7)
					upperOffset = 21;
				else if (octave == 6) {
					upperOffset = 14;
				} else if (octave == 5) {
					upperOffset = 7;
					lowerOffset = 21;
				} else if (octave == 4) {
					upperOffset = 0;
					lowerOffset = 14;
				} else if (octave == 3) {
					lowerOffset = 7;
				} else if (octave == 2) {
					lowerOffset = 0;
				} 
				else { 
					upperOffset = -1;
				}
			} 
			
			else if (key2 < 0 || (key2 == 0 && accidentalState == 2)) 
			{
				 // use flat
				keyOffset = -1;
				headOffset = 7;
				if (octave == 8)
					upperOffset = 29;
				else if (octave == 7)
					upperOffset = 22;
				else if (octave == 6) {
					upperOffset = 15;
				} else if (octave == 5) {
					upperOffset = 8;
					lowerOffset = 22;
				} else if (octave == 4) {
					upperOffset = 1;
					lowerOffset = 15;
				} else if (octave == 3) {
					// Only the flat spelling sets upperOffset in octave 3 (-6); the sharp
					// spellings of this class leave it unchanged there.
					upperOffset = -6;
					lowerOffset = 8;				
				} else if (octave == 2) {
					lowerOffset = 1;				
				}
				else { 
					upperOffset = -1;
				}	
			}
			else if (key2 > 0 || (key2 == 0 && accidentalState == 1))
			{
				// use sharp
				headOffset = 6;
				keyOffset = 1;	
				if (octave == 8)
					upperOffset = 28;
				else if (octave == 7)
					upperOffset = 21;
				else if (octave == 6) {
					upperOffset = 14;
				} else if (octave == 5) {
					upperOffset = 7;
					lowerOffset = 21;
				} else if (octave == 4) {
					upperOffset = 0;
					lowerOffset = 14;
				} else if (octave == 3) {
					lowerOffset = 7;
				} else if (octave == 2) {
					lowerOffset = 0;
				} 
				else { 
					upperOffset = -1;
				}	
			}		
			break;
			
		case 7: //G
			keyOffset = 0;
			
			// Pitch class 7 gets -2 with three or more sharps, or with five or more flats.
			if (sharps2 >= 3 || flats2 >= 5) 
				keyOffset = -2;
			
			headOffset = 7;
			if (octave == 8)
				upperOffset = 29;
			else if (octave == 7)
				upperOffset = 22;
			else if (octave == 6) {
				upperOffset = 15;
			} else if (octave == 5) {
				upperOffset = 8;
				lowerOffset = 22;
			} else if (octave == 4) {
				upperOffset = 1;
				lowerOffset = 15;
			} else if (octave == 3) {
				upperOffset = -6;
				lowerOffset = 8;				
			} else if (octave == 2) {
				lowerOffset = 1;				
			}
			else { 
				upperOffset = -1;
			}
			break;
			
		case 8: //G#
			// Three or more sharps spell pitch class 8 on the G letter; three or more flats spell
			// it on the A letter, whose step puts upper at 2 in octave 4.
			if (sharps2 >= 3)
			{
				headOffset = 7;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 29;
				else if (octave == 7)
					upperOffset = 22;
				else if (octave == 6) {
					upperOffset = 15;
				} else if (octave == 5) {
					upperOffset = 8;
					lowerOffset = 22;
				} else if (octave == 4) {
					upperOffset = 1;
					lowerOffset = 15;
				} else if (octave == 3) {
					upperOffset = -6;
					lowerOffset = 8;				
				} else if (octave == 2) {
					lowerOffset = 1;				
				}
				else { 
					upperOffset = -1;
				}
				}
			else if (flats2 >= 3)
				{
					headOffset = 1;
					keyOffset = 0;
					if (octave == 8)
						upperOffset = 30;
					else if (octave == 7)
						upperOffset = 23;
					else if (octave == 6) {
						upperOffset = 16;
					} else if (octave == 5) {
						upperOffset = 9;
						lowerOffset = 23;
					} else if (octave == 4) {
						upperOffset = 2;
						lowerOffset = 16;
					} else if (octave == 3) {
						lowerOffset = 9;				
					} else if (octave == 2) {
						lowerOffset = 2;				
					}
					else {
						upperOffset = -1;
					}
			}
			else if (key2 == 0 && accidentalState == 0) 
				{
					headOffset = 7;
					keyOffset = 1;
					if (octave == 8)
						upperOffset = 29;
					else if (octave == 7)
						upperOffset = 22;
					else if (octave == 6) {
						upperOffset = 15;
					} else if (octave == 5) {
						upperOffset = 8;
						lowerOffset = 22;
					} else if (octave == 4) {
						upperOffset = 1;
						lowerOffset = 15;
					} else if (octave == 3) {
						upperOffset = -6;
						lowerOffset = 8;				
					} else if (octave == 2) {
						lowerOffset = 1;				
					}
					else {
						upperOffset = -1;
					}
				}
				
				else if (key2 > 0 || (key2 == 0 && accidentalState == 1))  
				{
					// use sharp
					headOffset = 7;
					keyOffset = 1;
					if (octave == 8)
						upperOffset = 29;
					else if (octave == 7)
						upperOffset = 22;
					else if (octave == 6) {
						upperOffset = 15;
					} else if (octave == 5) {
						upperOffset = 8;
						lowerOffset = 22;
					} else if (octave == 4) {
						upperOffset = 1;
						lowerOffset = 15;
					} else if (octave == 3) {
						upperOffset = -6;
						lowerOffset = 8;				
					} else if (octave == 2) {
						lowerOffset = 1;				
					}
					else {
						upperOffset = -1;
					}	
				}
				else if (key2 < 0 || (key2 == 0 && accidentalState == 2))
				{
					// use flat
					headOffset = 1;
					keyOffset = -1;
					if (octave == 8)
						upperOffset = 30;
					else if (octave == 7)
						upperOffset = 23;
					else if (octave == 6) {
						upperOffset = 16;
					} else if (octave == 5) {
						upperOffset = 9;
						lowerOffset = 23;
					} else if (octave == 4) {
						upperOffset = 2;
						lowerOffset = 16;
					} else if (octave == 3) {
						lowerOffset = 9;				
					} else if (octave == 2) {
						lowerOffset = 2;				
					}
					else {
						upperOffset = -1;
						
					}
				}
			break;
			
		case 9: //A
				keyOffset = 0;

				// Pitch class 9 gets -2 with five or more sharps, or with three or more flats.
				if (sharps2 >= 5 || flats2 >= 3) 
					keyOffset = -2;
				
				headOffset = 1;
				if (octave == 8)
					upperOffset = 30;
				else if (octave == 7)
					upperOffset = 23;
				else if (octave == 6) {
					upperOffset = 16;
				} else if (octave == 5) {
					upperOffset = 9;			
					lowerOffset = 23;
				} else if (octave == 4) {
					upperOffset = 2;
					lowerOffset = 16;
				} else if (octave == 3) {
					lowerOffset = 9;
				} else if (octave == 2) {
					lowerOffset = 2;
				} 
				else {
					upperOffset = -1; 
				}
				break;
				
		case 10: //A#
			// Five or more sharps spell pitch class 10 on the A letter; any flat key spells it on
			// the B letter with keyOffset 0.
			if (sharps2 >= 5)
			{
				headOffset = 1;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 30;
				else if (octave == 7)
					upperOffset = 23;
				else if (octave == 6) {
					upperOffset = 16;
				} else if (octave == 5) {
					upperOffset = 9;			
					lowerOffset = 23;
				} else if (octave == 4) {
					upperOffset = 2;
					lowerOffset = 16;
				} else if (octave == 3) {
					lowerOffset = 9;
				} else if (octave == 2) {
					lowerOffset = 2;
				} 
				else {
					upperOffset = -1; 
				}
			}
			else if (flats2 >= 1)
			{
				headOffset = 2;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 31;
				else if (octave == 7)
					upperOffset = 24;
				else if (octave == 6) {
					upperOffset = 17;
				} else if (octave == 5) {
					upperOffset = 10;			
					lowerOffset = 24;
				} else if (octave == 4) {
					upperOffset = 3;
					lowerOffset = 17;
				} else if (octave == 3) {
					lowerOffset = 10;
				} else if (octave == 2) {
					lowerOffset = 3;
				} 
				else {
					upperOffset = -1; 
				}
			}	
			else if (key2 == 0 && accidentalState == 0) 
			{
				headOffset = 2;
				keyOffset = -1;
				if (octave == 8)
					upperOffset = 31;
				else if (octave == 7)
					upperOffset = 24;
				else if (octave == 6) {
					upperOffset = 17;
				} else if (octave == 5) {
					upperOffset = 10;			
					lowerOffset = 24;
				} else if (octave == 4) {
					upperOffset = 3;
					lowerOffset = 17;
				} else if (octave == 3) {
					lowerOffset = 10;
				} else if (octave == 2) {
					lowerOffset = 3;
				} 
				else {
					upperOffset = -1; 
				}
			}
			
			else if (key2 > 0 || (key2 == 0 && accidentalState == 1)) 
			{
				// use sharp
				headOffset = 1;
				keyOffset = 1;	
				if (octave == 8)
					upperOffset = 30;
				else if (octave == 7)
					upperOffset = 23;
				else if (octave == 6) {
					upperOffset = 16;
				} else if (octave == 5) {
					upperOffset = 9;			
					lowerOffset = 23;
				} else if (octave == 4) {
					upperOffset = 2;
					lowerOffset = 16;
				} else if (octave == 3) {
					lowerOffset = 9;
				} else if (octave == 2) {
					lowerOffset = 2;
				} 
				else {
					upperOffset = -1;
					
				}	
			}
			else if (key2 < 0 || (key2 == 0 && accidentalState == 2))
			{
				// use flat
				headOffset = 2;
				keyOffset = -1;
				if (octave == 8)
					upperOffset = 31;
				else if (octave == 7)
					upperOffset = 24;
				else if (octave == 6) {
					upperOffset = 17;
				} else if (octave == 5) {
					upperOffset = 10;			
					lowerOffset = 24;
				} else if (octave == 4) {
					upperOffset = 3;
					lowerOffset = 17;
				} else if (octave == 3) {
					lowerOffset = 10;
				} else if (octave == 2) {
					lowerOffset = 3;
				} 
				else {
					upperOffset = -1;
				}	
			}
			break;
			
		case 11: // B
			keyOffset = 0;
			// A single flat is enough to give pitch class 11 a keyOffset of -2.
			if (flats2 >= 1)
				keyOffset = -2;

			headOffset = 2;
			if (octave == 8)
				upperOffset = 31;
			else if (octave == 7)
				upperOffset = 24;
			else if (octave == 6) {
				upperOffset = 17;
			} else if (octave == 5) {
				upperOffset = 10;
				lowerOffset = 24;
			} else if (octave == 4) {
				upperOffset = 3;
				lowerOffset = 17;
			} else if (octave == 3) {
				lowerOffset = 10;
			} else if (octave == 2) {
				lowerOffset = 3;
			} 
			else {
				upperOffset = -1;
			}
			break;
			
		// Reached only when data1 % 12 is negative, that is for a negative data1; in that case no
		// layout field changes.
		default:
			break;
		}
		}


		// Registration uses the constructor's note argument rather than data1 for the pitch range.
		if (PlayMidi.hasChanged == false)
		{
			if (note > maxNoteValue) // determine the highest / lowest notes from Midi
				maxNoteValue = note;
			
			if (note < minNoteValue)
				minNoteValue = note;
			
				// The null checks only matter if a list field has been set to null; the reset
				// methods always install fresh lists.
				if (allNotes != null)
					allNotes.add(this);
			
				if (trackNotes != null) {
					// First note after a reset: it opens a group on its own column and is recorded
					// as that group's first note in trackNotes.
					if (lastNote == null || currentGroup == null) { // first time
						trackNotes.add(this);
						currentGroup = new Note2(columnX);
						currentGroup.notes.add(this);
						groups.add(currentGroup);
					} else {
						// Only the immediately previous note is compared, so notes on one column
						// share a group only when they are built back to back; a column seen again
						// later opens a new group.
						if (columnX != lastNote.columnX) {
							// findExtremes runs on a group only when a note on a different column
							// closes it, so the group still in currentGroup has not had it called.
							currentGroup.findExtremes();
							
							currentGroup = new Note2(columnX);
							currentGroup.notes.add(this);
							groups.add(currentGroup);
							trackNotes.add(this);
						} else {
							// A note on the same column joins the open group without being added
							// to trackNotes.
							currentGroup.notes.add(this);
						}					
					}
				}
		}
		// Runs in both modes, so a note built with hasChanged set still becomes the comparison
		// point for the next note.
		lastNote = this;
	}
	
	/**
	 * Clears the note lists and grouping state but keeps minNoteValue and maxNoteValue.
	 */
	public static void resetNotes() {
		lastNote = null;	
		currentGroup = null;
		allNotes = new ArrayList();
		trackNotes = new ArrayList();
		groups = new ArrayList();
	}
	
	/**
	 * Does a full reset: the lists, grouping state and pitch range all return to their starting
	 * values.
	 */
	public static void resetAll() {
		resetNotes();
		minNoteValue = 200;
		maxNoteValue = 0;
	}
	
	/**
	 * prevTime is a later tick, and the gap from this note's tick decides both the side position
	 * and, when allowed, the band code. A right-side call overwrites lengthCode. A left-side call
	 * sets it only while it is still 0 or below.
	 */
	public void computeNoteLength(int prevTime, boolean isRight) {
		// A prevTime before this note's tick makes the gap negative; a negative gap falls into the
		// smallest band, code 7.
		int X1 = prevTime - tick;
	
		int noteUnit = MidiFile.getLastDivision();
		
		// A right gap must be positive and at most one division; otherwise the method returns and
		// changes nothing, for example a gap of 600 with a division of 480.
		if (isRight == true) {
			if (X1 <= noteUnit && X1 > 0)
				rightPosition = X1;
			else
				return;
		} else {
			// The left gap is always stored, even when lengthCode is kept.
			leftPosition = X1;
		}
		
		if (isRight == true || lengthCode <= 0) {
			// The bands cover every integer gap from the top down. With a division of 480, a gap
			// of 720 lies in (600, 840] and gives code 30, and a gap of 480 gives 3. A right-side
			// gap, which is always at most one division, can only yield 3, 40, 4, 50, 5, 60, 6 or
			// 7.
			if (noteUnit * 8.0d < X1)
				lengthCode = 8;
			else if (noteUnit * 5.0d < X1 && X1 <= noteUnit * 8.0d)
				lengthCode = 10;
			else if (noteUnit * 3.5d < X1 && X1 <= noteUnit * 5.0d)
				lengthCode = 1;
			else if (noteUnit * 2.5d < X1 && X1 <= noteUnit * 3.5d)
				lengthCode = 20;
			else if (noteUnit * 1.75d < X1 && X1 <= noteUnit * 2.5d)
				lengthCode = 2;
			else if (noteUnit * 1.25d < X1 && X1 <= noteUnit * 1.75d)
				lengthCode = 30;
			else if (noteUnit * 0.875d < X1 && X1 <= noteUnit * 1.25d)
				lengthCode = 3;
			else if (noteUnit * 0.7d < X1 && X1 <= noteUnit * 0.875d)
				lengthCode = 40;
			else if (noteUnit * 0.4375d < X1 && X1 <= noteUnit * 0.7d)
				lengthCode = 4;
			else if (noteUnit * 0.3125d < X1 && X1 <= noteUnit * 0.4375d)
				lengthCode = 50;
			else if (noteUnit * 0.21875d < X1 && X1 <= noteUnit * 0.3125d)
				lengthCode = 5;
			else if (noteUnit * 0.15625d < X1 && X1 <= noteUnit * 0.21875d)
				lengthCode = 60;
			else if (noteUnit * 0.09375d < X1 && X1 <= noteUnit * 0.15625d)
				lengthCode = 6;
			else if (X1 <= noteUnit * 0.09375d)
				lengthCode = 7;
			else {
				System.out.println("undetermined note length : " +prevTime+"/"+ tick + " - " + data1);				
			}
		}				
	}


	protected void updateKeyPosition(int transpose)  // recomputes the staff position for the transposed pitch
	{
		int key2 = 0;
		// Unlike the constructor, this reads the key at the note's own tick and takes the
		// transposed key value from it; with no key event, the key counts as 0.
		if (KeySignatureEvent.parseStatus(tick) != null)
			key2 = KeySignatureEvent.parseStatus(tick).transpose(transpose);
		
		int flats2, sharps2;
		
		if (key2 < 0)
			flats2 = -key2;
		else
			flats2 = 0;
		
		if (key2 > 0)
			sharps2 = key2;
		else
			sharps2 = 0;
		
		// Transposing data1 60 by 2 gives 62, so octave 5 and class 2. Transposing data1 2 by -5
		// gives -3, so class -3, which reaches the default case and leaves everything as it was.
		int octave = (data1 + transpose) / 12;
		int scaleCount = (data1 + transpose) % 12;
		// Same tables as the constructor, but this runs regardless of hasChanged and never
		// registers or regroups the note; columnX is untouched.
		switch (scaleCount)
		{
		case 0:
			
			keyOffset = 0;
			
			if (sharps2 >= 2)
				keyOffset = -2;	
				 
			headOffset = 3;
			if (octave == 8)
				upperOffset = 25;
			else if (octave == 7)
				upperOffset = 18;
			else if (octave == 6) {
				upperOffset = 11;
				lowerOffset = 25;
			} else if (octave == 5) {
				upperOffset = 4;
				lowerOffset = 18;
			} else if (octave == 4) {
				upperOffset = -3;
				lowerOffset = 11;
			} else if (octave == 3) {
				lowerOffset = 4;				
			} 
			else { 
				upperOffset = -1; // undefined
			}
			break;
			
		case 1: // C#
			// As in the constructor, two or more sharps in the transposed key spell class 1 on the
			// C letter with keyOffset 0.
			if (sharps2 >= 2) {
				headOffset = 3; 
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 25;
				else if (octave == 7)
					upperOffset = 18;
				else if (octave == 6) {
					upperOffset = 11;
					lowerOffset = 25;
				} else if (octave == 5) {
					upperOffset = 4;
					lowerOffset = 18;
				} else if (octave == 4) {
					upperOffset = -3;
					lowerOffset = 11;
				} else if (octave == 3) {
					lowerOffset = 4;				
				} 
				else { 
					upperOffset = -1; 
				}
			}
			
			else if (flats2 >= 4) {
				headOffset = 4;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 26;
				else if (octave == 7)
					upperOffset = 19;
				else if (octave == 6) {
					upperOffset = 12;
					lowerOffset = 26;
				} else if (octave == 5) {
					upperOffset = 5;
					lowerOffset = 19;
				} else if (octave == 4) {
					upperOffset = -2;
					lowerOffset = 12;
				} else if (octave == 3) {
					lowerOffset = 5;				
				} else { 
					upperOffset = -1; 
				}
			}
			
			else if (key2 == 0 && accidentalState == 0) 
			{
				headOffset = 3;
				keyOffset = 1;
				if (octave == 8)
					upperOffset = 25;
				else if (octave == 7)
					upperOffset = 18;
				else if (octave == 6) {
					upperOffset = 11;
					lowerOffset = 25;
				} else if (octave == 5) {
					upperOffset = 4;
					lowerOffset = 18;
				} else if (octave == 4) {
					upperOffset = -3;
					lowerOffset = 11;
				} else if (octave == 3) {
					lowerOffset = 4;				
				} 
				else { 
					upperOffset = -1;
				}
				
			} 
			
			else if (key2 < 0 || (key2 == 0 && accidentalState == 2)) 
			{
				 // use flat
				keyOffset = -1;
				headOffset = 4;
				if (octave == 8)
					upperOffset = 26;
				else if (octave == 7)
					upperOffset = 19;
				else if (octave == 6) {
					upperOffset = 12;
					lowerOffset = 26;
				} else if (octave == 5) {
					upperOffset = 5;
					lowerOffset = 19;
				} else if (octave == 4) {
					upperOffset = -2;
					lowerOffset = 12;
				} else if (octave == 3) {
					lowerOffset = 5;				
				} 
				else { 
					upperOffset = -1;
				}	
			}
			else if (key2 > 0 || (key2 == 0 && accidentalState == 1))
			{
				// use sharp
				headOffset = 3;
				keyOffset = 1;
				if (octave == 8)
					upperOffset = 25;
				else if (octave == 7)
					upperOffset = 18;
				else if (octave == 6) {
					upperOffset = 11;
					lowerOffset = 25;
				} else if (octave == 5) {
					upperOffset = 4;
					lowerOffset = 18;
				} else if (octave == 4) {
					upperOffset = -3;
					lowerOffset = 11;
				} else if (octave == 3) {
					lowerOffset = 4;				
				} 
				else {
					upperOffset = -1;
				}
			}
			break;
			
		case 2: //D
			keyOffset = 0;
			
			if (sharps2 >= 4 || flats2 >= 4)
				keyOffset = -2;
			
			headOffset = 4;
			if (octave == 8)
				upperOffset = 26;
			else if (octave == 7)
				upperOffset = 19;
			else if (octave == 6) {
				upperOffset = 12;
				lowerOffset = 26;
			} else if (octave == 5) {
				upperOffset = 5;
				lowerOffset = 19;
			} else if (octave == 4) {
				upperOffset = -2;
				lowerOffset = 12;
			} else if (octave == 3) {
				lowerOffset = 5;				
			} 
			else {
				upperOffset = -1; 
			}
			break;
			
		case 3: //D#
			
		if (sharps2 >= 4)
			{
				headOffset = 4;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 26;
				else if (octave == 7)
					upperOffset = 19;
				else if (octave == 6) {
					upperOffset = 12;
					lowerOffset = 26;
				} else if (octave == 5) {
					upperOffset = 5;
					lowerOffset = 19;
				} else if (octave == 4) {
					upperOffset = -2;
					lowerOffset = 12;
				} else if (octave == 3) {
					lowerOffset = 5;				
				} 
				else {
					upperOffset = -1; 
				}
			}
			
			else if (flats2 >= 2)
			{
				headOffset = 5;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 27;
				else if (octave == 7)
					upperOffset = 20;
				else if (octave == 6) {
					upperOffset = 13;
				} else if (octave == 5) {
					upperOffset = 6;
					lowerOffset = 20;
				} else if (octave == 4) {
					upperOffset = -1;
					lowerOffset = 13;
				} else if (octave == 3) {
					upperOffset = -8;
					lowerOffset = 6;	
				} 
				else { 
					upperOffset = -1;
				}
			}
			
			else if (key2 == 0 && accidentalState == 0) 
			{
				headOffset = 5;
				keyOffset = -1;
				if (octave == 8)
					upperOffset = 27;
				else if (octave == 7)
					upperOffset = 20;
				else if (octave == 6) {
					upperOffset = 13;
				} else if (octave == 5) {
					upperOffset = 6;
					lowerOffset = 20;
				} else if (octave == 4) {
					upperOffset = -1;
					lowerOffset = 13;
				} else if (octave == 3) {
					upperOffset = -8;
					lowerOffset = 6;	
				} 
				else { 
					upperOffset = -1;
				}
			}
			
			else if (key2 < 0 || (key2 == 0 && accidentalState == 2)) 
			{
				 // use flat
				headOffset = 5;
				keyOffset = -1;
				if (octave == 8)
					upperOffset = 27;
				else if (octave == 7)
					upperOffset = 20;
				else if (octave == 6) {
					upperOffset = 13;
				} else if (octave == 5) {
					upperOffset = 6;
					lowerOffset = 20;
				} else if (octave == 4) {
					upperOffset = -1;
					lowerOffset = 13;
				} else if (octave == 3) {
					upperOffset = -8;
					lowerOffset = 6;	
				} 
				else { 
					upperOffset = -1;
				}	
			}
			else if (key2 > 0 || (key2 == 0 && accidentalState == 1))
			{
				// use sharp
				headOffset = 4;
				keyOffset = 1;	
				if (octave == 8)
					upperOffset = 26;
				else if (octave == 7)
					upperOffset = 19;
				else if (octave == 6) {
					upperOffset = 12;
					lowerOffset = 26;
				} else if (octave == 5) {
					upperOffset = 5;
					lowerOffset = 19;
				} else if (octave == 4) {
					upperOffset = -2;
					lowerOffset = 12;
				} else if (octave == 3) {
					lowerOffset = 5;				
				} 
				else {
					upperOffset = -1; 
				}
			}	
			break;
			
		case 4: //E
			keyOffset = 0;
			
			if (flats2 >= 2) 
				keyOffset = -2;
			
			headOffset = 5;
			if (octave == 8)
				upperOffset = 27;
			else if (octave == 7)
				upperOffset = 20;
			else if (octave == 6) {
				upperOffset = 13;
			} else if (octave == 5) {
				upperOffset = 6;
				lowerOffset = 20;
			} else if (octave == 4) {
				upperOffset = -1;
				lowerOffset = 13;
			} else if (octave == 3) {
				upperOffset = -8;
				lowerOffset = 6;	
			}  
			else { // undefined
				upperOffset = -1; 
			}				
			break;
			
		case 5: //F
			keyOffset = 0;
			if (sharps2 >= 1)
				keyOffset = -2;
			
			headOffset = 6;
			if (octave == 8)
				upperOffset = 28;
			else if (octave == 7)
				upperOffset = 21;
			else if (octave == 6) {
				upperOffset = 14;
			} else if (octave == 5) {
				upperOffset = 7;
				lowerOffset = 21;
			} else if (octave == 4) {
				upperOffset = 0;
				lowerOffset = 14;
			} else if (octave == 3) {
				lowerOffset = 7;
			} else if (octave == 2) {
				lowerOffset = 0;
			} 
			else {
				upperOffset = -1; 
			}
			break;
			
		case 6: //F#
			if (sharps2 >= 1)
			{
				headOffset = 6;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 28;
				else if (octave == 7)
					upperOffset = 21;
				else if (octave == 6) {
					upperOffset = 14;
				} else if (octave == 5) {
					upperOffset = 7;
					lowerOffset = 21;
				} else if (octave == 4) {
					upperOffset = 0;
					lowerOffset = 14;
				} else if (octave == 3) {
					lowerOffset = 7;
				} else if (octave == 2) {
					lowerOffset = 0;
				} 
				else {
					upperOffset = -1;
				}
			}
			else if (flats2 >= 5) {
				headOffset = 7;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 29;
				else if (octave == 7)
					upperOffset = 22;
				else if (octave == 6) {
					upperOffset = 15;
				} else if (octave == 5) {
					upperOffset = 8;
					lowerOffset = 22;
				} else if (octave == 4) {
					upperOffset = 1;
					lowerOffset = 15;
				} else if (octave == 3) {
					lowerOffset = 8;				
				} else if (octave == 2) {
					lowerOffset = 1;				
				}
				else { 
					upperOffset = -1;
				}
			}
			
			else if (key2 == 0 && accidentalState == 0) 
			{
				headOffset = 6;
				keyOffset = 1;
				if (octave == 8)
					upperOffset = 28;
				else if (octave == 7)
					upperOffset = 21;
				else if (octave == 6) {
					upperOffset = 14;
				} else if (octave == 5) {
					upperOffset = 7;
					lowerOffset = 21;
				} else if (octave == 4) {
					upperOffset = 0;
					lowerOffset = 14;
				} else if (octave == 3) {
					lowerOffset = 7;
				} else if (octave == 2) {
					lowerOffset = 0;
				} 
				else { 
					upperOffset = -1;
				}
			} 
			
			else if (key2 < 0 || (key2 == 0 && accidentalState == 2)) 
			{
				 // use flat
				keyOffset = -1;
				headOffset = 7;
				if (octave == 8)
					upperOffset = 29;
				else if (octave == 7)
					upperOffset = 22;
				else if (octave == 6) {
					upperOffset = 15;
				} else if (octave == 5) {
					upperOffset = 8;
					lowerOffset = 22;
				} else if (octave == 4) {
					upperOffset = 1;
					lowerOffset = 15;
				} else if (octave == 3) {
					upperOffset = -6;
					lowerOffset = 8;				
				} else if (octave == 2) {
					lowerOffset = 1;				
				}
				else { 
					upperOffset = -1;
				}	
			}
			else if (key2 > 0 || (key2 == 0 && accidentalState == 1))
			{
				// use sharp
				headOffset = 6;
				keyOffset = 1;	
				if (octave == 8)
					upperOffset = 28;
				else if (octave == 7)
					upperOffset = 21;
				else if (octave == 6) {
					upperOffset = 14;
				} else if (octave == 5) {
					upperOffset = 7;
					lowerOffset = 21;
				} else if (octave == 4) {
					upperOffset = 0;
					lowerOffset = 14;
				} else if (octave == 3) {
					lowerOffset = 7;
				} else if (octave == 2) {
					lowerOffset = 0;
				} 
				else { 
					upperOffset = -1;
				}	
			}		
			break;
			
		case 7: //G
			keyOffset = 0;
			
			if (sharps2 >= 3 || flats2 >= 5) 
				keyOffset = -2;
			
			headOffset = 7;
			if (octave == 8)
				upperOffset = 29;
			else if (octave == 7)
				upperOffset = 22;
			else if (octave == 6) {
				upperOffset = 15;
			} else if (octave == 5) {
				upperOffset = 8;
				lowerOffset = 22;
			} else if (octave == 4) {
				upperOffset = 1;
				lowerOffset = 15;
			} else if (octave == 3) {
				upperOffset = -6;
				lowerOffset = 8;				
			} else if (octave == 2) {
				lowerOffset = 1;				
			}
			else { 
				upperOffset = -1;
			}
			break;
			
		case 8: //G#
			if (sharps2 >= 3)
			{
				headOffset = 7;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 29;
				else if (octave == 7)
					upperOffset = 22;
				else if (octave == 6) {
					upperOffset = 15;
				} else if (octave == 5) {
					upperOffset = 8;
					lowerOffset = 22;
				} else if (octave == 4) {
					upperOffset = 1;
					lowerOffset = 15;
				} else if (octave == 3) {
					upperOffset = -6;
					lowerOffset = 8;				
				} else if (octave == 2) {
					lowerOffset = 1;				
				}
				else { 
					upperOffset = -1;
				}
				}
			else if (flats2 >= 3)
				{
					headOffset = 1;
					keyOffset = 0;
					if (octave == 8)
						upperOffset = 30;
					else if (octave == 7)
						upperOffset = 23;
					else if (octave == 6) {
						upperOffset = 16;
					} else if (octave == 5) {
						upperOffset = 9;
						lowerOffset = 23;
					} else if (octave == 4) {
						upperOffset = 2;
						lowerOffset = 16;
					} else if (octave == 3) {
						lowerOffset = 9;				
					} else if (octave == 2) {
						lowerOffset = 2;				
					}
					else {
						upperOffset = -1;
					}
			}
			else if (key2 == 0 && accidentalState == 0) 
				{
					headOffset = 7;
					keyOffset = 1;
					if (octave == 8)
						upperOffset = 29;
					else if (octave == 7)
						upperOffset = 22;
					else if (octave == 6) {
						upperOffset = 15;
					} else if (octave == 5) {
						upperOffset = 8;
						lowerOffset = 22;
					} else if (octave == 4) {
						upperOffset = 1;
						lowerOffset = 15;
					} else if (octave == 3) {
						upperOffset = -6;
						lowerOffset = 8;				
					} else if (octave == 2) {
						lowerOffset = 1;				
					}
					else {
						upperOffset = -1;
					}
				}
				
				else if (key2 > 0 || (key2 == 0 && accidentalState == 1))  
				{
					// use sharp
					headOffset = 7;
					keyOffset = 1;
					if (octave == 8)
						upperOffset = 29;
					else if (octave == 7)
						upperOffset = 22;
					else if (octave == 6) {
						upperOffset = 15;
					} else if (octave == 5) {
						upperOffset = 8;
						lowerOffset = 22;
					} else if (octave == 4) {
						upperOffset = 1;
						lowerOffset = 15;
					} else if (octave == 3) {
						upperOffset = -6;
						lowerOffset = 8;				
					} else if (octave == 2) {
						lowerOffset = 1;				
					}
					else {
						upperOffset = -1;
					}	
				}
				else if (key2 < 0 || (key2 == 0 && accidentalState == 2))
				{
					// use flat
					headOffset = 1;
					keyOffset = -1;
					if (octave == 8)
						upperOffset = 30;
					else if (octave == 7)
						upperOffset = 23;
					else if (octave == 6) {
						upperOffset = 16;
					} else if (octave == 5) {
						upperOffset = 9;
						lowerOffset = 23;
					} else if (octave == 4) {
						upperOffset = 2;
						lowerOffset = 16;
					} else if (octave == 3) {
						lowerOffset = 9;				
					} else if (octave == 2) {
						lowerOffset = 2;				
					}
					else {
						upperOffset = -1;
						
					}
				}
			break;
			
		case 9: //A
				keyOffset = 0;

				if (sharps2 >= 5 || flats2 >= 3) 
					keyOffset = -2;
				
				headOffset = 1;
				if (octave == 8)
					upperOffset = 30;
				else if (octave == 7)
					upperOffset = 23;
				else if (octave == 6) {
					upperOffset = 16;
				} else if (octave == 5) {
					upperOffset = 9;			
					lowerOffset = 23;
				} else if (octave == 4) {
					upperOffset = 2;
					lowerOffset = 16;
				} else if (octave == 3) {
					lowerOffset = 9;
				} else if (octave == 2) {
					lowerOffset = 2;
				} 
				else {
					upperOffset = -1; 
				}
				break;
				
		case 10: //A#
			if (sharps2 >= 5)
			{
				headOffset = 1;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 30;
				else if (octave == 7)
					upperOffset = 23;
				else if (octave == 6) {
					upperOffset = 16;
				} else if (octave == 5) {
					upperOffset = 9;			
					lowerOffset = 23;
				} else if (octave == 4) {
					upperOffset = 2;
					lowerOffset = 16;
				} else if (octave == 3) {
					lowerOffset = 9;
				} else if (octave == 2) {
					lowerOffset = 2;
				} 
				else {
					upperOffset = -1; 
				}
			}
			else if (flats2 >= 1)
			{
				headOffset = 2;
				keyOffset = 0;
				if (octave == 8)
					upperOffset = 31;
				else if (octave == 7)
					upperOffset = 24;
				else if (octave == 6) {
					upperOffset = 17;
				} else if (octave == 5) {
					upperOffset = 10;			
					lowerOffset = 24;
				} else if (octave == 4) {
					upperOffset = 3;
					lowerOffset = 17;
				} else if (octave == 3) {
					lowerOffset = 10;
				} else if (octave == 2) {
					lowerOffset = 3;
				} 
				else {
					upperOffset = -1; 
				}
			}	
			else if (key2 == 0 && accidentalState == 0) 
			{
				headOffset = 2;
				keyOffset = -1;
				if (octave == 8)
					upperOffset = 31;
				else if (octave == 7)
					upperOffset = 24;
				else if (octave == 6) {
					upperOffset = 17;
				} else if (octave == 5) {
					upperOffset = 10;			
					lowerOffset = 24;
				} else if (octave == 4) {
					upperOffset = 3;
					lowerOffset = 17;
				} else if (octave == 3) {
					lowerOffset = 10;
				} else if (octave == 2) {
					lowerOffset = 3;
				} 
				else {
					upperOffset = -1; 
				}
			}
			
			else if (key2 > 0 || (key2 == 0 && accidentalState == 1)) 
			{
				// use sharp
				headOffset = 1;
				keyOffset = 1;	
				if (octave == 8)
					upperOffset = 30;
				else if (octave == 7)
					upperOffset = 23;
				else if (octave == 6) {
					upperOffset = 16;
				} else if (octave == 5) {
					upperOffset = 9;			
					lowerOffset = 23;
				} else if (octave == 4) {
					upperOffset = 2;
					lowerOffset = 16;
				} else if (octave == 3) {
					lowerOffset = 9;
				} else if (octave == 2) {
					lowerOffset = 2;
				} 
				else {
					upperOffset = -1;
					
				}	
			}
			else if (key2 < 0 || (key2 == 0 && accidentalState == 2))
			{
				// use flat
				headOffset = 2;
				keyOffset = -1;
				if (octave == 8)
					upperOffset = 31;
				else if (octave == 7)
					upperOffset = 24;
				else if (octave == 6) {
					upperOffset = 17;
				} else if (octave == 5) {
					upperOffset = 10;			
					lowerOffset = 24;
				} else if (octave == 4) {
					upperOffset = 3;
					lowerOffset = 17;
				} else if (octave == 3) {
					lowerOffset = 10;
				} else if (octave == 2) {
					lowerOffset = 3;
				} 
				else {
					upperOffset = -1;
				}	
			}
			break;
			
		case 11: // B
			keyOffset = 0;
			if (flats2 >= 1)
				keyOffset = -2;

			headOffset = 2;
			if (octave == 8)
				upperOffset = 31;
			else if (octave == 7)
				upperOffset = 24;
			else if (octave == 6) {
				upperOffset = 17;
			} else if (octave == 5) {
				upperOffset = 10;
				lowerOffset = 24;
			} else if (octave == 4) {
				upperOffset = 3;
				lowerOffset = 17;
			} else if (octave == 3) {
				lowerOffset = 10;
			} else if (octave == 2) {
				lowerOffset = 3;
			} 
			else {
				upperOffset = -1;
			}
			break;
			
		// Reached only when the transposed pitch is negative.
		default:
			break;
		}

	}	
		
	/**
	 * Applies the same band table as computeNoteLength, unconditionally and without touching
	 * leftPosition or rightPosition; with a division of 480, a gap of 2000 lies in (1680, 2400]
	 * and gives code 20.
	 */
	protected void setNoteLength(int prevTime) {
		int X1 = prevTime - tick;
		int noteUnit = MidiFile.getLastDivision();
		if (noteUnit * 8.0d < X1) 
			lengthCode = 8;
		else if (noteUnit * 5.0d < X1 && X1 <= noteUnit * 8.0d)
			lengthCode = 10;
		else if (noteUnit * 3.5d < X1 && X1 <= noteUnit * 5.0d)
			lengthCode = 1;					
		else if (noteUnit * 2.5d < X1 && X1 <= noteUnit * 3.5d)
			lengthCode = 20;				
		else if (noteUnit * 1.75d < X1 && X1 <= noteUnit * 2.5d)
			lengthCode = 2;				
		else if (noteUnit * 1.25d < X1 && X1 <= noteUnit * 1.75d)
			lengthCode = 30; 			
		else if (noteUnit * 0.875d < X1& X1 <= noteUnit * 1.25d)
			lengthCode = 3;
		else if (noteUnit * .7d < X1 && X1 <= noteUnit * .875d)
			lengthCode = 40;				
		else if (noteUnit * .4375d < X1 && X1 <= noteUnit * 0.7d)
			lengthCode = 4; 			
		else if (noteUnit * .3125d < X1& X1 <= noteUnit * 0.4375d)
			lengthCode = 50;
		else if (noteUnit * .21875d < X1 && X1 <= noteUnit * 0.3125d)
			lengthCode = 5;	
		else if (noteUnit * .15625d < X1 && X1 <= noteUnit * 0.21875d)
			lengthCode = 60; 			
		else if (noteUnit * .09375d < X1& X1 <= noteUnit * 0.15625d)
			lengthCode = 6;
		else if (X1 <= noteUnit * 0.09375d)
			lengthCode = 7;
		else {
			System.out.println("undetermined note length : " +prevTime+"/"+ tick + " - " + data1);				
		}	
	}


	/**
	 * The local variable shadows the hasLyric field, so the field is never changed here. The
	 * result is true when the note has any linked notes or is tied.
	 */
	protected boolean initTypeOrder() {
		boolean hasLyric = false;
		
		if (this.linkedNotes.size() > 0)
			hasLyric = true;
		
		if (this.tied == true)
			hasLyric = true;

		return hasLyric;
	}
	
	/**
	 * True exactly for the three codes assigned to gaps above 3.5 divisions (8, 10 and 1), which
	 * are the longest bands.
	 */
	protected boolean isShortLength() {
		return (lengthCode == 8 || lengthCode == 10 || lengthCode == 1);
	}

	public double getRatio() {
		return ratio;
	}
}
