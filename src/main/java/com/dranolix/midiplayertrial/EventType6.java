/*
 * A DataEvent whose type code is fixed at 6; other arguments pass straight through.
 */
package com.dranolix.midiplayertrial;

public class EventType6 extends DataEvent {
    public EventType6(int tick, int delta, byte[] data) {
        super(tick, delta, 6, data);
    }
}
