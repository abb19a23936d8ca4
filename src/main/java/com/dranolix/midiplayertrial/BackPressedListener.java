package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class BackPressedListener implements DialogInterface.OnClickListener {
	final PlayMidi midi;

	BackPressedListener( PlayMidi midi ) {
		this.midi = midi;
	}

	public void onClick( DialogInterface dialog, int whichButton ) {

		// The superclass Back handling and playback stop before the player is interrupted and the
		// activity finishes.
		midi.super$onBackPressed();

		if ( midi.debugLog )
			System.out.println( "PlayMidi onBackPressed..." );

		midi.updatePlayback( false );

		if ( Score.speedUpRunning ) {
			midi.scoreView.resetSpeedUp();
		}

		// noteLengthMode is static and outlives this activity, so it is reset to AUTO here.
		PlayMidi.noteLengthMode = NoteType.AUTO;
		midi.scoreView.interruptPlayer();
		midi.scoreView.destroyDrawingCache();
		midi.currentDialog = null;
		midi.finish();
	}
}
