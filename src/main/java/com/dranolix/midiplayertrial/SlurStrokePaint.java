/*
 * Round-capped, anti-aliased 1.5-pixel stroke paint that keeps a reference to its ScoreRenderer.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Paint;

class SlurStrokePaint extends Paint {

	final ScoreRenderer owner;

	SlurStrokePaint(ScoreRenderer owner1) {
		super();
		owner = owner1;
		setStyle(Style.STROKE);
		setStrokeCap(Cap.ROUND);
		setStrokeWidth(1.5f);
		setAntiAlias(true);
	}

}
