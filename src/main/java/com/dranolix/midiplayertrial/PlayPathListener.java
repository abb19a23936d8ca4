/*
 * Saves the split-clef choice through saveSplitOption and as "expand_treble_bass", and saves
 * browsePath as "lastPath". It then shows a loading dialog, calls MidiActivity.finishAll, and
 * starts PlayMidi.
 */
package com.dranolix.midiplayertrial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class PlayPathListener implements View.OnClickListener {
	
	final MspMain activity;
	
	PlayPathListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		SharedPreferences.Editor editor;
		
		activity.currentDialog.dismiss();
		activity.currentDialog = null;
		
		activity.saveSplitOption(activity.splitClefCheck.isChecked());
		
		editor = activity.prefs.edit();
		editor.putString("lastPath", activity.browsePath);
		editor.putBoolean("expand_treble_bass", activity.splitClefCheck.isChecked());
		editor.commit();
		
		activity.progressDialog = ProgressDialog.show(activity.appContext, "", activity.loadingMessage);
			
		MidiActivity.finishAll();
		
		// External files still record the full currentFile in pendingPath, while the extra carries
		// currentBaseName() instead of the file name.
		if (activity.listExternal) {
			activity.pendingPath = activity.currentFile;	
		}
			
		Intent intent = new Intent(activity.appContext, PlayMidi.class); 
			
		intent.putExtra("com.dranolix.midipracticeplayer.midifile", activity.currentBaseName());
		activity.startActivity(intent);
	}
}
