/*
 * Dialog handler that commits "new141_stop" as true to the default shared preferences and sets the
 * static flag, but only when the box is ticked. Neither value is ever set back to false here, so
 * once stopped the notice stays stopped.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class Stop141PromptListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	Stop141PromptListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
    {
    	// Reads the same stopNew140Check box as the 140 prompt, but stores new141_stop and sets
    	// PlayMidi.newNotice141Stopped.
    	if (activity.stopNew140Check.isChecked()) {
    		SharedPreferences.Editor editor;
    		editor = PreferenceManager.getDefaultSharedPreferences(activity.appContext).edit();
    		editor.putBoolean("new141_stop", true);
    		editor.commit();
    		PlayMidi.newNotice141Stopped = true;
    	}
    }
}
