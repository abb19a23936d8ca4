package com.dranolix.midiplayertrial;

/**
 * Type of PlayMidi.tiePanel, a field that is declared and never used.
 */
class NewTiePanel {
}
