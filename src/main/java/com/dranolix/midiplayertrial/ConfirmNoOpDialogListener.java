/*
 * Dialog click handler with an empty onClick; the activity it holds is not used.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class ConfirmNoOpDialogListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	ConfirmNoOpDialogListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		
	}
}
