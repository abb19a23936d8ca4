/*
 * Stroke paint with round caps, 1.5-pixel width and anti-aliasing, bound to a ScoreRenderer owner.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Paint;

class StaffStrokePaint extends Paint {

	final ScoreRenderer owner;

	StaffStrokePaint(ScoreRenderer owner1) {
		super();
		owner = owner1;
		setStyle(Style.STROKE);
		setStrokeCap(Cap.ROUND);
		setStrokeWidth(1.5f);
		setAntiAlias(true);
	}

}
