/*
 * Saves the spinner's selected position under "accid_default" in the activity's preferences each
 * time an item is chosen. The value is stored as a decimal string, so position 2 becomes "2".
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class AccidDefaultSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	final MspMain activity;
	
	AccidDefaultSpinnerListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		
		int sel;
		SharedPreferences.Editor editor;
		
		// Reads the position from parent rather than from the pos argument; clearing the selection
		// leaves the stored value unchanged.
		sel = parent.getSelectedItemPosition();
		editor = activity.prefs.edit();
		editor.putString("accid_default", Integer.toString(sel));
		editor.commit();
	}
	
	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}
}
