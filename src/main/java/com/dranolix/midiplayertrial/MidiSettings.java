package com.dranolix.midiplayertrial;

/**
 * Type of PlayMidi.midiSettings, a field that is declared and never used.
 */
class MidiSettings {
}
