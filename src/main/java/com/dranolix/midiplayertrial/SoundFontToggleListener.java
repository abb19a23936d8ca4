/*
 * When PlayMidi.applyOnClose is set, one click turns it off, stores "enable_soundfont" false and
 * clears the live button's tint. When it is off, the click only opens the live-mode dialog and
 * does not enable anything directly.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;

class SoundFontToggleListener implements View.OnClickListener {
	
	final MspMain activity;
	
	SoundFontToggleListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		SharedPreferences.Editor editor;
		
		if (PlayMidi.applyOnClose == true) {
			editor = activity.prefs.edit();
			editor.putBoolean("enable_soundfont", false);
			editor.commit();
			PlayMidi.applyOnClose = false;
			activity.liveButton.getBackground().clearColorFilter();
		}
		else {
			activity.showLiveModeDialog();
		}
	}
}
