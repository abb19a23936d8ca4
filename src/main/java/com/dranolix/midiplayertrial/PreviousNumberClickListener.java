/*
 * Steps numberField down by one, never below 1, and leaves an empty field unchanged; focus moves
 * to numberField first.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class PreviousNumberClickListener implements View.OnClickListener {

	final PlayMidi midi;
	
	PreviousNumberClickListener(PlayMidi playMidi) {
		midi = playMidi;
	}

	@Override
	public void onClick (View v) {
        	midi.numberField.requestFocus();
            String fieldText = midi.numberField.getText().toString().trim();
            if (!fieldText.equals(""))
            {
               // Non-numeric text throws NumberFormatException here.
               int measureJ = Integer.parseInt (fieldText);
               // Example: "2" becomes "1", while "1" is left alone.
               if (measureJ > 1)
            	   midi.numberField.setText(String.format("%d", measureJ - 1));
            }          
        }
}
