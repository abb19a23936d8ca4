/*
 * Dialog handler for the 140 notice prompt. When the box is ticked, it commits "new140_stop" as
 * true to the default shared preferences and sets the matching PlayMidi static field. Nothing here
 * ever sets either value back to false.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class Stop140PromptListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	Stop140PromptListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
    {
    	// With the box unchecked nothing is stored, so new140_stop and PlayMidi.newNotice140Stopped stay as
    	// they were.
    	if (activity.stopNew140Check.isChecked()) {
    		SharedPreferences.Editor editor;
    		editor = PreferenceManager.getDefaultSharedPreferences(activity.appContext).edit();
    		editor.putBoolean("new140_stop", true);
    		editor.commit();
    		PlayMidi.newNotice140Stopped = true;
    	}
    }
}
