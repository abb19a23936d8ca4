package com.dranolix.midiplayertrial;

import android.app.AlertDialog;

class MessageDialogRunnable extends DeferredRunnable {

	final PlayMidi midi2;

	MessageDialogRunnable(PlayMidi playmidi, Object obj) {
		super(playmidi, obj);
		midi2 = playmidi;
	}

	@Override
	public void run() {
		 // payload must be a String; OK has no listener, so it only closes.
		 new AlertDialog.Builder(midi2.appContext).setMessage((String)
		 super.payload).setPositiveButton("OK", null).show();
	}
}
