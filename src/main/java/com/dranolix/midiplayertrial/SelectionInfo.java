package com.dranolix.midiplayertrial;

/**
 * Type of PlayMidi.selectionInfo, a field that is declared and never used.
 */
class SelectionInfo {
}
