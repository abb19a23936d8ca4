package com.dranolix.midiplayertrial;

/**
 * Type of ScoreRenderer.song, a field that is declared and never used.
 */
public class Song {
}
