/*
 * Caches a track header row's text and hide button so TrackHeaderAdapter can rebind a recycled
 * row, and keeps the adapter that created it.
 */
package com.dranolix.midiplayertrial;

import android.widget.Button;
import android.widget.TextView;

class TrackHeaderHolder {
    TextView headerText;
    Button hideButton;

    final TrackHeaderAdapter trackHeaderAdapter;

    TrackHeaderHolder(TrackHeaderAdapter trackHeaderAdapter) {
        this.trackHeaderAdapter = trackHeaderAdapter;
    }
}
