/*
 * Dismisses the activity's currentDialog and sets the field to null, so later null checks see no
 * open dialog. currentDialog must be non-null when this runs.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class DismissAndResetListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	DismissAndResetListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		activity.currentDialog.dismiss();
		activity.currentDialog = null;
	}
}
