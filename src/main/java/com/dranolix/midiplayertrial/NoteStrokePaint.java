/*
 * Stroke paint for one ScoreRenderer owner, using round caps, 1.5-pixel width and anti-aliasing.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Paint;

class NoteStrokePaint extends Paint {

	final ScoreRenderer owner;

	NoteStrokePaint(ScoreRenderer owner1) {
		super();
		owner = owner1;
		setStyle(Style.STROKE);
		setStrokeCap(Cap.ROUND);
		setStrokeWidth(1.5f);
		setAntiAlias(true);
	}

}
