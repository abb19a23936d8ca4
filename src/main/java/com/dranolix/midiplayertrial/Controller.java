package com.dranolix.midiplayertrial;

/**
 * Event type fixed at 11 for both constructors. The longer form also takes a delta time.
 */
public class Controller extends MidiEvent2 {

    public Controller(int tick, int channel, int controller_id, int controller_value)
    {
        super(tick, 11, channel, controller_id, controller_value);
    }

    public Controller(int tick, int delta, int channel, int controller_id, int controller_value)
    {
        super(tick, delta, 11, channel, controller_id, controller_value);
    }

    // the channel, as BASS takes it for a stream event
    public int getPort() { return channel3; }
}
