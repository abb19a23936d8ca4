/*
 * Wraps raw bytes in a DataEvent and appends its eventData to the shared MidiFile.metaEvents.
 */
package com.dranolix.midiplayertrial;

public class RawMidiEvent extends DataEvent {
    public RawMidiEvent(int tick, int delta, byte[] data) {
        super(tick, delta, 2, data);
        MidiFile.metaEvents.add(eventData);
    }
}
