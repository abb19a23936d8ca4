/*
 * Click handler that raises noteOffset by one, up to 12, and steps up the key signature found at
 * the current note's tick. It shows the new offset and the key name with its accidental string in
 * the labels. Both snapCheck branches do the same, except that drawStaffNote gets 5 when checked
 * and 6 when not. At 12 nothing changes and a localized toast reports the limit.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.Toast;

import java.util.Locale;

class TransposeUpListener implements View.OnClickListener {
	final PlayMidi midi;
	TransposeUpListener(PlayMidi m) {
		midi = m;
	}
	public void onClick(View v) {
		   // transpose by a note
	    if (midi.snapCheck.isChecked()) {
	    	// Checked before incrementing, so 11 becomes 12 and the next click only shows the
	    	// toast.
	    	if (midi.noteOffset < 12) {
	    		midi.noteOffset ++;
                // The key is parsed from the tick of the note at scoreView.currentNoteIndex and
                // stepped up once; here it feeds only the labels.
                KeySignatureEvent ks = KeySignatureEvent.parseStatus(((PianoNote)PlayMidi.noteList.get(midi.scoreView.currentNoteIndex)).tick);
                ks.stepUp();
	    		midi.noteNumberLabel.setText(Integer.toString(midi.noteOffset));
		        midi.noteNameLabel.setText(String
			    		.format(ks.getKeyName()+ " ("
			    		+ midi.accidentalString(ks) +")"));
		        midi.drawStaffNote(5);
	    	}
	    	else {
	    		String inc = "";
	    		if(Locale.getDefault().getLanguage().equals("ko")	) 
			   	    inc = "한번에 +-12 까지만 변경합니다.";
			   	else
			   	    inc = "max. +-12 for one operation";			   	
	     	    Toast toast = Toast.makeText(midi.getBaseContext(),inc, Toast.LENGTH_LONG);
	    	    toast.show();
	    	} 
	    }
	    else {
    	    // Same bound as the checked branch; only the redraw code differs.
    	    if (midi.noteOffset < 12) {
    		    midi.noteOffset ++;
                KeySignatureEvent ks = KeySignatureEvent.parseStatus(((PianoNote)PlayMidi.noteList.get(midi.scoreView.currentNoteIndex)).tick);
                ks.stepUp();
	            midi.noteNumberLabel.setText(Integer.toString(midi.noteOffset));
		        midi.noteNameLabel.setText(String
			       .format(ks.getKeyName()+ " ("
			       + midi.accidentalString(ks) +")"));
		        midi.drawStaffNote(6);
    	    }
    	    else {
    	   	    String inc = "";
    	   	    if(Locale.getDefault().getLanguage().equals("ko")) 
    	   	        inc = "한번에 +-12 까지만 변경합니다.";
    	   	    else
    	   	        inc = "max. +-12 for one operation";
    	   	    Toast toast = Toast.makeText(midi.getBaseContext(),inc, Toast.LENGTH_LONG);
    	   	    toast.show();
    	    } 
	    }
	} // end void
}
