package com.dranolix.midiplayertrial;

/**
 * Each instance also adds its eventData to the shared MidiFile.metaEvents list.
 */
public class RawMidiEvent extends DataEvent {
    public RawMidiEvent(int deltaTime, int track, byte[] data) {
        super(deltaTime, track, 2, data);
        MidiFile.metaEvents.add(eventData);
    }
}
