/*
 * Starts PlayMidi with currentFile after closing the current dialog and saving "lastPath". It also
 * saves the split-clef option and "expand_treble_bass", but only when not in XML mode. A loading
 * dialog is shown and MidiActivity.finishAll is called before launch.
 */
package com.dranolix.midiplayertrial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class PlayWithPrefsListener implements View.OnClickListener {

	final MspMain activity;
	
	PlayWithPrefsListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		SharedPreferences.Editor editor;
		
		activity.currentDialog.dismiss();
		activity.currentDialog = null;
		
		// Because this compiles as MspMain.xmlMode, the field is static, so it is the same value
		// other listeners reach through activity.xmlMode.
		if (MspMain.xmlMode == false) {
			activity.saveSplitOption(activity.splitClefCheck.isChecked());
		}
		
		editor = activity.prefs.edit();
		editor.putString("lastPath", activity.browsePath);
		if (MspMain.xmlMode == false) {
			editor.putBoolean("expand_treble_bass", activity.splitClefCheck.isChecked());
		}
		editor.commit();
		
		activity.progressDialog = ProgressDialog.show(activity.appContext, "", activity.loadingMessage);
		
		MidiActivity.finishAll();
			
		Intent intent = new Intent(activity.appContext, PlayMidi.class); 
		
		intent.putExtra("com.dranolix.midipracticeplayer.midifile", activity.currentFile);
		activity.startActivity(intent);
	}
}
