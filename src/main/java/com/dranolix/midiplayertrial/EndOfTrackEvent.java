package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Meta event 0x2F that closes every track chunk: FF 2F 00.
 */
public class EndOfTrackEvent extends MetaEvent {
	public EndOfTrackEvent(int tick, int delta) {
		super(tick, delta, 0x2F, new EventMeta(0));
	}

	@Override
	protected void writeMetaHeader(OutputStream output) throws IOException {
		super.writeMetaHeader(output);
		output.write(0);
	}

	@Override
	protected int bodyLength() {
		return 3;
	}

	/**
	 * The end of a track sorts after every other event.
	 */
	@Override
	public int compareTo(Object other) {
		return other instanceof EndOfTrackEvent ? 0 : 1;
	}
}
