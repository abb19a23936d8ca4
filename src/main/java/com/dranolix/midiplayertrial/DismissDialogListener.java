/*
 * Dismisses the activity's currentDialog but leaves the field set, so code testing it for null
 * still sees a dialog.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	DismissDialogListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		activity.currentDialog.dismiss();
	}
}
