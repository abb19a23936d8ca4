package com.dranolix.midiplayertrial;

/**
 * Type of PlayMidi.viewController, a field that is declared and never used.
 */
class ViewController {
}
