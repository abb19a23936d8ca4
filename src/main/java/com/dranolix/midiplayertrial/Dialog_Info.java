package com.dranolix.midiplayertrial;

/**
 * Type of PlayMidi.infoDialog, a field that is declared and never used.
 */
class Dialog_Info {
}
