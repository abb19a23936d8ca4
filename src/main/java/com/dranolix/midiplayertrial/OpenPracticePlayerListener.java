/*
 * Dialog button handler that opens another app's store details page through an ACTION_VIEW intent
 * with a market: URI. Unlike the download handler, it leaves this activity running.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenPracticePlayerListener implements DialogInterface.OnClickListener {
	final PlayMidi midi;

	OpenPracticePlayerListener( PlayMidi midi ) {
		this.midi = midi;
	}

	public void onClick( DialogInterface dialog, int whichButton ) {
		Uri uri = Uri.parse( "market://details?id=com.dranolix.midipracticeplayer" );
		Intent intent = new Intent( Intent.ACTION_VIEW, uri );

		midi.startActivity( intent );
		return;
	}
}
