package com.dranolix.midiplayertrial;

/**
 * Type of PlayMidi.viewHelper, a field that is declared and never used.
 */
class ViewHelper {
}
