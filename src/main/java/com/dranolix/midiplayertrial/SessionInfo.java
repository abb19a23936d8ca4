package com.dranolix.midiplayertrial;

/**
 * Type of PlayMidi.sessionInfo, a field that is declared and never used.
 */
class SessionInfo {
}
