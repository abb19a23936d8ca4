/*
 * Toggles midi.fitToWidth and sets repeatButton's icon to match: the norepeat image when turning
 * it off, the repeat image when turning it on. Score.paused is cleared on every click.
 */
package com.dranolix.midiplayertrial;

import android.graphics.drawable.Drawable;
import android.view.View;

class RepeatToggleListener implements View.OnClickListener {
	final PlayMidi midi;

	RepeatToggleListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {
		v.setEnabled(false);
		Score.paused = false;
		if (midi.fitToWidth) {
			Drawable d = midi.getResources().getDrawable(R.drawable.norepeat);
			midi.repeatButton.setImageDrawable(d);
			midi.setFitToWidth(false);
		} else {
			Drawable d = midi.getResources().getDrawable(R.drawable.repeat);
			midi.repeatButton.setImageDrawable(d);
			midi.setFitToWidth(true);
		}
		v.setEnabled(true);
	}
}
