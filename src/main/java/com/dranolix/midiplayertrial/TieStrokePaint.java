/*
 * Stroke paint preset, round caps, 1.5-pixel width, anti-aliased, remembering its owning
 * ScoreRenderer.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Paint;

class TieStrokePaint extends Paint {

	final ScoreRenderer owner;

	TieStrokePaint(ScoreRenderer owner1) {
		super();
		owner = owner1;
		setStyle(Style.STROKE);
		setStrokeCap(Cap.ROUND);
		setStrokeWidth(1.5f);
		setAntiAlias(true);
	}

}
