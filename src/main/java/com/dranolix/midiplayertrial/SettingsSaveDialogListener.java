/*
 * Applies the dynamics dialog when its button is pressed. Blank fields are refilled from
 * PlayMidi.volumeLevels, the ten field values are rebuilt into a new volumeLevels string, and a
 * fermata setting is taken from three checkboxes. The previous string is kept in midi.currentTitle
 * and compared with the new one, and fermataSetting is compared with midi.savedFermata. Only when
 * one differs does it call updatePlayback(false), write each changed setting to midi.prefs, rework
 * the tracks and save the MIDI file.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SettingsSaveDialogListener implements DialogInterface.OnClickListener {
	final PlayMidi midi;

	SettingsSaveDialogListener(PlayMidi midi) {
		this.midi = midi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
 
        // Set default values if required
        if(midi.editPPPP.getText().toString().trim().equals("")) {
            midi.editPPPP.setText(PlayMidi.volumeLevels.split(",")[0]);
        }
        if(midi.editPPP.getText().toString().trim().equals("")) {
            midi.editPPP.setText(PlayMidi.volumeLevels.split(",")[1]);
        }
        if(midi.albumEdit.getText().toString().trim().equals("")) {
            midi.albumEdit.setText(PlayMidi.volumeLevels.split(",")[2]);
        }
        if(midi.editFirst.getText().toString().trim().equals("")) {
            midi.editFirst.setText(PlayMidi.volumeLevels.split(",")[3]);          
        }
            if(midi.editMP.getText().toString().trim().equals("")) {
            midi.editMP.setText(PlayMidi.volumeLevels.split(",")[4]);         
        }
        if(midi.editMF.getText().toString().trim().equals("")) {
            midi.editMF.setText(PlayMidi.volumeLevels.split(",")[5]);        
        }
        if(midi.editF.getText().toString().trim().equals("")) {
            midi.editF.setText(PlayMidi.volumeLevels.split(",")[6]);
        }
        if(midi.composerInput.getText().toString().trim().equals("")) {
            midi.composerInput.setText(PlayMidi.volumeLevels.split(",")[7]);          
        }
           if(midi.editFFF.getText().toString().trim().equals("")) {
            midi.editFFF.setText(PlayMidi.volumeLevels.split(",")[8]);
        }
           if(midi.editFFFF.getText().toString().trim().equals("")) {
            midi.editFFFF.setText(PlayMidi.volumeLevels.split(",")[9]);
        }
            
        // Read the dynamics values
        String valPPPP = midi.editPPPP.getText().toString().trim();
        // Every value is non-blank after the refill above. Integer.parseInt below still throws
        // NumberFormatException on non-numeric text, which ends onClick with volumeLevels
        // unchanged, though currentTitle has already taken the old string.
        String valPPP = midi.editPPP.getText().toString().trim();
        String valAlbum = midi.albumEdit.getText().toString().trim();
        String valFirst = midi.editFirst.getText().toString().trim();
        String valMP = midi.editMP.getText().toString().trim();
        String valMF = midi.editMF.getText().toString().trim();
        String valF = midi.editF.getText().toString().trim();
        String valComp = midi.composerInput.getText().toString().trim();
        String valFFF = midi.editFFF.getText().toString().trim();
        String valFFFF = midi.editFFFF.getText().toString().trim();
 
        midi.currentTitle = PlayMidi.volumeLevels;
        // Each entry is zero-padded to three digits: 64 gives 064 and 7 gives 007. A field showing
        // 64 where the stored entry is 064 therefore yields an equal string and counts as no
        // change, while 1000 keeps four digits and -5 becomes -05.
        PlayMidi.volumeLevels = (String.format("%03d", Integer.parseInt(valPPPP)) + "," + String.format("%03d", Integer.parseInt(valPPP)) + "," + String.format("%03d", Integer.parseInt(valAlbum)) + "," + String.format("%03d", Integer.parseInt(valFirst)) + "," + String.format("%03d", Integer.parseInt(valMP)) + "," + String.format("%03d", Integer.parseInt(valMF)) + "," + String.format("%03d", Integer.parseInt(valF)) + "," + String.format("%03d", Integer.parseInt(valComp)) + "," + String.format("%03d", Integer.parseInt(valFFF)) + "," + String.format("%03d", Integer.parseInt(valFFFF)));
            
        // The boxes are tried in the order W, X, X3, so the first checked one wins. With none
        // checked, fermataSetting keeps its earlier value.
        if (midi.checkW.isChecked()) {
            PlayMidi.fermataSetting = 1;
        }
        else if (midi.checkX.isChecked()) {
            PlayMidi.fermataSetting = 2;
        }
        else if (midi.checkX3.isChecked()) {
            PlayMidi.fermataSetting = 3;
        }
                            
        // With both unchanged, nothing below runs: no playback update, no preference write and no
        // file save.
        if (!PlayMidi.volumeLevels.equals(midi.currentTitle) || (PlayMidi.fermataSetting != midi.savedFermata)) {                    
            midi.updatePlayback(false);

            if (!PlayMidi.volumeLevels.equals(midi.currentTitle)) {                            
                SharedPreferences.Editor editor = midi.prefs.edit();
                editor.putString("xml_dynamics", PlayMidi.volumeLevels);
                // commit writes xml_dynamics synchronously, before the tracks are reworked.
                editor.commit();

                // Tracks whose chordGroups is null are passed over. For the others, resetSegments
                // runs before any note velocity is rewritten.
                for (int cc = 0; cc < PlayMidi.midiFile.tracks.size(); cc++)
                {
                    Track track = (Track) PlayMidi.midiFile.tracks.get(cc);
                    // Each chord group takes its velocity from the dynamic at its index, worked
                    // out again from the new levels. The first group with no dynamic stops the
                    // loop for that track, and dotted notes (rests) keep their own velocity.
                    if (track.chordGroups != null) {
                        track.resetSegments();
                        for (int lk = 0; lk < track.chordGroups.size(); lk++) {
                            Note2 slur = (Note2) track.chordGroups.get(lk);
                            Dynamics dyn = track.dynamicAt(slur.index, 0);
                            if (dyn == null) break;
                            for (int jk = 0; jk < slur.notes.size(); jk++) {
                                // The casts need chordGroups to hold Note2 objects and their notes
                                // lists to hold PianoNote objects; the new velocity goes into each
                                // note's data2.
                                if (!((PianoNote) slur.notes.get(jk)).dotted) {
                                    ((PianoNote) slur.notes.get(jk)).data2 = new Dynamics(dyn.kind, dyn.ticks, dyn.dynamicMark).velocity;
                                }
                            }
                        }
                    }
                }
            }

            // When both settings changed, rescaleTracks runs after the velocity pass, and
            // xml_fermata is committed only after rescaling.
            if (PlayMidi.fermataSetting != midi.savedFermata) {  
                midi.rescaleTracks();
                SharedPreferences.Editor editor = midi.prefs.edit();
                editor.putInt("xml_fermata", PlayMidi.fermataSetting);
                editor.commit();
            }

            // saveMidiFile runs once, whichever setting changed, after both the velocity pass and
            // the rescale.
            midi.saveMidiFile();

            midi.scoreView.statusText = "";                 
        }
    }	
}
