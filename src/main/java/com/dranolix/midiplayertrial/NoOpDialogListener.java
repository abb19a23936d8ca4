package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	NoOpDialogListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	/**
	 * Empty, so a click does only what the dialog does itself on a button press.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
