/*
 * View click handler that dismisses and clears the activity's currentDialog. When none is stored
 * it does nothing, so a repeated click causes no error.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class DismissIfShownListener implements View.OnClickListener {
	
	final MspMain activity;
	
	DismissIfShownListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		
		if (activity.currentDialog != null) {
			activity.currentDialog.dismiss();
			activity.currentDialog = null;
		}
	}
}
