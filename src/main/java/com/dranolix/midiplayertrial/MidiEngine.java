package com.dranolix.midiplayertrial;

/**
 * Type of PlayMidi.midiEngine, a field that is declared and never used.
 */
class MidiEngine {
}
