/*
 * Unless interactionMode is 1, clears Score.paused and moves the score view to the next page.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class StopPlaybackListener2 implements View.OnClickListener {
	final PlayMidi midi;

	StopPlaybackListener2(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		if (PlayMidi.interactionMode != 1) {
			v.setEnabled(false);
			Score.paused = false;
			midi.scoreView.goNextPage();
			v.setEnabled(true);
		}
	}
}
