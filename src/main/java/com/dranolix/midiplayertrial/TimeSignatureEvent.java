package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Time signature meta event 0x58: numerator, denominator (stored in the file as a power of two),
 * MIDI clocks per metronome click and 32nd notes per quarter. Every one joins the static list,
 * one entry per tick in ascending order, as with KeySignatureEvent.
 */
public class TimeSignatureEvent extends MetaEvent {
	protected static ArrayList highlights = new ArrayList();
	protected static ArrayList patterns = highlights;

	private int numerator;
	private int denominator;
	private int meter;
	private int division;

	public TimeSignatureEvent() {
		this(0, 0, 4, 4, 24, 8);
	}

	public TimeSignatureEvent(int tick, int delta, int num, int den, int meter, int div) {
		super(tick, delta, 0x58, new EventMeta(4));
		numerator = num;
		denominator = den;
		this.meter = meter;
		division = div;
		if (highlights.size() == 0
				|| ((TimeSignatureEvent) highlights.get(highlights.size() - 1)).tick < tick)
			highlights.add(this);
	}

	public static TimeSignatureEvent read(int tick, int delta, InputStream in) throws IOException {
		in.read(); // skip the length byte, always 4
		int num = in.read();
		int den = 1 << in.read();
		return new TimeSignatureEvent(tick, delta, num, den, in.read(), in.read());
	}

	public int getMultiplier() { return numerator; }
	public int upperBeats() { return numerator; }
	public int lowerBeats() { return denominator; }

	// 0 whole, 1 half, 2 quarter, 3 eighth, 4 sixteenth: the power of two of the denominator
	public int getDurationType() {
		return Integer.numberOfTrailingZeros(denominator);
	}

	/**
	 * The last signature at or before the tick, the first one when none is, null when there is
	 * none.
	 */
	public static TimeSignatureEvent forTick(int tick) {
		TimeSignatureEvent match = null;
		for (int n = highlights.size() - 1; n >= 0; n--) {
			match = (TimeSignatureEvent) highlights.get(n);
			if (match.tick <= tick)
				break;
		}
		return match;
	}

	public static TimeSignatureEvent of(int tick) { return forTick(tick); }

	public static int getBeats(int tick) {
		TimeSignatureEvent t = forTick(tick);
		return t == null ? 4 : t.numerator;
	}

	public static int getBeatType(int tick) {
		TimeSignatureEvent t = forTick(tick);
		return t == null ? 4 : t.denominator;
	}

	public static int beatCount(int tick) { return getBeats(tick); }
	public static int numerator(int tick) { return getBeats(tick); }
	public static int beatUnit(int tick) { return getBeatType(tick); }
	public static int denominator(int tick) { return getBeatType(tick); }

	protected static void clearAll() {
		highlights = new ArrayList();
		patterns = highlights;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TimeSignatureEvent && numerator == ((TimeSignatureEvent) o).numerator
				&& denominator == ((TimeSignatureEvent) o).denominator;
	}

	@Override
	protected void writeMetaHeader(OutputStream out) throws IOException {
		super.writeMetaHeader(out);
		out.write(4);
		out.write(numerator);
		out.write(getDurationType());
		out.write(meter);
		out.write(division);
	}

	@Override
	protected int bodyLength() {
		return 7;
	}

	@Override
	public int compareTo(Object other) {
		MidiEvent o = (MidiEvent) other;
		if (tick != o.tick)
			return tick < o.tick ? -1 : 1;
		if (getDeltaTime() != o.getDeltaTime())
			return getDeltaTime() < o.getDeltaTime() ? 1 : -1;
		if (!(o instanceof TimeSignatureEvent))
			return 1;
		return equals(o) ? 0 : (numerator < ((TimeSignatureEvent) o).numerator ? -1 : 1);
	}
}
