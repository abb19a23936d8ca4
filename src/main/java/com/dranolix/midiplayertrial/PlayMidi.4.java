package com.dranolix.midiplayertrial;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns MusicXML note elements into track notes and events. The parse state lives in fields so it
 * carries from one note to the next.
 */
public class PlayMidi extends MidiActivity implements View.OnTouchListener {

	protected static int defaultNoteSize = 10;

	protected static ArrayList cachedPages = new ArrayList();
	protected static ArrayList cachedStaffs = new ArrayList();

	/**
	 * Multiplier applied to a cursor's duration under a fermata.
	 */
	static int fermataSetting = 2;

	public static boolean hasChanged = false;
	public static int ticksPerQuarter = 480;	
	/**
	 * Multiplies every parsed duration, so while it is 0 every duration comes out 0.
	 */
	public static int durationScale = 0;
	public static int currentPart = 0;
	boolean dirty = false;
	
	public static ArrayList parts = new ArrayList();

	/**
	 * Tie state is static, so an open tie carries over between calls and measures until it is
	 * closed.
	 */
	static boolean tiePending = false;
	static int tiedNoteNumber = 0;
	static int tiedNoteTick = 0;
	static int tiedNoteDuration = 0;

	protected static MidiFile midiFile = null;

	boolean octaveShiftActive = false;
	int octaveShiftDirection = 0;
	
	PianoNote trillNote = null;
	int beatStep = 1;
	int currentMidiNote;

	ArrayList barList = null;
	ListView listView = null;
	
	boolean counting = false;
	
	Dialog optionsDialog = null;
	Dialog aboutDialog = null;
	Spinner instrumentSpinner = null;
	
	boolean backupActive = false;
	int backupTicks = 0;

	boolean cuePending = false;

	int clefOctaveChange = 0;

	CheckBox optionCheckBox;
	EditText composerInput;
	EditText labelInput;
	EditText numberInput = null;
	EditText valueInput;
	CheckBox extraCheckBox;
	CheckBox settingCheckBox;

	String currentText;
	int chordMode = 0;
	String pendingText = "";
	int selectedIndex = 0;
	int startTick = 0;
	boolean fermataActive = false;
	boolean pendingFlag = false;
	boolean draggingFlag = false;
	boolean endingOpen = false;
	Node keySignatureNode = null;
	int chromaticShift = 0;
	boolean started = false;

	ItemList beam1 = null;
	ItemList beam2 = null;
	ItemList beam3 = null;
	ItemList beam4 = null;
	ItemList beam5 = null;
	ItemList fastForwardButton = null;
	ItemList cursorState = null;
	ItemList cursorBackup = null;
	ItemList graceBeam4 = null;


	int divisions = 0;
	int measureStart = 0;
	int clickCount = 0;
	/**
	 * Holds the duration of the last parsed note; chord notes rewind by it.
	 */
	int eighthCounter = 0;
	int cursorTick = 0;
	Cursor currentEvent = null;
	int beamState = 0;
	int backupTotal = 0;
	PianoNote lastNote = null;
	PianoNote previousNote = null;

	/**
	 * Each visible track with a staff adds baseHeight plus lyricHeight per non-empty lyric line. A
	 * visible track with directions adds another baseHeight, even without a staff. Example: a
	 * staff with two lyric lines and directions adds 2*baseHeight + 2*lyricHeight. midiFile must
	 * be set.
	 */
	public static int getTotalHeight() {
		int sum = 0;
		for (int i = 0; i < midiFile.tracks.size(); i++) {
			Track track = (Track) midiFile.tracks.get(i);
			if (track.staff != null && !track.hidden) {
				if (track.lyrics1.size() > 0) {
					sum += StaffRow.baseHeight + StaffRow.lyricHeight;
				} else {
					sum += StaffRow.baseHeight;
				}
				if (track.lyrics2.size() > 0) {
					sum += StaffRow.lyricHeight;
				}
				if (track.lyrics3.size() > 0) {
					sum += StaffRow.lyricHeight;
				}
				if (track.lyrics4.size() > 0) {
					sum += StaffRow.lyricHeight;
				}
			}
			if (track.directions.size() > 0 && !track.hidden) {
				sum += StaffRow.baseHeight;
			}
		}		
		return StaffSection.rowHeight + sum;
	}

	// Reads one MusicXML note element and adds its note, tie, slur, beam and lyric events to the current track.
	private void parseNote(int note, Node noteNode) {
		Node chordNode;
		Node restNode;
		Node notationsNode;
		// dirty is reset for every note.
		dirty = false;
		int tickSpan = computeTickSpan();
		// Notes past the end of the measure are skipped. Grace notes during a pending trill and
		// chord notes are kept, since chord notes sit at the previous note's tick.
		if ((cursorTick < measureStart + tickSpan)||
				(backupActive && ((findChildNode(noteNode, "grace")) != null))||
				((findChildNode(noteNode, "chord")) != null)) {
			Element noteElem = (Element) noteNode;
			Node pitchNode;
			boolean swGrace = false;			
			if ((findChildNode(noteNode, "grace")) != null) {
				swGrace = true;
			}
			int midiNote = 0;
			int stepIndex = 0;
			int upperOffset = 0;
			int lowerOffset = 0;
			if ((pitchNode = findChildNode(noteNode, "pitch")) != null) {
				String step = getChildText(pitchNode, "step");
				// The step must be non-empty, and a letter outside A to G counts as C. note is the
				// pitch class (C=0..B=11), and stepIndex is the diatonic index (C=0..B=6).
				switch (step.charAt(0)) {
			    case 'A':
			    	note = 9;
			    	stepIndex = 5;
			    	break;
			    case 'B':
			    	note = 11;
			    	stepIndex = 6;
			    	break;
			    case 'C':
			    	note = 0;
			    	stepIndex = 0;
			    	break;
			    case 'D':
			    	note = 2;
			    	stepIndex = 1;
			    	break;
			    case 'E':
			    	note = 4;
			    	stepIndex = 2;
			    	break;
			    case 'F':
			    	note = 5;
			    	stepIndex = 3;
			    	break;
			    case 'G':
			    	note = 7;
			    	stepIndex = 4;
			    	break;
			    default:
			    	stepIndex = 0;
			    	note = 0;
			    	break;
				}
				int indicator = 0;
				Node alterNode = findChildNode(pitchNode, "alter");
				// alter is truncated to an int, so 0.5 counts as 0. B sharp and C flat wrap the
				// pitch class, and indicator moves the octave to match: B#4 gives (5+1)*12+0 = 72,
				// and C flat 4 gives (5-1)*12+11 = 59.
				if (alterNode != null) {
					int alter = (int) Double.parseDouble(alterNode
						.getFirstChild().getNodeValue());
					if (note == 11 && alter > 0) {
						indicator = 1;
					}
					if (note == 0 && alter < 0) {
						indicator = -1;
					}
					// Only one wrap is applied, so alter is expected within -12..12.
					note = (byte) (note + alter);
					if (note > 11) {
						note = (byte) (note - 12);
					} else if (note < 0) {
						note = (byte) (note + 12);
					}
				}
				// Adding one puts C4 at MIDI 60: (4+1)*12+0.
				int octave = (int) Double
					.parseDouble(getChildText(pitchNode, "octave")) + 1;
				currentMidiNote = (octave + indicator) * 12 + note;
				// The offsets count diatonic steps, 7 per octave. A clef octave change of +1 or -1
				// shifts them by 7 the other way. Example: C4 with no change gives upper 4 and
				// lower 18.
				if (clefOctaveChange == -1) {
					upperOffset = (octave - 5) * 7 + stepIndex + 4 + 7;
					lowerOffset = (octave - 5) * 7 + stepIndex + 18 + 7;
				} else if (clefOctaveChange == 1) {
					upperOffset = (octave - 5) * 7 + stepIndex + 4 - 7;
					lowerOffset = (octave - 5) * 7 + stepIndex + 18 - 7;
				} else {
					upperOffset = (octave - 5) * 7 + stepIndex + 4;
					lowerOffset = (octave - 5) * 7 + stepIndex + 18;
				}
				if (keySignatureNode != null) {
					// The shift changes only the sounding pitch, not the staff offsets above. It
					// applies only after a key signature node has been seen.
					if(chromaticShift!=0) currentMidiNote += chromaticShift;
				}
				// The byte cast keeps the low 8 bits, so currentMidiNote is expected in 0..127.
				midiNote = (byte) currentMidiNote;
			}
			// Accidental codes are sharp 1, flat -1, natural -2, double-sharp -3 and flat-flat -4.
			// Any other value sets no keyOffset.
			int accidentalCode = 0;
			if (findChildNode(noteNode, "accidental") != null) {
				String accidental = getChildText(noteNode, "accidental");
				if (accidental.equals("sharp")) {
					accidentalCode = 1;
				} else if (accidental.equals("flat")) {
					accidentalCode = -1;
				} else if (accidental.equals("natural")) {
					accidentalCode = -2;
				} else if (accidental.equals("double-sharp")) {
					accidentalCode = -3;
				} else if (accidental.equals("flat-flat")) {
					accidentalCode = -4;
				}
			}
			Node staffNode = (findChildNode(noteNode, "staff"));
			int staff = 0;
			if (staffNode != null) {
				staff = (int) Double.parseDouble(staffNode.getFirstChild()
					.getNodeValue());
			}
			boolean doubled;
			// A chord note rewinds cursorTick by eighthCounter, the previous note's duration, so
			// it starts with that note. The advance at the end of the method moves the cursor
			// forward again.
			if ((chordNode = findChildNode(noteNode, "chord")) != null) {
				doubled = true;
				cursorTick -= eighthCounter;
			} else {
				doubled = false;
			}
			// Velocity comes from the dynamics at this tick and staff, or 100 if there are none.
			Dynamics dynamics = ((Track) parts.get(currentPart)).findDynamics(cursorTick,
				staff);
			int velocity = dynamics != null ? dynamics.velocity : 100;
			boolean dotted = false;
			// A chord note follows the previous note's dot. If that note's lengthCode is a
			// multiple of 10, the chord note is dotted even without a dot element. If the chord
			// note has a dot and the previous code is not such a multiple, adjustChordNote is
			// applied to the previous note first.
			if ((findChildNode(noteNode, "dot")) != null) {
				if (!doubled || lastNote == null || lastNote.lengthCode % 10 == 0) {
					dotted = true;
				} else {
					adjustChordNote(lastNote);
					dotted = true;
				}
			} else if (doubled && lastNote != null
				&& lastNote.lengthCode % 10 == 0) {
				dotted = true;
			}
			restNode = findChildNode(noteNode, "rest");
			Node voiceNode = findChildNode(noteNode, "voice");
			// The voice defaults to 1.
			int voice = voiceNode != null ? (int) Double.parseDouble(getChildText(noteNode, "voice")) : 1;
			Node durationNode = findChildNode(noteNode, "duration");
			int delta;
			int duration;
			if (durationNode != null) {
				// The cast binds before the multiply, so a fractional duration is truncated before
				// scaling. Example: 2 divisions with durationScale 240 give 480 ticks and a
				// note-off after 432.
				duration = (int) Double.parseDouble(durationNode.getFirstChild().getNodeValue()) * durationScale;
				delta = (int) (duration * 0.9);
			} else {
				delta = 0;
				duration = 0;
			}
			int trackNumber = ((Track) parts.get(currentPart)).number;
			if (restNode == null) {
				if (lastNote != null) {
					previousNote = lastNote;
				}
				lastNote = new PianoNote(cursorTick, 0, trackNumber,
					midiNote, velocity);
				lastNote.track2 = voice;
				// keyShift runs from 1 (C) to 7 (B).
				lastNote.keyShift = stepIndex + 1;
				if (swGrace) {
					lastNote.stemDirection = 1;
				}

				Node typeNode = findChildNode(noteNode, "type");
				if (typeNode != null) {
					lastNote.lengthCode = durationTicks(typeNode.getFirstChild().getNodeValue(), dotted);
				}
				lastNote.upperOffset = upperOffset;
				lastNote.lowerOffset = lowerOffset;
				
				if (accidentalCode != 0) {
					lastNote.keyOffset = accidentalCode;
				}
				// getElementsByTagName finds tie elements at any depth under the note. A tie start
				// while another is open first closes the open one at its tick plus 90% of its
				// duration. The starting note sets hasLyric, which suppresses its own note-off
				// further down.
				NodeList nodes = noteElem.getElementsByTagName("tie");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element tieElement = (Element) nodes.item(i);
					String stopstart = tieElement.getAttribute("type");
					if (stopstart.equals("start")) {
						if (tiePending) {
							((Track) parts.get(currentPart)).addEvent(
								new EightStepSettings(tiedNoteTick
									+ (int) (tiedNoteDuration * 0.9),
									0, trackNumber,
									tiedNoteNumber, 0));
							tiePending = false;
						}
						lastNote.hasLyric = true;
						tiePending = true;
						tiedNoteNumber = lastNote.midiNote;
						tiedNoteTick = lastNote.tick;
						tiedNoteDuration = duration;
					}					
					if (stopstart.equals("stop")) {
						lastNote.isRest = true;
						tiePending = false;
					}
				}
				// A note with no tie closes any tie still open.
				if (nodes.getLength() == 0 && tiePending) {
					((Track) parts.get(currentPart)).addEvent(
						new EightStepSettings(tiedNoteTick
							+ (int) (tiedNoteDuration * 0.9), 0,
							trackNumber, tiedNoteNumber,
							0));
					tiePending = false;
				}
				
				if ((notationsNode = findChildNode(noteNode, "notations")) != null) {
					Element notationsElement = (Element) notationsNode;
					Node ornamentsNode;
					Node turnNode;
					Node staccatoNode;
					Node accentNode;
					Node fermataNode;
					Node articulationsNode;
					if ((ornamentsNode = findChildNode(notationsNode, "ornaments")) != null) {
						if ((turnNode = findChildNode(ornamentsNode, "turn")) != null) {
							Element turnElem = (Element) turnNode;
							if ((turnElem.getAttribute("placement")).equals("above")) {
								lastNote.articulation = 1;
							} else {
								lastNote.articulation = 2;
							}
						}
					}
					NodeList slurnodes = notationsElement.getElementsByTagName("slur");
					for (int i = 0; i < slurnodes.getLength(); i++) {
						Element slurElem = (Element) slurnodes.item(i);
						int slurno = (int) Double.parseDouble((slurElem.getAttribute("number")));
						String position = null;
						if (slurElem.getAttributeNode("placement") != null) {
							position = slurElem.getAttribute("placement");
						}
						String actionstr = slurElem.getAttribute("type");
						// Each slur needs a numeric number attribute, because getAttribute returns
						// an empty string when it is missing and parseDouble rejects that. The
						// type maps start to 1, continue to 2 and stop to 3; anything else gives
						// 0.
						int actionid = 0;
						if (actionstr.equals("start"))
							actionid = 1;
						else if (actionstr.equals("continue"))
							actionid = 2;
						else if (actionstr.equals("stop"))
							actionid = 3;
						Articulation slurobj = new Articulation(slurno, actionid, position);
						lastNote.pendingNotes.add(slurobj);
					}
					if ((articulationsNode = findChildNode(notationsNode, "articulations")) != null) {
						if ((staccatoNode = findChildNode(articulationsNode, "staccato")) != null) {
							if (((Element) staccatoNode).getAttribute("placement").equals("above")) {
								lastNote.beamCount = 1;
							} else {
								lastNote.beamCount = 2;
							}
						}
						if ((accentNode = findChildNode(articulationsNode, "accent")) != null) {
							if (((Element) accentNode).getAttribute("placement").equals("above")) {
								lastNote.octaveShift = 1;
							} else {
								lastNote.octaveShift = 2;
							}
						}
					}
					if ((fermataNode = findChildNode(notationsNode, "fermata")) != null) {
						if (((Element) fermataNode).getAttribute("type").equals("upright")) {
							lastNote.pitchBend = 1;
						} else {
							lastNote.pitchBend = 2;
						}
					}
					Node technicalNode;
					Node fingeringNode;
					if ((technicalNode = findChildNode(notationsNode, "technical")) != null) {
						if ((fingeringNode = findChildNode(technicalNode, "fingering")) != null) {
							String fingering = getChildText(technicalNode, "fingering");
							if (fingering != null && !fingering.equals("")) {
								// The fingering is packed into velocity as finger*3+1 when above
								// and finger*3+2 otherwise. Example: finger 3 above gives 10.
								int fingering2 = (int) Double.parseDouble(fingering);
								if (((Element) fingeringNode).getAttribute("placement").equals("above")) {
									lastNote.velocity = fingering2 * 3 + 1;
								} else {
									lastNote.velocity = fingering2 * 3 + 2;
								}
							}
						}
					}
				}
				// Grace notes wait in GraceNotes.notes and are placed here when the next non-grace
				// note arrives. Each gets 15% of this note's duration when there are one or two,
				// and 10% for three or more. Anything above getNoteTicks(5, divisions) is cut to
				// half of that minus one. Example: one grace before a 480-tick note gets 72 ticks,
				// so the grace keeps its tick and this note starts 72 ticks later.
				if (!swGrace) {
					if (GraceNotes.notes.size() > 0) {
						backupTotal = 0;
						int noteCount = GraceNotes.notes.size();
						int graceTicks = 0;
						
						if (noteCount == 1) {
							PianoNote note4 = (PianoNote) GraceNotes.notes.get(0);
							graceTicks = (int) (duration * 0.15);
							int subdiv = 0, anchorNote = 1;
							if (backupActive) {
								subdiv = mapSubdivision(trillNote.lengthCode);
								double segmentSize = 1.0 / (subdiv * 2 + 2);
								// While a trill is pending, the trill note's length minus its own
								// earlier shift is split into subdiv*2+2 parts for one grace,
								// subdiv*2+3 for two or more, and subdiv*2+1 with no grace.
								// Example: 480 ticks, shift 0, subdiv 2 and one grace give 480/6 =
								// 80.
								graceTicks = (int) ((backupTicks - trillNote.accidental) * segmentSize);
								anchorNote = trillNote.midiNote + computeNoteOffset(trillNote);
								note4.tick -= graceTicks * 1;
								note4.columnX = note4.tick;
							}
							int beatLength = getNoteTicks(5, divisions);
							if (graceTicks > beatLength)
								graceTicks = beatLength / 2 - 1;
							note4.stemDirection = graceTicks;
							note4.stemLength = 1;
							backupTotal += graceTicks;
							((Track) parts.get(currentPart)).notes.add(note4);

							int offDelta;
							if (backupActive) {
								offDelta = graceTicks;								
							} else {
								offDelta = (int) (graceTicks * 0.9);
							}
							((Track) parts.get(currentPart)).addNote(note4);
							((Track) parts.get(currentPart)).addEvent(new EightStepSettings(note4.tick + offDelta, 0,
									trackNumber, note4.midiNote, 0));
							
							if (backupActive) {
								((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
									 trillNote.tick + graceTicks,
									0, trackNumber, trillNote.midiNote, 0));
								addRepeatBlocks(graceTicks, trackNumber,
										anchorNote, subdiv);
							}
							
							if (!backupActive) {
								lastNote.tick += backupTotal;
								lastNote.columnX = lastNote.tick;
								// accidental records how far this note was pushed. If the note
								// later carries a trill, that amount is subtracted from its length
								// before the trill is split.
								lastNote.accidental = backupTotal;
							}
							GraceNotes.clear();
							
						} else if (noteCount == 2) {
							graceTicks = (int) (duration * 0.15);
							int anchorNote = 1;
							int subdiv = 0;
							for (int i = 0; i < noteCount; i++) {
								PianoNote note4 = (PianoNote) GraceNotes.notes.get(i);
								if (backupActive) {
									subdiv = mapSubdivision(trillNote.lengthCode);
									double segmentSize = 1.0 / (subdiv * 2 + 3);
									graceTicks = (int) ((backupTicks - trillNote.accidental) * segmentSize);
									anchorNote = trillNote.midiNote
											+ computeNoteOffset(trillNote);
								}
								int beatLength = getNoteTicks(5, divisions);
								if (graceTicks > beatLength)
									graceTicks = beatLength / 2 - 1;
								int len_b = graceTicks;
								note4.stemDirection = len_b;
								note4.stemLength = noteCount - i;
								backupTotal += len_b;
								if (backupActive) {
									// In trill mode the graces are moved back before their parse
									// tick. With two graces of g ticks, the first starts 2g
									// earlier and the second g earlier, so they end where this
									// note begins.
									note4.tick -= len_b * (noteCount - i);
									note4.columnX = note4.tick;
								} else {
									// Without a trill the graces follow one another from the parse
									// tick. Two graces of 72 ticks sit at t and t+72, and the main
									// note moves to t+144.
									note4.tick += len_b * i;
									note4.columnX = note4.tick;
								}
								((Track) parts.get(currentPart)).notes.add(note4);
								
								int offDelta;
								if (backupActive) {
									offDelta = graceTicks;									
								} else {
									offDelta = (int) (graceTicks * 0.9);
								}
								((Track) parts.get(currentPart)).addNote(note4);
								((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
										note4.tick + offDelta, 0,
										trackNumber,
										note4.midiNote, 0));
							}
							if (backupActive) {
								((Track) parts.get(currentPart)).addEvent(
										new EightStepSettings(trillNote.tick + graceTicks,
												0, trackNumber,
												trillNote.midiNote, 0));
								addRepeatBlocks(graceTicks,
										trackNumber,
										anchorNote, subdiv);
							}
							if (!backupActive) {
								lastNote.tick += backupTotal;
								lastNote.columnX = lastNote.tick;
								lastNote.accidental = backupTotal;
							}						
							GraceNotes.clear();
						}
						else {
							graceTicks = (int) (duration * 0.1);
							int anchorNote = 1;
							int subdiv = 0;

							for (int i = 0; i < noteCount; i++) {
								PianoNote note4 = (PianoNote) GraceNotes.notes.get(i);
								if (backupActive) {
									subdiv = mapSubdivision(trillNote.lengthCode);
									
									double segmentSize = 1.0 / (subdiv * 2 + 3);
									graceTicks = (int) ((backupTicks - trillNote.accidental) * segmentSize);
									anchorNote = trillNote.midiNote + computeNoteOffset(trillNote);									
								}
								int beatLength = getNoteTicks(5, divisions);
								if (graceTicks > beatLength)
									graceTicks = beatLength / 2 - 1;
								int len_b = graceTicks;
								note4.stemDirection = len_b;
								note4.stemLength = noteCount - i;
								backupTotal += len_b;
								if (backupActive) {
									note4.tick -= len_b * (noteCount - i);
									note4.columnX = note4.tick;
								} else {
									note4.tick += len_b * i;
									note4.columnX = note4.tick;
								}
								((Track) parts.get(currentPart)).notes.add(note4);
								
								int offDelta;
								if (backupActive) {
									offDelta = graceTicks;									
								} else {
									offDelta = (int) (graceTicks * 0.9);
								}
								((Track) parts.get(currentPart)).addNote(note4);
								((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
										note4.tick + offDelta, 0,
										trackNumber,
										note4.midiNote, 0));
							}
							if (backupActive) {
								((Track) parts.get(currentPart)).addEvent(
										new EightStepSettings(trillNote.tick + graceTicks,
												0, trackNumber,
												trillNote.midiNote, 0));
								addRepeatBlocks(graceTicks,
										trackNumber,
										anchorNote, subdiv);
							}
							if (!backupActive) {
								lastNote.tick += backupTotal;
								lastNote.columnX = lastNote.tick;
								lastNote.accidental = backupTotal;
							}
							GraceNotes.clear();
						}
						if (!backupActive) {
							insertMarker(cursorTick, noteCount,	backupTotal);
						}
						if (backupActive) {
							// In trill mode the marker goes back by the grace total, to where the
							// graces now start.
							insertMarker(cursorTick - backupTotal, noteCount, backupTotal);
							// Trill state is consumed by the first non-grace note that follows, so
							// a trill reaches over one note only.
							backupActive = false;
							trillNote = null;
							backupTicks = 0;
						}
					} else {						
						// With no grace notes, a positive lookupTempo offset delays the note and
						// is recorded in accidental, the same way a grace shift is.
						int offset = lookupTempo(cursorTick);
						if(offset>0) {
							lastNote.tick += offset;
							lastNote.columnX = lastNote.tick;
							lastNote.accidental = offset;
						}
						else backupTotal = 0;

						if (backupActive) {
							int subdiv = mapSubdivision(trillNote.lengthCode);
							double segmentSize = 1.0 / (subdiv * 2 + 1);
							int step = (int) ((backupTicks - trillNote.accidental) * segmentSize);
							int anchorNote = trillNote.midiNote
									+ computeNoteOffset(trillNote);
							int trackId = ((Track) parts.get(currentPart)).number;
							
							((Track) parts.get(currentPart)).addEvent(
									new EightStepSettings(trillNote.tick + step, 0,
											trackId, trillNote.midiNote, 0));
							addRepeatBlocks(step, trackId, anchorNote, subdiv);
							backupActive = false;
							trillNote = null;
							backupTicks = 0;
						}
					}
					
					((Track) parts.get(currentPart)).notes.add(lastNote);

					// A slur start or continue keeps the note-off at the full duration instead of
					// 90%.
					if(lastNote.pendingNotes.size()>0) {
						for(int i=0; i<lastNote.pendingNotes.size(); i++) {
							Articulation noteItem = (Articulation)lastNote.pendingNotes.get(i);
							if (noteItem.kind == 1 || noteItem.kind == 2) {
								delta = duration;
								break;
							}
						}
					}
					// beamCount is set by a staccato. Example for 480 ticks: plain 432, slurred
					// 480, staccato 240, slurred staccato 336.
					if (lastNote.beamCount > 0) {
						if (delta == duration)
							delta = (int)(duration * 0.7);
						else delta = (int)(duration * 0.5);
					}
					
					// A trill-mark sets dynamic to 1, which holds back this note's note-off. The
					// next non-grace note emits it together with the trill's repeats.
					notationsNode = findChildNode(noteNode, "notations");
					if (notationsNode != null) {
						Element notationsElem = (Element) notationsNode;
						Node ornamentsNode = findChildNode(notationsNode, "ornaments");
						if (ornamentsNode != null && findChildNode(ornamentsNode, "trill-mark") != null) {
							lastNote.dynamic = 1;
							backupActive = true;
							trillNote = lastNote;
							backupTicks = duration;								
						}
					}
					
					// The first fermata note after the last cursor adds a cursor to part 0 at its
					// tick, with the current cursor's duration times fermataSetting. The next note
					// without a fermata adds one that restores the saved duration. cachedPages and
					// cachedStaffs keep each new cursor alongside the one it replaced.
					if (lastNote.pitchBend > 0) {
						if (!fermataActive) {
							if (Cursor.cursors.size()>0) {
								if(lastNote.tick>((Cursor) Cursor.cursors.get(Cursor.cursors.size()-1)).tick) {
									fermataActive = true;
									
									currentEvent = Cursor.findAt(lastNote.tick);
									Cursor newEvent = new Cursor(lastNote.tick, 0, 
												(int) (currentEvent.duration() * 1.0 * fermataSetting));
									((Track) parts.get(0)).addCursor(newEvent);
									cachedPages.add(newEvent);
									cachedStaffs.add(currentEvent);
								}
							}
							else {
								fermataActive = true;
								// With no cursors yet, a default Cursor supplies the duration to
								// scale.
								currentEvent = new Cursor();
								Cursor newEvent = new Cursor(lastNote.tick, 0, 
											(int) (currentEvent.duration() * 1.0 * fermataSetting));
								((Track) parts.get(0)).addCursor(newEvent);
								cachedPages.add(newEvent);
								cachedStaffs.add(currentEvent);
							}
						}
					} else {
						if (fermataActive) {
							((Track) parts.get(0)).addCursor(new Cursor(lastNote.tick,
									0, currentEvent.duration()));
							fermataActive = false;
						}
					}

					// A tie-stop note is marked isRest and sends no new note-on, so the tied sound
					// carries on; the note-off below still ends it. While a shift is active, a
					// direction other than 1 or 2 adds no note at all.
					if (!lastNote.isRest) {
						if (octaveShiftActive) {
							if (octaveShiftDirection == 1) {
								int midiNoteShifted = midiNote + 12;
								if (midiNoteShifted > 127)
									midiNoteShifted = 127;
								((Track) parts.get(currentPart)).addNote(new PianoNote(
										lastNote.tick, 0,
										trackNumber, midiNoteShifted,
										lastNote.duration));
							} else if (octaveShiftDirection == 2) {
								int midiNoteShifted = midiNote - 12;
								if (midiNoteShifted < 0)
									midiNoteShifted = 0;
								((Track) parts.get(currentPart)).addNote(new PianoNote(
										lastNote.tick, 0,
										trackNumber, midiNoteShifted,
										lastNote.duration));
							}
						} else
							((Track) parts.get(currentPart)).addNote(lastNote);
					}

					// The condition reduces to "no tie start and no trill", because those notes
					// get their note-off elsewhere. Both branches emit the note-off at
					// lastNote.tick + delta, moved by an octave and clamped to 0..127 while a
					// shift is active.
					if ((!lastNote.hasLyric && !lastNote.isRest
							|| lastNote.isRest && !lastNote.hasLyric)
							&& lastNote.dynamic == 0) {
						if (lastNote.articulation == 0) {
							if (octaveShiftActive) {
								if (octaveShiftDirection == 1) {
									midiNote += 12;
									if (midiNote > 127)
										midiNote = 127;
									((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
											lastNote.tick + delta, 0,
											trackNumber, midiNote,
											0));
								} else if (octaveShiftDirection == 2) {
									midiNote -= 12;
									if (midiNote < 0)
										midiNote = 0;
									((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
											lastNote.tick + delta, 0,
											trackNumber, midiNote,
											0));
								}
							} else {
								((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
										lastNote.tick + delta, 0,
										trackNumber, 
										midiNote, 0));
							}

						} else {
							if (octaveShiftActive) {
								if (octaveShiftDirection == 1) {
									midiNote += 12;
									if (midiNote > 127)
										midiNote = 127;
									((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
											lastNote.tick + delta, 0,
											trackNumber, midiNote,
											0));
								} else if (octaveShiftDirection == 2) {
									midiNote -= 12;
									if (midiNote < 0)
										midiNote = 0;
									((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
											lastNote.tick + delta, 0,
											trackNumber, midiNote,
											0));
								}
							} else {
								((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
										lastNote.tick + delta, 0,
										trackNumber, midiNote,
										0));
							}
						}
					}
					int articulation = lastNote.articulation;
				}
				
				// This also runs for grace notes, which skip the block above. A wavy-line only
				// sets draggingFlag.
				notationsNode = findChildNode(noteNode, "notations");
				if (notationsNode != null) {
					Element notationsElem = (Element) notationsNode;
					Node ornamentsNode = findChildNode(notationsNode, "ornaments");
					if (ornamentsNode != null) {
						if (findChildNode(ornamentsNode, "trill-mark") != null) {
							lastNote.dynamic = 1;
							backupActive = true;
							trillNote = lastNote;
							backupTicks = duration;								
						}
						//Waveline
						if (findChildNode(ornamentsNode, "wavy-line") != null) {
							draggingFlag = true;
						}
					}
				}					
				
				endingOpen = true;
			} else {
				// In a rest, lastNote still points at the previous note until it is replaced
				// below. Tie marks here therefore update that note, and a tie needs a note before
				// it.
				NodeList nodes = noteElem.getElementsByTagName("tie");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element tieElement = (Element) nodes.item(i);
					String stopstart = tieElement.getAttribute("type");
					if (stopstart.equals("start")) {
						if (tiePending) {
							((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
									tiedNoteTick + (int) (tiedNoteDuration * 0.9), 0,
									trackNumber, tiedNoteNumber, 0));
							tiePending = false;
						}
						lastNote.hasLyric = true;
						tiePending = true;
						tiedNoteNumber = lastNote.midiNote;
						tiedNoteTick = lastNote.tick;
						tiedNoteDuration = duration;
					}										
					if (stopstart.equals("stop")) {
						lastNote.isRest = true;
						tiePending = false;
					}
				}
				if (nodes.getLength() == 0 && tiePending) {
					((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
							tiedNoteTick + (int) (tiedNoteDuration * 0.9), 0, 
							trackNumber, tiedNoteNumber, 0));
					tiePending = false;
				}

				// A rest becomes a note with midiNote 1 and velocity 100 in the note list. It is
				// never passed to addNote or addEvent, so it makes no sound.
				lastNote = new PianoNote(cursorTick, 0,
						 trackNumber, 
						 1, 100);
				
				lastNote.track2 = voice;
				
				lastNote.dotted = true;
								
				Node typeNode = findChildNode(noteNode, "type");
				if (typeNode != null) {
					lastNote.lengthCode = durationTicks(typeNode.getFirstChild().getNodeValue(), dotted);
				} else {
					// Without a type, the scaled duration picks the code. With ticksPerQuarter
					// 480, 1920 gives 1 and 240 gives 4; any other value leaves lengthCode
					// unchanged.
					if (duration == ticksPerQuarter * 4)
						lastNote.lengthCode = 1;
					else if (duration == ticksPerQuarter * 2)
						lastNote.lengthCode = 2;
					else if (duration == ticksPerQuarter)
						lastNote.lengthCode = 3;
					else if (duration == ticksPerQuarter / 2)
						lastNote.lengthCode = 4;
					else if (duration == ticksPerQuarter / 4)
						lastNote.lengthCode = 5;
					else if (duration == ticksPerQuarter / 8)
						lastNote.lengthCode = 6;
					else if (duration == ticksPerQuarter / 16)
						lastNote.lengthCode = 7;
				}
				
				// dirty is set only here, when chordMode is 2 and the rest runs past the measure
				// end.
				if (chordMode == 2) {
					if (cursorTick + duration > measureStart	+ computeTickSpan()) {
						dirty = true;
					}
				}

				// A rest that fills the whole span gets -1, overriding the code set above.
				if (duration == computeTickSpan()) {
					lastNote.lengthCode = -1;
				}
				
				((Track) parts.get(currentPart)).notes.add(lastNote);
				
				endingOpen = true;
				if (fermataActive) {
					((Track) parts.get(0)).addCursor(new Cursor(lastNote.tick, 0,
								currentEvent.duration()));
					fermataActive = false;
				}
			}

			// A lyric without a number counts as verse 1. Verses 1 to 4 go to lyrics1..lyrics4,
			// and only verse 1 is also passed to addLyric; other numbers are ignored. Each lyric
			// needs a text child.
			NodeList lyricNodes = noteElem.getElementsByTagName("lyric");
			for (int i = 0; i < lyricNodes.getLength(); i++) {
				Node lyricNode2 = lyricNodes.item(i);
				if (lyricNode2 != null) {
					Element lyricElem2 = (Element) lyricNode2;
					String number = lyricElem2.getAttribute("number");
					if (number.equals("")) {
						String text = getChildText(lyricNode2, "text");
						String syllabic = getChildText(lyricNode2, "syllabic");
						// Java requires every runtime to support UTF-8, so this catch is not
						// reached in practice.
						try {
							MeasureEvent newEvent = new MeasureEvent(lastNote.tick, 0, text.getBytes("UTF-8"));
							((Track) parts.get(currentPart)).lyrics1.add(newEvent);
							((Track) parts.get(currentPart)).addLyric(newEvent);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}		
					} else if (isNumeric(number)) {
						switch ((int) Double.parseDouble(number)) {
						case 1:
							String text = getChildText(lyricNode2, "text");
							String syllabic = getChildText(lyricNode2,	"syllabic");
							try {
								MeasureEvent newEvent = new MeasureEvent(lastNote.tick, 0, text.getBytes("UTF-8"));
								((Track) parts.get(currentPart)).lyrics1.add(newEvent);
								((Track) parts.get(currentPart)).addLyric(newEvent);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}		
							break;

						case 2:
							text = getChildText(lyricNode2, "text");
							syllabic = getChildText(lyricNode2, "syllabic");
							try {
								MeasureEvent newEvent = new MeasureEvent(lastNote.tick, 0, text.getBytes("UTF-8"));
								((Track) parts.get(currentPart)).lyrics2.add(newEvent);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}		
							break;

						case 3:
							text = getChildText(lyricNode2, "text");
							syllabic = getChildText(lyricNode2, "syllabic");
							try {
								MeasureEvent newEvent = new MeasureEvent(lastNote.tick, 0, text.getBytes("UTF-8"));
								((Track) parts.get(currentPart)).lyrics3.add(newEvent);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}		
							break;

						case 4:
							text = getChildText(lyricNode2, "text");
							syllabic = getChildText(lyricNode2, "syllabic");
							try {
								MeasureEvent newEvent = new MeasureEvent(lastNote.tick, 0, text.getBytes("UTF-8"));
								((Track) parts.get(currentPart)).lyrics4.add(newEvent);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			}			

			
			// clickCount keeps this note's start tick and eighthCounter its duration, so the next
			// chord note can rewind. Grace notes carry no duration in MusicXML and leave
			// cursorTick where it was.
			clickCount = cursorTick;
			cursorTick += duration;
			eighthCounter = duration;
			
			if (lastNote != null) {
				Node stemNode;
				// Stem down gives 1, up 0, none 2, and any other value 0.
				if ((stemNode = findChildNode(noteNode, "stem")) != null) {
					if (stemNode.getFirstChild().getNodeValue().equals("down")) {
						lastNote.channel4 = 1;
					} else if (stemNode.getFirstChild().getNodeValue().equals("up")) {
						lastNote.channel4 = 0;
					} else if (stemNode.getFirstChild().getNodeValue().equals("none")) {
						lastNote.channel4 = 2;
					} else {
						lastNote.channel4 = 0;
					}
				}
				if (staff > 0) {
					// sustainFlag holds the staff number.
					lastNote.sustainFlag = (int) Double.parseDouble(staffNode.getFirstChild()
						.getNodeValue());
				}
				// Beams are tracked per level 1..5 in separate lists: one set for notes with
				// stemDirection 0, another for grace notes. Grace beams use fastForwardButton,
				// cursorState, cursorBackup and graceBeam4 for levels 1..4 and have no level 5.
				NodeList beamNodes = noteElem.getElementsByTagName("beam");
				for (int i = 0; i < beamNodes.getLength(); i++) {
					Element beamElem = (Element) beamNodes.item(i);
					int beamno = (int) Double.parseDouble(beamElem
						.getAttribute("number"));
					String action = beamElem.getFirstChild().getNodeValue();
					if (action.equals("begin")) {
						lastNote.tied = true;
						switch (beamno) {
						case 1:
							if (lastNote.stemDirection == 0) {
								beam1 = new ItemList(beamno);
								beam1.items.add(lastNote);
								lastNote.linkedNotes.add(beam1);
							} else {
								fastForwardButton = new ItemList(beamno);
								fastForwardButton.items.add(lastNote);
								lastNote.linkedNotes.add(fastForwardButton);
							}
							break;
						case 2:
							if (lastNote.stemDirection == 0) {
								beam2 = new ItemList(beamno);
								beam2.items.add(lastNote);
								lastNote.linkedNotes.add(beam2);
							} else {
								cursorState = new ItemList(beamno);
								cursorState.items.add(lastNote);
								lastNote.linkedNotes.add(cursorState);
							}
							break;
						case 3:
							if (lastNote.stemDirection == 0) {
								beam3 = new ItemList(beamno);
								beam3.items.add(lastNote);
								lastNote.linkedNotes.add(beam3);
							} else {
								cursorBackup = new ItemList(beamno);
								cursorBackup.items.add(lastNote);
								lastNote.linkedNotes.add(cursorBackup);
							}
							break;
						case 4:
							if (lastNote.stemDirection == 0) {
								beam4 = new ItemList(beamno);
								beam4.items.add(lastNote);
								lastNote.linkedNotes.add(beam4);
							} else {
								graceBeam4 = new ItemList(beamno);
								graceBeam4.items.add(lastNote);
								lastNote.linkedNotes.add(graceBeam4);
							}
							break;
						case 5:
							if (lastNote.stemDirection == 0) {
								beam5 = new ItemList(beamno);
								beam5.items.add(lastNote);
								lastNote.linkedNotes.add(beam5);
							}
							break;
						}
					} else if (action.equals("continue")) {
						lastNote.tied = true;

						if (lastNote.stemDirection == 0) {
							// A continue normally extends the open beam, skipping a note at the
							// same tick as its last entry so a chord counts once. When beamState
							// is neither 0 nor 1 and the note sits at measureStart, a new list is
							// started instead.
							if (beamState == 0 || beamState == 1	|| measureStart != lastNote.tick) {
								switch (beamno) {
								case 1:
									if (beam1 != null
										&& lastNote.stemDirection == 0) {
										PianoNote prevNote = (PianoNote) beam1.items
											.get(beam1.items.size() - 1);
										if (lastNote.tick != prevNote.tick) {
											beam1.items.add(lastNote);
										}
									}
									break;
								case 2:
									if (beam2 != null
										&& lastNote.stemDirection == 0) {
										PianoNote prevNote = (PianoNote) beam2.items
											.get(beam2.items.size() - 1);
										if (lastNote.tick != prevNote.tick) {
											beam2.items.add(lastNote);
										}
									}
									break;
								case 3:
									if (beam3 != null
										&& lastNote.stemDirection == 0) {
										PianoNote prevNote = (PianoNote) beam3.items
											.get(beam3.items.size() - 1);
										if (lastNote.tick != prevNote.tick) {
											beam3.items.add(lastNote);
										}
									}
									break;
								case 4:
									if (beam4 != null
										&& lastNote.stemDirection == 0) {
										PianoNote prevNote = (PianoNote) beam4.items
											.get(beam4.items.size() - 1);
										if (lastNote.tick != prevNote.tick) {
											beam4.items.add(lastNote);
										}
									}
									break;
								case 5:
									if (beam5 != null
										&& lastNote.stemDirection == 0) {
										PianoNote prevNote = (PianoNote) beam5.items
											.get(beam5.items.size() - 1);
										if (lastNote.tick != prevNote.tick) {
											beam5.items.add(lastNote);
										}
									}
									break;
								}
							} else {
								switch (beamno) {
								case 1:
									if (lastNote.stemDirection == 0) {
										beam1 = new ItemList(beamno);
										beam1.items.add(lastNote);
										lastNote.linkedNotes.add(beam1);
									}
									break;
								case 2:
									if (lastNote.stemDirection == 0) {
										beam2 = new ItemList(beamno);
										beam2.items.add(lastNote);
										lastNote.linkedNotes.add(beam2);
									}
									break;
								case 3:
									if (lastNote.stemDirection == 0) {
										beam3 = new ItemList(beamno);
										beam3.items.add(lastNote);
										lastNote.linkedNotes.add(beam3);
									}
									break;
								case 4:
									if (lastNote.stemDirection == 0) {
										beam4 = new ItemList(beamno);
										beam4.items.add(lastNote);
										lastNote.linkedNotes.add(beam4);
									}
									break;
								case 5:
									if (lastNote.stemDirection == 0) {
										beam5 = new ItemList(beamno);
										beam5.items.add(lastNote);
										lastNote.linkedNotes.add(beam5);
									}
									break;
								}
							}
						} else {
							switch (beamno) {
							case 1:
								if (fastForwardButton != null
									&& lastNote.stemDirection > 0) {
									fastForwardButton.items.add(lastNote);
								}
								break;
							case 2:
								if (cursorState != null
									&& lastNote.stemDirection > 0) {
									cursorState.items.add(lastNote);
								}
								break;
							case 3:
								if (cursorBackup != null
									&& lastNote.stemDirection > 0) {
									cursorBackup.items.add(lastNote);
								}
								break;
							case 4:
								if (graceBeam4 != null
									&& lastNote.stemDirection > 0) {
									graceBeam4.items.add(lastNote);
								}
								break;
							}
						}
					} else if (action.equals("end")) {
						// An end appends without the same-tick check.
						lastNote.tied = true;

						switch (beamno) {
						case 1:
							if (lastNote.stemDirection == 0) {
								if (beam1 != null
									&& lastNote.stemDirection == 0) {
									beam1.items.add(lastNote);
								}
							} else {
								if (fastForwardButton != null
									&& lastNote.stemDirection > 0) {
									fastForwardButton.items.add(lastNote);
								}
							}
							break;
						case 2:
							if (lastNote.stemDirection == 0) {
								if (beam2 != null
									&& lastNote.stemDirection == 0) {
									beam2.items.add(lastNote);
								}
							} else {
								if (cursorState != null
									&& lastNote.stemDirection > 0) {
									cursorState.items.add(lastNote);
								}
							}
							break;
						case 3:
							if (lastNote.stemDirection == 0) {
								if (beam3 != null
									&& lastNote.stemDirection == 0) {
									beam3.items.add(lastNote);
								}
							} else {
								if (cursorBackup != null
									&& lastNote.stemDirection > 0) {
									cursorBackup.items.add(lastNote);
								}
							}
							break;
						case 4:
							if (lastNote.stemDirection == 0) {
								if (beam4 != null
									&& lastNote.stemDirection == 0) {
									beam4.items.add(lastNote);
								}
							} else {
								if (graceBeam4 != null
									&& lastNote.stemDirection > 0) {
									graceBeam4.items.add(lastNote);
								}
							}
							break;
						case 5:
							if (lastNote.stemDirection == 0) {
								if (beam5 != null
									&& lastNote.stemDirection == 0) {
									beam5.items.add(lastNote);
								}
							}
							break;
						}
					} else if (action.equals("backward hook")) {
						// A backward hook sets isLast and a forward hook sets isFirst; neither
						// joins a beam list.
						lastNote.tied = true;
						lastNote.isLast = true;
					} else if (action.equals("forward hook")) {
						lastNote.tied = true;
						lastNote.isFirst = true;
					}
				}
		
				notationsNode = findChildNode(noteNode, "notations");
				if (notationsNode != null) {
					if ((findChildNode(notationsNode, "arpeggiate")) != null) {
						lastNote.inChord = true;
					}
					Node tiedNode = findChildNode(notationsNode, "tied");
					if (tiedNode != null) {
						String tied = ((Element) tiedNode).getAttribute("type");
						if (tied.compareToIgnoreCase("start") == 0 || tied.compareToIgnoreCase("end") != 0) {
						}
					}
				}
				
				// Grace notes are held here until the next non-grace note places them.
				if (swGrace) {
					GraceNotes.notes.add(lastNote);
				}
			}
			NodeList nodes = noteElem.getElementsByTagName("direction");
			for (int i = 0; i < nodes.getLength(); i++) {
				nodes.item(i);
			}
		}
	}

}
