/*
 * Shows the activity's external file list. It clears the tint on the internal button and tints the
 * external button red, so the highlight marks the visible list.
 */
package com.dranolix.midiplayertrial;

import android.graphics.LightingColorFilter;
import android.view.View;

class ExternalSampleListener implements View.OnClickListener {
	
	final MspMain activity;
	
	ExternalSampleListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		activity.showExternalList();
		activity.internalListButton.getBackground().clearColorFilter();
		activity.externalListButton.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFAA0000));
	}
}
