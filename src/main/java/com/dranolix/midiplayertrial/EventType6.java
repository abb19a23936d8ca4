package com.dranolix.midiplayertrial;

public class EventType6 extends DataEvent {
    public EventType6(int track, int eventTypeA, byte[] data) {
        // The third DataEvent argument is fixed at 6 for this type.
        super(track, eventTypeA, 6, data);
    }
}
