/*
 * Dialog button handler that closes the player activity, opens a store details page through an
 * ACTION_VIEW intent with a market: URI, and then sets PlayMidi.hasSavedTracks.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class DownloadSoundFontListener implements DialogInterface.OnClickListener {
	final PlayMidi midi;

	DownloadSoundFontListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// finish() only schedules the close, so startActivity on the same activity still runs
		// afterwards.
		midi.finish();
		Intent intent = new Intent(Intent.ACTION_VIEW)
		.setData(Uri.parse("market://details?id=com.dranolix.downloadsoudnfont"));
		midi.startActivity(intent);
		PlayMidi.hasSavedTracks = true;
		return;
	}
}
