/*
 * A stroke paint with round caps, width 1.5 and antialiasing that keeps the ScoreRenderer it was
 * built for.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Paint;

class CursorPaint extends Paint {
    final ScoreRenderer view;

    CursorPaint(ScoreRenderer renderer) {
        this.view = renderer;
        setStyle(Style.STROKE);
        setStrokeCap(Cap.ROUND);
        setStrokeWidth(1.5f);
        setAntiAlias(true);
    }
}
