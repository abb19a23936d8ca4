/*
 * A meta event that carries an EventMeta plus an extra byte array, writes both after the parent
 * header, and orders itself against other events by tick and delta only.
 */
package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.OutputStream;

public class SysexEvent2 extends MetaEvent {
    private byte[] data4;

    protected SysexEvent2(int tick, int delta, int type, EventMeta data, byte[] data2) {
        super(tick, delta, type, data);
        // The array is kept by reference and written unchanged by writeMetaHeader.
        data4 = data2;
    }

    /**
     * Never returns 0. Equal tick and delta still give 1. At the same tick, the smaller delta sorts
     * after the larger.
     */
    public int compareKeys(MidiEvent other) {
        int result = 1;
        if (this.tick != other.getTick()) {
            if (this.tick < other.getTick()) {
                result = -1;
            } else {
                result = 1;
            }
        } else if (this.deltaTime.getValue() != other.getDeltaTime()) {
            if (this.deltaTime.getValue() < other.getDeltaTime()) {
                result = 1;
            } else {
                result = -1;
            }
        }
        return result;
    }

    @Override
    protected void writeMetaHeader(OutputStream output) throws IOException {
        super.writeMetaHeader(output);
        // The EventMeta bytes must precede data4 in the output.
        output.write(this.data.getBytes());
        output.write(this.data4);
    }

    @Override
    protected int bodyLength() {
        // Example: a one-byte EventMeta whose value is 3 gives 1 + 2 + 3 = 6.
        return this.data.getByteCount() + 2 + this.data.getValue();
    }

    @Override
    public int compareTo(Object other) {
        return compareKeys((MidiEvent) other);
    }
}
