/*
 * Writes the selected spinner position to the activity's preferences as the string "accid_default"
 * on every selection. This is the same key and format used by the default-accidental listener, so
 * either listener overwrites the other's value.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class AccidSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	final MspMain activity;
	
	AccidSpinnerListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		
		int sel;
		SharedPreferences.Editor editor;
		
		sel = parent.getSelectedItemPosition();
		editor = activity.prefs.edit();
		editor.putString("accid_default", Integer.toString(sel));
		editor.commit();
	}
	
	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}
}
