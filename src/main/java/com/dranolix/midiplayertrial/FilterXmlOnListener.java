/*
 * Turns the XML filter on: sets xmlMode true, persists "filter_xml" as true, and refreshes the
 * current list so rows are recoloured for XML mode. The pink tint moves to the XML button.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.view.View;

class FilterXmlOnListener implements View.OnClickListener {
	
	final MspMain activity;
	
	FilterXmlOnListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		
		SharedPreferences.Editor editor;
		
		activity.xmlMode = true;
		editor = activity.prefs.edit();
		editor.putBoolean("filter_xml", true);
		editor.commit();
		if (activity.listExternal) {
			activity.showExternalList();
		}
		else {
			activity.showInternalList();
		}
		activity.midiFilterButton.getBackground().clearColorFilter();
		activity.xmlFilterButton.getBackground().setColorFilter(new LightingColorFilter(0xFFEEEEEE, 0xFFFF0099));
	}
}
