/*
 * Dialog click handler with an empty body; the held activity is never used.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class IgnoreDialogListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	IgnoreDialogListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
