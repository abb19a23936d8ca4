/*
 * Stroke paint owned by a ScoreRenderer, set to round caps, 1.5-pixel width and anti-aliasing.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Paint;

class CursorStrokePaint extends Paint {

	final ScoreRenderer owner;

	CursorStrokePaint(ScoreRenderer owner1) {
		super();
		owner = owner1;
		setStyle(Style.STROKE);
		setStrokeCap(Cap.ROUND);
		setStrokeWidth(1.5f);
		setAntiAlias(true);
	}

}
