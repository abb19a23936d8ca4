/*
 * Saves the metronome setup into the activity's SharedPreferences in one edit. Each of six beats
 * stores its sound as a string and its volume as an int. A separate strong fourth beat stores its
 * own sound and volume.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;

class SaveMetronomeSettingsListener implements View.OnClickListener {
	final PlayMidi midi;

	SaveMetronomeSettingsListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(View v) {

		SharedPreferences.Editor ed = midi.prefs
				.edit();

		ed.putString("metro_bit1", Integer.toString(midi.beatSoundOf(0)));
		ed.putString("metro_bit2", Integer.toString(midi.beatSoundOf(1)));
		ed.putString("metro_bit3", Integer.toString(midi.beatSoundOf(2)));
		ed.putString("metro_bit4", Integer.toString(midi.beatSoundOf(3)));
		// The strong fourth beat's sound is taken directly from its spinner position plus 33,
		// rather than from beatSoundOf. Position 0 stores "33" and position 2 stores "35".
		ed.putString("metro_bit4_strong", Integer.toString(midi.beat4StrongSoundSpinner.getSelectedItemPosition()+33));
		ed.putString("metro_bit5", Integer.toString(midi.beatSoundOf(4)));
		ed.putString("metro_bit6", Integer.toString(midi.beatSoundOf(5)));

		ed.putInt("bit1stVolDefault", midi.beatVolumeOf(0));
		ed.putInt("bit2ndVolDefault", midi.beatVolumeOf(1));
		ed.putInt("bit3rdVolDefault", midi.beatVolumeOf(2));
		ed.putInt("bit4thVolDefault", midi.beatVolumeOf(3));
		/* force ON */
		ed.putInt("bit4thStrongVolDefault", (midi.beat4StrongSeekBar.getProgress() == 0) ? 1 : midi.beat4StrongSeekBar.getProgress());
		ed.putInt("bit5thvolDefault", midi.beatVolumeOf(4));
		ed.putInt("bit6thVolDefault", midi.beatVolumeOf(5));
		// commit() writes synchronously and returns a success flag, which is not checked here.
		ed.commit();
	}
}
