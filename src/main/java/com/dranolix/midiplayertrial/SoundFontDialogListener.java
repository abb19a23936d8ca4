/*
 * Dismisses the current dialog without clearing the field, then flips PlayMidi.applyOnClose. When
 * it was true, "enable_soundfont" is stored false and the live button's tint is cleared; otherwise
 * it is stored true and the button is tinted magenta.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;

class SoundFontDialogListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	SoundFontDialogListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor;
		
		activity.currentDialog.dismiss();
		// Both branches keep the stored preference and the static flag equal.
		if (PlayMidi.applyOnClose == true) {
			editor = activity.prefs.edit();
			editor.putBoolean("enable_soundfont", false);
			editor.commit();
			PlayMidi.applyOnClose = false;
			activity.liveButton.getBackground().clearColorFilter();
		}
		else {
			editor = activity.prefs.edit();
			editor.putBoolean("enable_soundfont", true);
			editor.commit();
			PlayMidi.applyOnClose = true;
			activity.liveButton.getBackground().setColorFilter(new LightingColorFilter(0xFFEEEEEE, 0xFFFF00FF));
		}
	}
}
