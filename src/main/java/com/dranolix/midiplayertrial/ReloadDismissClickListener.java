/*
 * Dismiss handler for the reload dialog: unlike the confirm handler it never calls updatePlayback.
 * A mute change only sets midi.changed, and a program change saves and reloads the file at once
 * when interactionMode is 0, or otherwise sets reloadPending for later. Voice states are saved
 * when dirty2 is set, and the dialog is closed and midi.currentDialog cleared.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class ReloadDismissClickListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;
	
	ReloadDismissClickListener(PlayMidi playMidi) {
		midi = playMidi;
	}

   @Override
   public void onClick(DialogInterface dialog, int id) {
      if (!midi.muteProfile.equals(midi.getMuteProfile()))
      {
         midi.changed = true;
      }
      if (!midi.currentKey.equals(midi.getProgramProfile()))
      {
         // Only in interactionMode 0 is the file saved and reloaded here; every other mode defers
         // it through reloadPending.
         if (PlayMidi.interactionMode == 0)
         {
             midi.saveMidiFile();
             midi.scoreView.loadMidiFile ("midiplay.mid");
         }
         else
         {
            midi.reloadPending = true;
         }
      }

      if (!midi.currentKey.equals(midi.getProgramProfile()))
         midi.showChords = true;

      if (midi.dirty2)
      {
         midi.saveVoiceStates();
      }
      dialog.dismiss();
      midi.currentDialog = null;
   }
}
