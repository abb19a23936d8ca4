/*
 * Click handler that moves the track number in trackNumberEdit up by one and shows that track's
 * number and name in timeLabel. It also resets noteOffset, and it always redraws through
 * drawStaffNote(3), even when nothing moved.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

import java.util.Locale;

class NextTrackListener implements View.OnClickListener {
	final PlayMidi midi;
	NextTrackListener(PlayMidi m) {
		midi = m;
	}
	public void onClick(View v) {            	   
   	    String newText = midi.trackNumberEdit.getText().toString().trim();
   	    // An empty field skips the update, and non-numeric text makes Integer.parseInt throw
   	    // NumberFormatException.
   	    if (!newText.equals("")) {
   		    int maxTrack = MidiFile.noteTrackCount;
   		    int trackNumber = Integer.parseInt(newText);
   		    // The field is 1-based while findTrackByIndex takes a 0-based index, so index
   		    // trackNumber is the next track. Field 2 with 5 note tracks becomes 3, looks up index
   		    // 2 and shows "Track 03 : name".
   		    if(trackNumber < maxTrack){
   		    	midi.trackNumberEdit.setText(String.format("%d",trackNumber+1));
   		    	Track track = PlayMidi.midiFile.findTrackByIndex(trackNumber);
   		    	String trackWord = "";
   		    	if(Locale.getDefault().getLanguage().equals("ko")	) 
   		            trackWord = "트랙";
   		    	else    				
   		            trackWord = "Track";
            	String name = "";
            	if (track.name == null)
            	    name = "";
            	else name = track.name;
            	midi.timeLabel.setText(String.format(trackWord+" %02d : %s", trackNumber+1, name));
            	midi.noteOffset = 0;               
		    }
   	    }
   	    midi.drawStaffNote(3);
	}
}
