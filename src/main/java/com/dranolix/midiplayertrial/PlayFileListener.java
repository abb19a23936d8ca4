/*
 * On click it closes the current dialog, saves browsePath as "lastPath", shows a loading dialog,
 * calls MidiActivity.finishAll, and starts PlayMidi with the chosen file in one extra.
 * currentDialog must be non-null, and currentFile must end in a dot and a three-letter extension.
 */
package com.dranolix.midiplayertrial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class PlayFileListener implements View.OnClickListener {
	
	final MspMain activity;
	
	PlayFileListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		
		String name;
		String baseName;
		SharedPreferences.Editor editor;
		
		activity.currentDialog.dismiss();
		activity.currentDialog = null;
		
		editor = activity.prefs.edit();
		editor.putString("lastPath", activity.browsePath);
		editor.commit();
		
		activity.progressDialog = ProgressDialog.show(activity.appContext, "", activity.loadingMessage);
		
		MidiActivity.finishAll();
		
		// For external files the full currentFile is also kept in pendingPath.
		if (activity.listExternal) {
			activity.pendingPath = activity.currentFile;	
		}
		
		Intent intent = new Intent(activity.appContext, PlayMidi.class); 
		
		// The extra is the three-letter extension followed by the path without its extension
		name = activity.currentFile.substring(activity.currentFile.length() - 3, activity.currentFile.length());
		baseName = activity.currentFile.substring(0, activity.currentFile.length() - 4);
		
		// Example: "dir/Song.mid" gives "mid" and "dir/Song", so the extra is "middir/Song". A
		// four-letter extension such as ".midi" would be split wrongly.
		intent.putExtra("com.dranolix.midipracticeplayer.midifile", name + baseName);
		activity.startActivity(intent);
	}
}
