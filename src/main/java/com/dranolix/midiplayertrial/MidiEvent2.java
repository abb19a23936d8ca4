package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Channel event with a 4-bit type, a 4-bit channel and up to two data bytes; the type is the
 * status high nibble, 8 to 14.
 */
public class MidiEvent2 extends MidiEvent {
	private static HashMap typeOrder;
	protected int type3;
	protected int channel3;
	protected int data1;
	protected int data2;

	protected MidiEvent2(int tick, int type, int channel, int value1, int value2) {
		this(tick, 0, type, channel, value1, value2);
	}

	protected MidiEvent2(int tick, int delta, int type, int channel, int value1, int value2) {
		super(tick, delta);
		// Masks keep fields in range: type 0x19 becomes 9, channel 16 becomes 0.
		type3 = type & 0xf;
		channel3 = channel & 0xf;
		data1 = value1 & 0xff;
		data2 = value2 & 0xff;
	}

	public static MidiEvent2 fromStream(int tick, int delta, int type, int channel,
			InputStream inputstream) throws IOException {
		// At end of stream read() gives -1, which the constructor masks to 255.
		int value1 = inputstream.read();
		int value2 = 0;
		// program change and channel pressure carry a single data byte
		if (type != 12 && type != 13)
			value2 = inputstream.read();
		MidiEvent2 midievent2;
		switch (type) {
		default:
			midievent2 = new MidiEvent2(tick, delta, type, channel, value1, value2);
			break;

		case 9:
			// a note-on with zero velocity ends a note
			if (value2 == 0) {
				// Built and resolved exactly like a type 8 event.
				midievent2 = new EightStepSettings(tick, delta, channel, value1, value2);
				resolveNoteLength(tick, channel, value1);
			} else {
				// Before a new sounding note, lengths of the newest notes are computed.
				if (PianoNote.allNotes.size() > 0)
					parseStatus(tick);
				midievent2 = new PianoNote(tick, delta, channel, value1, value2);
			}
			break;

		case 8:
			midievent2 = new EightStepSettings(tick, delta, channel, value1, value2);
			resolveNoteLength(tick, channel, value1);
			break;

		case 12:
			midievent2 = new NoteEvent(tick, delta, channel, value1);
			break;

		case 13:
			midievent2 = new Bar(tick, delta, channel, value1);
			break;

		case 10:
			midievent2 = new TenStepSettings(tick, delta, channel, value1, value2);
			break;

		case 14:
			midievent2 = new ExtendedBar(tick, delta, channel, value1, value2);
			break;

		case 11:
			midievent2 = new Controller(tick, delta, channel, value1, value2);
			break;
		}
		return midievent2;
	}

	/**
	 * Computes lengths for up to 8 newest notes, stopping at the first whose tick differs from
	 * the newest note's. Needs allNotes non-empty.
	 */
	public static void parseStatus(int tick) {		
		int lastTick = ((PianoNote) PianoNote.allNotes.get(PianoNote.allNotes.size() - 1)).tick;		
		int size = PianoNote.allNotes.size();
		for (int offset = 0; offset < 8&& size - 1 -offset >=0; offset++) 
		{
			PianoNote pianonote = (PianoNote) PianoNote.allNotes.get(size - 1 -offset);
			if (pianonote.tick != lastTick)
				break;
			pianonote.computeNoteLength(tick, true);
		}
	}

	/**
	 * Searches only the 25 newest notes for the same channel and key that do not start at the
	 * given tick; closes the first match. No match only logs.
	 */
	public static void resolveNoteLength(int tick, int channel, int key) {
		boolean resolved = false;
		int size = PianoNote.allNotes.size();
		for (int offset = 0; offset < 25; offset++) {
			if ((size - 1) - offset < 0) break;
			PianoNote pianonote = (PianoNote) PianoNote.allNotes.get(size - 1
					- offset);
			if (pianonote.channel3 == channel && pianonote.data1 == key
					&& pianonote.tick != tick) {
				pianonote.computeNoteLength(tick, false);
				resolved = true;
				break;
			}
		}

		if (!resolved)
			System.out.println("Unresolved NoteLength : " + tick + "/" + channel + "/"
					+ key);
	}

	/**
	 * Sort rank per type: 12 first, then 11, 8, 9, 10, 13, 14. Types outside 8 to 14 have no
	 * entry.
	 */
	private static void initTypeOrder() {
		typeOrder = new HashMap();
		typeOrder.put(Integer.valueOf(12), Integer.valueOf(0));
		typeOrder.put(Integer.valueOf(11), Integer.valueOf(1));
		typeOrder.put(Integer.valueOf(8), Integer.valueOf(2));
		typeOrder.put(Integer.valueOf(9), Integer.valueOf(3));
		typeOrder.put(Integer.valueOf(10), Integer.valueOf(4));
		typeOrder.put(Integer.valueOf(13), Integer.valueOf(5));
		typeOrder.put(Integer.valueOf(14), Integer.valueOf(6));
	}

	public int getType() {
		return type3;
	}

	// compare Two MidiEvents
	public int compareWith(MidiEvent midievent) {
		// Order: tick ascending, larger deltaTime type first, then type rank, data1, data2,
		// channel. Differing types must both be ranked or the lookup yields null.
		int result = -1;
		// compare with tick
		if (tick != midievent.getTick())
		{
			if (tick < midievent.getTick())
				result = -1;
			else
				result = 1;
		} else if (deltaTime.getType() != midievent.deltaTime.getType()) // same tick
		{
			// The larger deltaTime type sorts first.
			if (deltaTime.getType() >= midievent.deltaTime.getType())
				result = -1;
			else
				result = 1;

		} else {
			// Any other event subclass at the same position sorts before this one.
			if (!(midievent instanceof MidiEvent2))
				result = 1;
			else {
				// compare with midievent Types
				MidiEvent2 midievent2 = (MidiEvent2) midievent;
				if (type3 != midievent2.getType()) {
					// Rank table is built on the first type comparison.
					if (typeOrder == null) {
						initTypeOrder();
					}
					boolean lowerOrder = ((Integer) typeOrder.get(Integer
							.valueOf(type3))).intValue() < ((Integer) typeOrder
							.get(Integer.valueOf(midievent2.getType())))
							.intValue();
					if (lowerOrder)
						result = -1;
					else
						result = 1;

					// compare with midievent data1
				} else {
					if (data1 != midievent2.data1)
					{
						if (data1 < midievent2.data1)
							result = -1;
						else
							result = 1;

						// compare with midievent data2
					} else {
						if (data2 != midievent2.data2)
						{
							if (data2 < midievent2.data2)
								result = -1;
							else
								result = 1;

							// compare with midievent channel
						} else {
							if (midievent2.getChannel() != channel3)
							{
								if (channel3 < midievent2.getChannel())
									result = -1;
								else
									result = 1;

								// compare with note track
							} else {
								// Fully equal events compare as 0, except PianoNotes while
								// hasChanged is set, which are ordered by track2.
								if (!PlayMidi.hasChanged
										|| !getClass().equals(
												PianoNote.class)) {
									result = 0;
								} else {
									PianoNote pianonote = (PianoNote) this;
									PianoNote pianonote1 = (PianoNote) midievent;
									result = (pianonote.track2 < pianonote1.track2) ? (-1)
											: 1;
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Writes only when the tick falls in the ranges MidiFile allows; NoteEvent bypasses the
	 * event-count check.
	 */
	@Override
	public void write(OutputStream outputstream, boolean withStatus)
			throws IOException {
		int eventCount = MidiFile.getEventCount();
		int sysexCount = MidiFile.getSysexCount();
		if ((eventCount <= 0 || tick >= eventCount || getClass().equals(NoteEvent.class))
				&& (sysexCount <= 0 || tick < sysexCount)) {
			super.write(outputstream, withStatus);
			// Status byte is type in the high nibble, channel in the low: type 9, channel 2 gives
			// 0x92.
			if (withStatus)
				outputstream.write((type3 << 4) + channel3);
			outputstream.write(data1);
			// Types 12 and 13 carry one data byte, matching bodyLength of 2.
			if (type3 != 12 && type3 != 13)
				outputstream.write(data2);
		}
	}

	public int getChannel() {
		return channel3;
	}

	/**
	 * Always true, whatever is passed, null included.
	 */
	@Override
	public boolean sameTypeAs(MidiEvent midievent) {
		if (midievent == null || midievent instanceof MidiEvent2) {
		}
		return true;

	}

	/**
	 * Status plus data bytes: 3, or 2 for types 12 and 13.
	 */
	@Override
	protected int bodyLength() {
		int i;

		switch (type3) {
		default:
			i = 3;
			break;

		case 12:
		case 13:
			i = 2;
			break;
		}
		return i;
	}

	@Override
	public int compareTo(Object object) {
		return compareWith((MidiEvent) object);
	}

}
