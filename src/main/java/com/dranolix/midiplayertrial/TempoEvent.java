package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Tempo meta event 0x51: microseconds per quarter note. Every tempo event joins the static tempo
 * map, which holds one entry per tick in ascending order (an event whose tick is not past the
 * last entry's is not added, as with KeySignatureEvent).
 */
public class TempoEvent extends MetaEvent {
	protected static ArrayList<TempoEvent> tempoEvents = new ArrayList<TempoEvent>();
	// the same tempo map under the names its callers use
	protected static ArrayList<TempoEvent> cursors = tempoEvents;
	protected static ArrayList<TempoEvent> events = tempoEvents;
	protected static ArrayList<TempoEvent> marks = tempoEvents;
	// the first tempo of the file, kept when the tempo map is scaled
	protected static int baseMicros = 500000;
	protected static float baseTempo = 120.0f;
	// note scale and spacing of the layout, stored before measures are placed
	protected static float scale;
	protected static int spacing;

	private int mpqn;	// the tempo played and written
	private int fileMpqn;	// the tempo as read from the file, which a tempo change scales
	protected double tickDuration;	// milliseconds per tick
	protected int mode;
	protected int value;
	protected int extent;

	public TempoEvent() {
		this(0, 0, 500000);
	}

	public TempoEvent(int tick, int delta, int mpqn) {
		super(tick, delta, 0x51, new EventMeta(3));
		this.mpqn = mpqn;
		this.fileMpqn = mpqn;
		refresh();
		if (tempoEvents.size() == 0) {
			baseMicros = mpqn;
			baseTempo = getBpm();
			tempoEvents.add(this);
		} else if (tempoEvents.get(tempoEvents.size() - 1).tick < tick) {
			tempoEvents.add(this);
		}
	}

	public static TempoEvent read(int tick, int delta, InputStream in) throws IOException {
		in.read(); // skip the length byte, always 3
		int mpqn = (in.read() << 16) + (in.read() << 8) + in.read();
		return new TempoEvent(tick, delta, mpqn);
	}

	public int getTempo() { return fileMpqn; }
	public int duration() { return mpqn; }

	public void setTempo(int mpqn) {
		this.mpqn = mpqn;
	}

	public float getBpm() {
		return 60000000.0f / mpqn;
	}

	public void setBpm(float bpm) {
		mpqn = Math.round(60000000.0f / bpm);
		refresh();
	}

	// recomputes the milliseconds per tick from the tempo and the file's division
	public void refresh() {
		tickDuration = mpqn / (MidiFile.getLastDivision() * 1000.0);
	}

	/**
	 * The last tempo at or before the tick, the first one when none is, null when there is none.
	 */
	public static TempoEvent findAt(int tick) {
		TempoEvent match = null;
		for (int n = tempoEvents.size() - 1; n >= 0; n--) {
			match = tempoEvents.get(n);
			if (match.tick <= tick)
				break;
		}
		return match;
	}

	public static int tempoOf(int tick) {
		TempoEvent t = findAt(tick);
		return t == null ? 500000 : t.mpqn;
	}

	public static float beatsAt(int tick) {
		TempoEvent t = findAt(tick);
		return t == null ? 120.0f : t.getBpm();
	}

	public static float widthAt(int tick) { return beatsAt(tick); }
	public static float divisionAt(int tick) { return beatsAt(tick); }

	protected static void clearAll() {
		tempoEvents = new ArrayList<TempoEvent>();
		cursors = tempoEvents;
		events = tempoEvents;
		marks = tempoEvents;
		baseMicros = 500000;
		baseTempo = 120.0f;
	}

	@Override
	protected void writeMetaHeader(OutputStream out) throws IOException {
		super.writeMetaHeader(out);
		out.write(3);
		out.write(mpqn >> 16);
		out.write(mpqn >> 8);
		out.write(mpqn);
	}

	@Override
	protected int bodyLength() {
		return 6;
	}

	/**
	 * Tick ascending, then larger delta first; tempos at the same place by tempo, after other
	 * events.
	 */
	@Override
	public int compareTo(Object other) {
		MidiEvent o = (MidiEvent) other;
		if (tick != o.tick)
			return tick < o.tick ? -1 : 1;
		if (getDeltaTime() != o.getDeltaTime())
			return getDeltaTime() < o.getDeltaTime() ? 1 : -1;
		if (!(o instanceof TempoEvent))
			return 1;
		return mpqn == ((TempoEvent) o).mpqn ? 0 : (mpqn < ((TempoEvent) o).mpqn ? -1 : 1);
	}
}
