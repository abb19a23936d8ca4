package com.dranolix.midiplayertrial;

/**
 * A per-track position of a score segment (Segment.startCursors/endCursors, one slot per track).
 * The arrays are allocated but nothing is read from them, so the class holds no member.
 */
class TrackCursor {
}
