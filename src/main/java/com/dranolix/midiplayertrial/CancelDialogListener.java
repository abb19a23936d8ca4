/*
 * Dialog click handler whose onClick does nothing; the stored activity reference is never read.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	CancelDialogListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
