/*
 * Confirm handler for the reload dialog: it compares the stored mute and program profiles with the
 * current ones and checks dirty2. Any difference updates playback and, at the end, saves the MIDI
 * file and reloads "midiplay.mid" into the score view. The dialog is then dismissed and
 * midi.currentDialog cleared.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class ReloadConfirmClickListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;
	
	ReloadConfirmClickListener(PlayMidi playMidi) {
		midi = playMidi;
	}

   @Override
   public void onClick(DialogInterface dialog, int id) {
      boolean changesMade = false;
      // Track counts are refreshed before the profiles are compared.
      PlayMidi.midiFile.updateTrackCount();
      if (!midi.muteProfile.equals(midi.getMuteProfile()))
      {
         midi.updatePlayback(false);
         midi.changed = true;
         changesMade = true;
      }
      // A program change updates playback but, unlike a mute change, leaves midi.changed as it
      // was.
      if (!midi.currentKey.equals(midi.getProgramProfile()))
      {
         midi.updatePlayback(false);
         changesMade = true;
      }

      if (!midi.currentKey.equals(midi.getProgramProfile()))
         midi.showChords = true;

      if (midi.dirty2)
      {
         midi.updatePlayback(false);
         midi.saveVoiceStates();

         changesMade = true;
      }
      // The file is saved before the reload so the score view reads the updated "midiplay.mid".
      if (changesMade)
      {
         midi.saveMidiFile();
         midi.scoreView.loadMidiFile ("midiplay.mid");
      }
      dialog.dismiss();
      midi.currentDialog = null;
   }

}
