package com.dranolix.midiplayertrial;

import java.util.ArrayList;

public class MeasureEvent extends DataEvent {
    protected static ArrayList instances = new ArrayList();
    /**
     * This runs after the super constructor, so this.tick is already set. It rounds tick to the
     * nearest multiple of division/8. For example, with division 480 the step is 60, and tick 95
     * becomes 120.
     */
    int alignedTicks = (MidiFile.getLastDivision() / 8) * ((int) Math.round(((double) this.tick) * 1.0d / ((double) (MidiFile.getLastDivision() / 8))));
    int position = 0;

    public MeasureEvent(int tick, int delta, byte[] data) {
        super(tick, delta, 5, data);
        instances.add(this);
    }

    protected static void clearAll() {
        for (int i = instances.size() - 1; i >= 0; i--) {
            instances.remove(i);
        }
    }
}
