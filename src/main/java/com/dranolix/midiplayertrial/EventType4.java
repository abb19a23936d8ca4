/*
 * A DataEvent whose type code is fixed at 4; other arguments pass straight through.
 */
package com.dranolix.midiplayertrial;

public class EventType4 extends DataEvent {
    public EventType4(int tick, int delta, byte[] data) {
        super(tick, delta, 4, data);
    }
}
