package com.dranolix.midiplayertrial;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store listing of the soundfont download app from the live mode dialog.
 */
class LiveInstallerListener implements View.OnClickListener {
	final MspMain activity;

	LiveInstallerListener(MspMain a) {
		this.activity = a;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW)
		.setData(Uri.parse("market://details?id=com.dranolix.downloadsoudnfont"));
		activity.startActivity(intent);
	}
}
