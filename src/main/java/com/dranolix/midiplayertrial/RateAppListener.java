/*
 * Opens the store page for this app's own package, built from getPackageName, using an ACTION_VIEW
 * market URI. If no app can handle the intent, the exception is caught and the click has no
 * effect.
 */
package com.dranolix.midiplayertrial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RateAppListener implements View.OnClickListener {
	
	final MspMain activity;
	
	RateAppListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		Uri uri;
		Intent intent;
		
		uri = Uri.parse("market://details?id=" + activity.getPackageName());
		intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app can open the store link on this device.
		}
	}
}
