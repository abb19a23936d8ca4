/*
 * Dialog handler that closes and clears the current dialog and shows a loading dialog. It calls
 * MidiActivity.finishAll, then starts PlayMidi with currentFile passed unchanged. No preferences
 * are saved here.
 */
package com.dranolix.midiplayertrial;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

class PlayNowDialogListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	PlayNowDialogListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// currentDialog must be non-null here, or this line throws.
		activity.currentDialog.dismiss();
		activity.currentDialog = null;
		activity.progressDialog = ProgressDialog.show(activity.appContext, "", activity.loadingMessage);
		MidiActivity.finishAll();
			
		Intent intent = new Intent(activity.appContext, PlayMidi.class); 
		
		intent.putExtra("com.dranolix.midipracticeplayer.midifile", activity.currentFile);
		activity.startActivity(intent);
	}
}
