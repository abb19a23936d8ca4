/*
 * Preconfigured stroke paint: round caps, 1.5-pixel lines and anti-aliasing, tied to one
 * ScoreRenderer.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Paint;

class BeatStrokePaint extends Paint {

	final ScoreRenderer owner;

	BeatStrokePaint(ScoreRenderer owner1) {
		super();
		owner = owner1;
		setStyle(Style.STROKE);
		setStrokeCap(Cap.ROUND);
		setStrokeWidth(1.5f);
		setAntiAlias(true);
	}

}
