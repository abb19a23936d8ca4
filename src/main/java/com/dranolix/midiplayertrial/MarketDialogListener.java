/*
 * Opens the store page of a fixed package through an ACTION_VIEW market URI. The package id is
 * written into the URI rather than taken from the running app.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketDialogListener implements DialogInterface.OnClickListener {
	
	final MspMain activity;
	
	MarketDialogListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Uri uri;
		Intent intent;
		
		uri = Uri.parse("market://details?id=com.dranolix.practiceplayerdemo25");
		intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
