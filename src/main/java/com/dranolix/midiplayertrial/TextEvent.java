/*
 * Type 1 text meta event; DataEvent stores, writes and sorts its bytes.
 */
package com.dranolix.midiplayertrial;

public class TextEvent extends DataEvent {
	public TextEvent(int tick, int delta, byte[] data) {
		super(tick, delta, 1, data);
	}
}
