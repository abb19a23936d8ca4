/*
 * Closes and clears the current dialog, then saves the split-treble choice and the accidental
 * spinner position in two ways: through the activity's save methods and as preferences. It then
 * shows a loading dialog, calls MidiActivity.finishAll, and starts PlayMidi with currentFile.
 */
package com.dranolix.midiplayertrial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class StartPlayerListener implements View.OnClickListener {
	
	final MspMain activity;
	
	StartPlayerListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		SharedPreferences.Editor editor;
		
		activity.currentDialog.dismiss();
		activity.currentDialog = null;
		
		activity.saveSplitOption(activity.splitTrebleCheck.isChecked());
		activity.saveAccidOption(activity.accidSpinner.getSelectedItemPosition());
		
		editor = activity.prefs.edit();
		editor.putBoolean("expand_treble_bass", activity.splitTrebleCheck.isChecked());
		// Stored as a decimal string, in the same format the spinner listeners use, so position 2
		// becomes "2".
		editor.putString("accid_default", Integer.toString(activity.accidSpinner.getSelectedItemPosition()));
		editor.commit();
		
		activity.progressDialog = ProgressDialog.show(activity.appContext, "", activity.loadingMessage);
		
		MidiActivity.finishAll();
			
		Intent intent = new Intent(activity.appContext, PlayMidi.class); 
		
		intent.putExtra("com.dranolix.midipracticeplayer.midifile", activity.currentFile);
		activity.startActivity(intent);
	}
}
