/*
 * Dialog button handler that pauses whichever playback is active, then checks whether the
 * metronome settings stored on PlayMidi differ from the current spinners and seek bars. It sets
 * PlayMidi.changed if they do, and finally calls applyMetronome. The volume check runs only when
 * every sound selection matched. This handler only ever sets changed to true and never clears it.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class ApplySettingsListener implements DialogInterface.OnClickListener {
	final PlayMidi midi;
	ApplySettingsListener(PlayMidi m) {
		midi = m;
	}
	public void onClick(DialogInterface dialog, int i) {
		// With applyOnClose the global Score.playing flag decides whether to pause; otherwise the
		// preview player's own isPlaying state decides.
		if (PlayMidi.applyOnClose) {
			if (Score.playing) {
			    midi.scoreView.pausePlayback();
			}
		}
		else {
			if (midi.scoreView.previewPlayer.isPlaying()) {
			    midi.scoreView.pausePlayback();
			}
		} 
		if (midi.beat1Sound != midi.beat1SoundSpinner.getSelectedItemPosition() || 
			       midi.beat2Sound != midi.beat2SoundSpinner.getSelectedItemPosition() || 
			       midi.beat3Sound != midi.beat3SoundSpinner.getSelectedItemPosition() || 
			       midi.beat4Sound != midi.beat4SoundSpinner.getSelectedItemPosition() ||
			       midi.beat5Sound !=  midi.beat5SoundSpinner.getSelectedItemPosition() ||
			       midi.beat4StrongSound !=  midi.beat4StrongSoundSpinner.getSelectedItemPosition() ||
			       midi.beat6Sound !=  midi.beat6SoundSpinner.getSelectedItemPosition()) {
		       midi.changed=true;
		}
        else if (midi.beat1Volume != (midi.beat1SeekBar.getProgress()==0? 1 : midi.beat1SeekBar.getProgress()) || 
		        midi.beat2Volume  != (midi.beat2SeekBar.getProgress()==0? 1 : midi.beat2SeekBar.getProgress()) || 
		        midi.beat3Volume  != (midi.beat3SeekBar.getProgress()==0? 1 : midi.beat3SeekBar.getProgress()) || 
		        midi.beat4Volume  != (midi.beat4SeekBar.getProgress()==0? 1 : midi.beat4SeekBar.getProgress() )||
		        midi.beat4StrongVolume  !=(midi.beat4StrongSeekBar.getProgress()==0? 1 : midi.beat4StrongSeekBar.getProgress()) ||
		        midi.beat5Volume  != (midi.beat5SeekBar.getProgress()==0? 1 : midi.beat5SeekBar.getProgress()) ||
		        midi.beat6Volume2  != (midi.beat6SeekBar.getProgress()==0? 1 : midi.beat6SeekBar.getProgress()) ) {
		   // A seek bar at progress 0 counts as volume 1, so beat1Volume 1 with the bar at 0
		   // compares equal and is not a change.
		   midi.changed=true;
	   }
	   // Runs whether or not anything differed; applyMetronome sees the outcome only through
	   // midi.changed.
	   midi.applyMetronome();	
	}
}
