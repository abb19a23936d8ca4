/*
 * Stroke paint with round caps, 1.5-pixel width and anti-aliasing, keeping its ScoreRenderer
 * owner.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Paint;

class BarStrokePaint extends Paint {

	final ScoreRenderer owner;

	BarStrokePaint(ScoreRenderer owner1) {
		super();
		owner = owner1;
		setStyle(Style.STROKE);
		setStrokeCap(Cap.ROUND);
		setStrokeWidth(1.5f);
		setAntiAlias(true);
	}

}
