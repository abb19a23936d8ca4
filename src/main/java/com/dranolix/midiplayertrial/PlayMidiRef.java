/*
 * Wraps a PlayMidi reference and declares no methods of its own.
 */
package com.dranolix.midiplayertrial;

class PlayMidiRef implements com.a.a.a.a.e {
    final PlayMidi midi;

    PlayMidiRef(PlayMidi midi) {
        this.midi = midi;
    }
}
