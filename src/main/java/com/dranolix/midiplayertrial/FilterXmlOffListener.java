/*
 * Turns the XML filter off: sets xmlMode false, commits "filter_xml" as false, redraws whichever
 * list is showing, and moves the pink tint from the XML button to the MIDI button.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.view.View;

class FilterXmlOffListener implements View.OnClickListener {
	
	final MspMain activity;
	
	FilterXmlOffListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		
		SharedPreferences.Editor editor;
		
		activity.xmlMode = false;
		editor = activity.prefs.edit();
		editor.putBoolean("filter_xml", false);
		editor.commit();
		// The redraw is needed because the row colours in the list adapter depend on xmlMode.
		if (activity.listExternal) {
			activity.showExternalList();
		}
		else {
			activity.showInternalList();
		}
		activity.xmlFilterButton.getBackground().clearColorFilter();
		activity.midiFilterButton.getBackground().setColorFilter(new LightingColorFilter(0xFFEEEEEE, 0xFFFF0099));
	}
}
