/*
 * Shows the internal sample list and sets the path label to a fixed internal-sample text. It
 * clears the external button's tint and tints the internal button red.
 */
package com.dranolix.midiplayertrial;

import android.graphics.LightingColorFilter;
import android.view.View;

class InternalSampleListener implements View.OnClickListener {
	
	final MspMain activity;
	
	InternalSampleListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		activity.showInternalList();
		activity.pathView.setText("Path:/Internal for Sample midi");
		activity.externalListButton.getBackground().clearColorFilter();
		activity.internalListButton.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFAA0000));
	}
}
