/*
 * Steps indexField up by one, never past PlayMidi.channelList.size(), and sets an empty field to
 * "1". Focus is requested first because NumberFieldWatcher acts only while indexField is focused,
 * so the new text also updates numberField.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class NextIndexClickListener implements View.OnClickListener {

	final PlayMidi midi;
    NextIndexClickListener(PlayMidi playMidi) {
		midi = playMidi;
	}

    @Override
    public void onClick (View v) {
        	midi.indexField.requestFocus();
            String fieldText = midi.indexField.getText().toString().trim();
            if (!fieldText.equals(""))
            {
               int measureCount = PlayMidi.channelList.size();
               // Text that is not a whole number, such as "1a", makes parseInt throw
               // NumberFormatException here.
               int measureJ = Integer.parseInt (fieldText);
               // Example: with 10 channels, "9" becomes "10" and "10" stays "10".
               if (measureJ < measureCount)
            	   midi.indexField.setText(String.format("%d", measureJ + 1));
            }
            else
            {
            	midi.indexField.setText("1");
            }            
        }
    
}
