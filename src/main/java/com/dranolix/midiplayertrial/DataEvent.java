package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A text meta event (types 1 to 7): a length and the text bytes as read from the file.
 */
public abstract class DataEvent extends MetaEvent {
	protected byte[] rawBytes;
	protected String eventData;

	protected DataEvent(int tick, int delta, int type, byte[] data) {
		super(tick, delta, type, new EventMeta(data.length));
		rawBytes = data;
		eventData = new String(data);
	}

	public void setText(String text) {
		eventData = text;
	}

	public String getText() {
		return eventData;
	}

	@Override
	protected void writeMetaHeader(OutputStream output) throws IOException {
		super.writeMetaHeader(output);
		output.write(data.getBytes());
		output.write(rawBytes);
	}

	@Override
	protected int bodyLength() {
		return data.getByteCount() + 2 + rawBytes.length;
	}

	/**
	 * Tick ascending, then larger delta first; at the same place texts sort by their text.
	 */
	@Override
	public int compareTo(Object other) {
		MidiEvent o = (MidiEvent) other;
		if (tick != o.tick)
			return tick < o.tick ? -1 : 1;
		if (getDeltaTime() != o.getDeltaTime())
			return getDeltaTime() < o.getDeltaTime() ? 1 : -1;
		if (!(o instanceof DataEvent))
			return 1;
		if (type2 != ((DataEvent) o).type2)
			return type2 < ((DataEvent) o).type2 ? -1 : 1;
		return eventData.compareTo(((DataEvent) o).eventData);
	}
}
