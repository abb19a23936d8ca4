package com.dranolix.midiplayertrial;

public class EventType4 extends DataEvent {
    public EventType4(int track, int eventTypeA, byte[] data) {
        // The third DataEvent argument is fixed at 4. MeasureEvent uses 5 and EventType6 uses 6.
        super(track, eventTypeA, 4, data);
    }
}
