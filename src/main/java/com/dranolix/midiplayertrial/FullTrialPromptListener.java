/*
 * Dialog handler that acts only when stopFullTrialCheck is ticked. It then commits "full_trial1"
 * as true to the default shared preferences and also sets the static PlayMidi.fullTrial1, so code
 * reading that field sees the change at once.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class FullTrialPromptListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	FullTrialPromptListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
    {
    	if (activity.stopFullTrialCheck.isChecked()) {
    		SharedPreferences.Editor editor;
    		editor = PreferenceManager.getDefaultSharedPreferences(activity.appContext).edit();
    		editor.putBoolean("full_trial1", true);
    		editor.commit();
    		PlayMidi.fullTrial1 = true;
    	}
    }
}
