package com.dranolix.midiplayertrial;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * One track of a MIDI file (an MTrk chunk) or one part of a MusicXML score: its events, the
 * notes, controllers and programs sorted out of them, the notation read from MusicXML and the
 * flags the player's dialogs set on it.
 */
public class Track {
	public static final byte[] trackMagic = { 'M', 'T', 'r', 'k' };

	protected static ArrayList allTracks = new ArrayList();
	// barlines of the score, shared by all parts
	protected static ArrayList barlines = new ArrayList();
	protected static ArrayList markers = barlines;
	protected static boolean showChords = false;
	protected static boolean expandTrebleBass = false;

	// every event in the order it was read or added, and the same events sorted by tick
	protected ArrayList events = new ArrayList();
	protected TreeSet<MidiEvent> sortedEvents = new TreeSet<MidiEvent>();
	protected TreeSet<MidiEvent> noteEvents = sortedEvents;
	protected TreeSet<MidiEvent> editedEvents = new TreeSet<MidiEvent>();
	protected ArrayList eventList = events;
	private EndOfTrackEvent endOfTrack;
	private int length;

	// null while the track holds no note
	protected ArrayList notes = null;
	protected ArrayList noteList = new ArrayList();
	protected ArrayList pianoNotes = noteList;
	protected ArrayList chordNotes = new ArrayList();
	// null while the track holds no note, like notes
	protected ArrayList chordGroups = null;
	protected ArrayList upperGroups = new ArrayList();
	protected ArrayList lowerGroups = new ArrayList();
	protected ArrayList upperNotes = new ArrayList();
	protected ArrayList lowerNotes = new ArrayList();
	protected ArrayList restEvents = new ArrayList();

	// pan controllers (one per channel; the player's highlight writes its pans to volumeControllers),
	// volume controllers and program changes
	protected ArrayList<Controller> volumeControllers = new ArrayList<Controller>();
	protected ArrayList controllers = new ArrayList();
	protected ArrayList controllerEvents = volumeControllers;
	protected ArrayList<Controller> eventControllers = volumeControllers;
	protected ArrayList<Controller> portControllers = volumeControllers;
	protected ArrayList channels = volumeControllers;
	protected ArrayList noteEntries = volumeControllers;
	protected ArrayList controls = volumeControllers;
	protected ArrayList controllerValues = new ArrayList();
	protected ArrayList<Controller> panControllers = volumeControllers;
	protected ArrayList pans = panControllers;
	protected ArrayList sustainControllers = panControllers;
	protected ArrayList velocityEvents = new ArrayList();
	protected ArrayList programs = new ArrayList();
	protected ArrayList programNumbers = new ArrayList();
	protected ArrayList noteEventValues = programNumbers;

	// text: meta events of the track, lyrics by verse
	protected ArrayList metaEvents = new ArrayList();
	protected ArrayList lyrics = new ArrayList();
	protected ArrayList lyrics1 = new ArrayList();
	protected ArrayList lyrics2 = new ArrayList();
	protected ArrayList lyrics3 = new ArrayList();
	protected ArrayList lyrics4 = new ArrayList();

	// notation of a MusicXML part
	protected ArrayList hairpins = new ArrayList();
	protected ArrayList positions = new ArrayList();
	protected ArrayList octaveShifts = positions;
	protected ArrayList dynamics = new ArrayList();
	protected ArrayList dynamicsUpper = new ArrayList();
	protected ArrayList dynamicsLower = new ArrayList();
	protected ArrayList directions = new ArrayList();
	protected ArrayList clefs = new ArrayList();
	protected ArrayList upperClefs = new ArrayList();
	protected ArrayList lowerClefs = new ArrayList();
	protected ArrayList<Note2> slurs = new ArrayList<Note2>();
	protected ArrayList staffs = volumeControllers;
	protected ArrayList staff = null;
	protected ArrayList contents = null;
	protected ArrayList items = volumeControllers;
	protected ArrayList upperItems = new ArrayList();
	protected ArrayList lowerItems = new ArrayList();
	protected ArrayList singleItems = new ArrayList();
	protected ArrayList repeatStarts = new ArrayList();
	protected ArrayList repeatEnds = new ArrayList();
	protected ArrayList volta1Marks = new ArrayList();
	protected ArrayList volta2Marks = new ArrayList();
	protected boolean upperFlag, lowerFlag, singleFlag;
	private int dynamicIndex = 0;

	protected boolean audible, deleted, disabled, excluded, firstSetting, secondSetting,
			thirdSetting, hidden, hide, highlight, highlightFirst, highlightSecond,
			ignored, isDrum, isGenerated, isMetronome, isPreview, mute, muted, mutedView,
			pedalDown, pedalHeld, primary, selected, shaded, skipped, solo, soloMuted,
			visible = true, volumeSolo, metronomeTrack;
	protected int channel, clefIndex, keyShift, lastGroup, lastLower, lastUpper, measureNumber,
			number, transposeShift;
	protected String id = "", instrumentName = "", name = "", partName = "", title = "";

	public Track() {
		allTracks.add(this);
	}

	/**
	 * Reads one MTrk chunk: the tag, the length and the delta-timed events up to the end of
	 * track.
	 */
	public Track(BufferedInputStream in) throws IOException {
		this();
		byte[] header = new byte[8];
		in.read(header);
		if (!ByteUtils.regionEquals(header, trackMagic, 0, 4)) {
			System.out.println("Track identifier not MTrk");
			return;
		}
		length = ByteUtils.readUnsignedInt(header, 4, 4);
		byte[] data = new byte[length];
		int n = 0;
		while (n < length) {
			int r = in.read(data, n, length - n);
			if (r < 0)
				break;
			n += r;
		}
		// a fresh grouping, and the lowest and highest notes of this track alone
		PianoNote.resetAll();
		ByteArrayInputStream chunk = new ByteArrayInputStream(data);
		int tick = 0;
		while (chunk.available() > 0) {
			int delta = new EventMeta(chunk).getValue();
			tick += delta;
			MidiEvent e = MidiEvent.readEvent(tick, delta, chunk);
			if (e == null || e instanceof EndOfTrackEvent)
				break;
			if (e instanceof PianoNote)
				addNote((PianoNote) e);
			else if (e instanceof MeasureEvent)
				addLyric((MeasureEvent) e);
			else
				addEvent(e);
			if (e instanceof NoteEvent) {
				programs.add(e);
				programNumbers.add(Integer.valueOf(((NoteEvent) e).data1));
			} else if (e instanceof Controller) {
				Controller c = (Controller) e;
				if (c.data1 == 7) {
					controllers.add(c);
					controllerValues.add(Integer.valueOf(c.data2));
				} else if (c.data1 == 10)
					panControllers.add(c);
			} else if (e instanceof TrackNameEvent)
				title = name = ((TrackNameEvent) e).getText();
			else if (e instanceof MetaEvent && !(e instanceof MeasureEvent)
					&& !(e instanceof TempoEvent)
					&& !(e instanceof TimeSignatureEvent) && !(e instanceof KeySignatureEvent))
				metaEvents.add(e);
		}
		// A note track the file gives no volume, pan or program gets the defaults as a MusicXML
		// part does (added as events, so the file is written with them), and the mixer's lookups
		// (volumeControllers.get(0), ...) hold.
		if (notes != null) {
			int ch = ((MidiEvent2) notes.get(0)).getChannel();
			if (controllers.isEmpty()) {
				controllers.add(new Controller(0, ch, 7, 100));
				addEvent((Controller) controllers.get(0));
				controllerValues.add(Integer.valueOf(100));
			}
			if (panControllers.isEmpty()) {
				panControllers.add(new Controller(0, ch, 10, 64));
				addEvent(panControllers.get(0));
			}
			if (programs.isEmpty()) {
				programs.add(new NoteEvent(0, ch, 0));
				addEvent((NoteEvent) programs.get(0));
				programNumbers.add(Integer.valueOf(0));
			}
		}
		if (notes != null)
			finish();
	}

	public static Track create() {
		return new Track();
	}

	public void addEvent(MidiEvent e) {
		events.add(e);
		sortedEvents.add(e);
		if (e instanceof PianoNote)
			velocityEvents.add(e);
	}

	public void add(MidiEvent e) {
		if (e instanceof PianoNote)
			addNote((PianoNote) e);
		else
			addEvent(e);
	}

	public void addNote(PianoNote note) {
		if (notes == null)
			contents = notes = new ArrayList();
		notes.add(note);
		noteList.add(note);
		addEvent(note);
	}

	/**
	 * A note-on at tick and its note-off duration ticks later.
	 */
	public void addNote(int channel, int pitch, int velocity, int tick, int duration) {
		addNote(new PianoNote(tick, 0, channel, pitch, velocity));
		addEvent(new EightStepSettings(tick + duration, 0, channel, pitch, 0));
	}

	public void addNoteAt(int channel, int pitch, int velocity, int tick, int duration) {
		addNote(channel, pitch, velocity, tick, duration);
	}

	public void addCursor(TempoEvent tempo) { addEvent(tempo); }
	public void addSequence(TempoEvent tempo) { addEvent(tempo); }
	public void addProgram(NoteEvent program) { addEvent(program); }

	public void addLyric(MeasureEvent lyric) {
		lyrics.add(lyric);
		addEvent(lyric);
	}

	public TreeSet<MidiEvent> getEvents() {
		return sortedEvents;
	}

	/**
	 * Moves every event at or after tick later by length ticks, opening a gap there.
	 */
	public void splitAt(int tick, int length) {
		for (int i = 0; i < events.size(); i++) {
			MidiEvent e = (MidiEvent) events.get(i);
			if (e.tick >= tick)
				e.tick += length;
		}
		refreshTrack();
	}

	/**
	 * Closes the last open chord group of the notes built for this track and takes the groups.
	 */
	public void finish() {
		// A MusicXML part (PlayMidi.hasChanged): its notes were placed voice by voice and grouped
		// by no constructor, so they are put in column order and each column becomes one group.
		if (PlayMidi.hasChanged && notes != null) {
			notes.sort((a, b) -> ((PianoNote) a).columnX - ((PianoNote) b).columnX);
			chordGroups = new ArrayList();
			Note2 group = null;
			for (int i = 0; i < notes.size(); i++) {
				PianoNote note = (PianoNote) notes.get(i);
				if (group == null || group.index != note.columnX) {
					if (group != null)
						group.findExtremes();
					group = new Note2(note.columnX);
					chordGroups.add(group);
				}
				group.notes.add(note);
			}
			if (group != null)
				group.findExtremes();
			staff = chordGroups;
			return;
		}
		if (PianoNote.currentGroup != null)
			PianoNote.currentGroup.findExtremes();
		chordGroups = PianoNote.groups;
		// notes made later (the metronome's, a note carried over a bar line) join no group of this track
		PianoNote.resetNotes();
		// the track has a staff (getTotalHeight counts its row) once it has groups
		staff = chordGroups;
		// the index of the last group, up to which a bar draws the track's groups
		lastGroup = chordGroups.size() - 1;
		// the clef of its staff (0 treble, 1 bass): from the middle of the track's lowest and
		// highest notes, below middle C a bass staff
		clefIndex = PianoNote.minNoteValue + PianoNote.maxNoteValue < 120 ? 1 : 0;
	}

	// the end of track, placed at the last event's tick
	public EndOfTrackEvent closeTrack() {
		int last = sortedEvents.isEmpty() ? 0 : sortedEvents.last().tick;
		endOfTrack = new EndOfTrackEvent(last, 0);
		return endOfTrack;
	}

	// sorts the events again after their ticks or data changed
	public void refreshTrack() {
		sortedEvents.clear();
		sortedEvents.addAll(events);
	}

	public void clear() {
		events.clear();
		sortedEvents.clear();
		editedEvents.clear();
		if (notes != null)
			notes.clear();
		noteList.clear();
		chordGroups = new ArrayList();
		metaEvents.clear();
		lyrics.clear();
	}

	public int getLength() {
		return sortedEvents.isEmpty() ? 0 : sortedEvents.last().tick;
	}

	/**
	 * Writes the MTrk chunk: tag, length, the events sorted by tick with their deltas worked out
	 * again, and the end of track.
	 */
	public void write(FileOutputStream out) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int lastTick = 0;
		for (MidiEvent e : sortedEvents) {
			if (e instanceof EndOfTrackEvent)
				continue;
			// out of Live mode a track the mixer mutes (pedalDown) or leaves out of a solo (soloMuted)
			// goes without its notes; Live mode silences it in the stream
			if (!PlayMidi.applyOnClose && (pedalDown || soloMuted) && e instanceof PianoNote)
				continue;
			e.setDeltaTime(e.tick - lastTick);
			lastTick = e.tick;
			e.write(body, true);
		}
		closeTrack().setDeltaTime(endOfTrack.tick - lastTick);
		endOfTrack.write(body, true);
		out.write(trackMagic);
		out.write(ByteUtils.intToBytes(body.size(), 4));
		body.writeTo(out);
	}

	// dynamics of the staff: 0 (or -3 and lower) both staves, 1 or -1 upper, 2 or -2 lower
	private ArrayList dynamicsOf(int staff) {
		if (staff == 1 || staff == -1)
			return dynamicsUpper;
		if (staff == 2 || staff == -2)
			return dynamicsLower;
		return dynamics;
	}

	/**
	 * The last dynamic of the staff at or before tick, null when there is none.
	 */
	public Dynamics findDynamics(int tick, int staff) {
		Dynamics match = null;
		ArrayList list = dynamicsOf(staff);
		for (int i = 0; i < list.size() && ((Dynamics) list.get(i)).ticks <= tick; i++)
			match = (Dynamics) list.get(i);
		return match;
	}

	public void resetSegments() {
		dynamicIndex = 0;
	}

	/**
	 * Like findDynamics for ticks asked in ascending order after resetSegments: the search goes
	 * on from the dynamic found last.
	 */
	public Dynamics dynamicAt(int tick, int staff) {
		ArrayList list = dynamicsOf(staff);
		while (dynamicIndex + 1 < list.size() && ((Dynamics) list.get(dynamicIndex + 1)).ticks <= tick)
			dynamicIndex++;
		if (dynamicIndex < list.size() && ((Dynamics) list.get(dynamicIndex)).ticks <= tick)
			return (Dynamics) list.get(dynamicIndex);
		return null;
	}

	public List<Dynamics> dynamicsInRange(int startTick, int endTick, int staff) {
		ArrayList<Dynamics> result = new ArrayList<Dynamics>();
		ArrayList list = dynamicsOf(staff);
		for (int i = 0; i < list.size(); i++) {
			Dynamics d = (Dynamics) list.get(i);
			if (d.ticks >= startTick && d.ticks < endTick)
				result.add(d);
		}
		return result;
	}

	// the lyric text at the tick, null when there is none
	public String getLyric(int tick) {
		for (int i = 0; i < lyrics.size(); i++)
			if (((MeasureEvent) lyrics.get(i)).tick == tick)
				return ((MeasureEvent) lyrics.get(i)).getText();
		return null;
	}

	// the text of the other verses at the tick, joined, null when there is none
	public String getLabelAt(int tick) {
		String label = null;
		ArrayList[] verses = { lyrics2, lyrics3, lyrics4 };
		for (ArrayList verse : verses)
			for (int i = 0; i < verse.size(); i++)
				if (((MeasureEvent) verse.get(i)).tick == tick)
					label = label == null ? ((MeasureEvent) verse.get(i)).getText()
							: label + "\n" + ((MeasureEvent) verse.get(i)).getText();
		return label;
	}

	// clefs hold their tick in the octave field they were built with
	public Clef clefAt(int tick) {
		for (int i = 0; i < clefs.size(); i++)
			if (((Clef) clefs.get(i)).octave == tick)
				return (Clef) clefs.get(i);
		return null;
	}

	public Clef clefBefore(int tick) {
		Clef match = null;
		for (int i = 0; i < clefs.size() && ((Clef) clefs.get(i)).octave < tick; i++)
			match = (Clef) clefs.get(i);
		return match;
	}

	public Clef findClef(int tick) { return clefAt(tick); }
	public Clef findClefBefore(int tick) { return clefBefore(tick); }
	public Clef findClefAfter(int tick) { return clefAfter(tick); }

	public Clef clefAfter(int tick) {
		for (int i = 0; i < clefs.size(); i++)
			if (((Clef) clefs.get(i)).octave > tick)
				return (Clef) clefs.get(i);
		return null;
	}
}
