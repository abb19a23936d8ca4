/*
 * On click, builds a market: details URI and starts it from the host activity with an ACTION_VIEW
 * intent; startActivity throws ActivityNotFoundException if no installed app handles that scheme.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketLinkClickListener2 implements
		android.content.DialogInterface.OnClickListener {
	final Score score;

	MarketLinkClickListener2(Score score) {
		this.score = score;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		Uri uri = Uri
				.parse("market://details?id=com.example.fullversion");
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		score.hostActivity.startActivity(intent);
	}
}
