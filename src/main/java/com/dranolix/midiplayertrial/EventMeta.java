package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.InputStream;

/**
 * A variable-length number as the MIDI file stores delta times and lengths: seven bits a byte,
 * most significant first, the top bit set on every byte but the last.
 */
public class EventMeta {
	private int value;
	private byte[] bytes;

	public EventMeta(int value) {
		setValue(value);
	}

	public EventMeta(InputStream in) throws IOException {
		int v = 0;
		int b;
		do {
			b = in.read();
			if (b < 0)
				break;
			v = (v << 7) + (b & 0x7F);
		} while ((b & 0x80) != 0);
		setValue(v);
	}

	public void setValue(int value) {
		this.value = value;
		int count = 1;
		while (count < 4 && (value >> (7 * count)) != 0)
			count++;
		bytes = new byte[count];
		for (int i = 0; i < count; i++) {
			bytes[i] = (byte) ((value >> (7 * (count - 1 - i))) & 0x7F);
			if (i < count - 1)
				bytes[i] |= (byte) 0x80;
		}
	}

	public int getValue() { return value; }
	public byte[] getBytes() { return bytes; }
	public int getByteCount() { return bytes.length; }

	// the callers' other names for the same two values
	public int getLength() { return value; }
	public int value() { return value; }
	public int getType() { return value; }
	public int byteCount() { return bytes.length; }
	public int getSize() { return bytes.length; }
}
