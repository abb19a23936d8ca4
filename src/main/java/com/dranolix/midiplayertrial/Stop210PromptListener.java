/*
 * When the shared check box is ticked, this handler commits "new210_stop" as true to the default
 * shared preferences and sets the matching static PlayMidi field. Neither value is reset here, so
 * repeated clicks change nothing further.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class Stop210PromptListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	Stop210PromptListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
    {
    	// Also reads stopNew140Check; only when checked are new210_stop stored and
    	// PlayMidi.newNotice210Stopped set.
    	if (activity.stopNew140Check.isChecked()) {
    		SharedPreferences.Editor editor;
    		editor = PreferenceManager.getDefaultSharedPreferences(activity.appContext).edit();
    		editor.putBoolean("new210_stop", true);
    		editor.commit();
    		PlayMidi.newNotice210Stopped = true;
    	}
    }
}
