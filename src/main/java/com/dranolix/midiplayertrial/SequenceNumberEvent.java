/*
 * Holds one 16-bit value as a meta event: read() takes it from the stream after one skipped byte,
 * writeMetaHeader writes it back high byte first, and compareWith orders events for sorting.
 */
package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sequence number meta event holding a 16-bit value.
 */
public class SequenceNumberEvent extends MetaEvent {
    private int value;

    public SequenceNumberEvent(int tick, int delta, int aValue) {
        super(tick, delta, 0, new EventMeta(2));
        value = aValue;
    }

    public static SequenceNumberEvent read(int tick, int delta, InputStream in)
            throws IOException {
        in.read(); // skip the leading byte

        // Big-endian: bytes 0x01 then 0x02 give 258.
        int value = (in.read() << 8) + in.read();

        return new SequenceNumberEvent(tick, delta, value);
    }

    public int getHighByte() {
        return value >> 8;
    }

    /**
     * Sorts by tick ascending, then by larger delta time first. Other event types sort after this
     * one, and equal-position sequence events sort by value ascending.
     */
    public int compareWith(MidiEvent o) {
        int result;

        if (this.getTick() != o.getTick()) {
            result = this.getTick() < o.getTick() ? -1 : 1;
        } else if (this.getDeltaTime() != o.getDeltaTime()) {
            result = this.getDeltaTime() < o.getDeltaTime() ? 1 : -1;
        } else if (!(o instanceof SequenceNumberEvent)) {
            // Result 1 here places this event after an event of another type at the same tick and
            // delta.
            result = 1;
        } else {

            SequenceNumberEvent eo = (SequenceNumberEvent) o;
            if (this.value != eo.value) {
                result = this.value < eo.value ? -1 : 1;
            } else {
                result = 0;
            }

        }
        return result;
    }

    @Override
    public void writeMetaHeader(OutputStream out) throws IOException {
        super.writeMetaHeader(out);
        out.write(2);
        // The value is split by getHighByte and getLowByte, so 258 goes out as 1 then 2.
        out.write(this.getHighByte());
        out.write(this.getLowByte());
    }

    public int getLowByte() {
        return value & 0xFF;
    }

    @Override
    protected int bodyLength() {
        return 6;
    }

    @Override
    public int compareTo(Object o) {
        // Casts to MidiEvent, so comparing with an object of any other type throws
        // ClassCastException.
        return compareWith((MidiEvent) o);
    }
}
