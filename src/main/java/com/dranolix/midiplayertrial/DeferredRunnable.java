/*
 * Holds a player and an arbitrary payload; run does nothing with either.
 */
package com.dranolix.midiplayertrial;

class DeferredRunnable implements Runnable {
    final PlayMidi midi;
    Object payload;

    DeferredRunnable(PlayMidi midi, Object payload) {
        this.midi = midi;
        this.payload = payload;
    }

    @Override
    public void run() {
    }
}
