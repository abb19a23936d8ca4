/*
 * Wraps raw bytes as a meta event whose length comes from EventMeta; compareWith orders events for
 * sorting, and writeMetaHeader writes the body after the parent header.
 */
package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SysEx meta event carrying raw data bytes.
 */
public class SysexEvent extends MetaEvent {
    private byte[] data3;


    public SysexEvent(int tick, int delta, byte[] aData) {
        super(tick, delta, 0x7f, new EventMeta(aData.length));
        data3 = aData;
    }


    public int compareWith(MidiEvent o) {
        int result;

        if (this.getTick() != o.getTick()) {
            result = this.getTick() < o.getTick() ? -1 : 1;
        } else if (this.getDeltaTime() != o.getDeltaTime()) {
            result = this.getDeltaTime() < o.getDeltaTime() ? 1 : -1;
        } else if (o instanceof SysexEvent) {
            SysexEvent mo = (SysexEvent) o;
            // The result is 0 only when ByteUtils.regionEquals reports a match over data3.length
            // bytes, and 1 otherwise.
            result = ByteUtils.regionEquals(data3, mo.data3, 0, data3.length) ? 0 : 1;
        } else {
            result = 1;
        }
        return result;
    }


    @Override
    public void writeMetaHeader(OutputStream out) throws IOException {
        super.writeMetaHeader(out);
        // super writes its header first. The length bytes from data and the raw bytes follow
        // unchanged.
        out.write(data.getBytes());
        out.write(data3);
    }


    @Override
    protected int bodyLength() {
        // The length counts the EventMeta size, 2 more, and the raw bytes.
        return data.getSize() + 2 + data3.length;
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((MidiEvent) o);
    }
}
