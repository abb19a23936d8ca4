/*
 * Same stroke settings as CursorPaint: round caps, width 1.5, antialiased, with a reference to its
 * ScoreRenderer.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Paint;

class StaffPaint extends Paint {
    final ScoreRenderer view;

    StaffPaint(ScoreRenderer renderer) {
        this.view = renderer;
        setStyle(Style.STROKE);
        setStrokeCap(Cap.ROUND);
        setStrokeWidth(1.5f);
        setAntiAlias(true);
    }
}
