/*
 * Dialog button listener that takes no action, so the click only triggers the dialog's own
 * dismissal.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class CloseDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final Score score;

	CloseDialogListener(Score score) {
		this.score = score;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
	}
}
