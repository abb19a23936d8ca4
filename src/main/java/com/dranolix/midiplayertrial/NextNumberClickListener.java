/*
 * Steps numberField up by one, never past midi.bars.size(), and puts "1" into an empty field;
 * focus moves to numberField first.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class NextNumberClickListener implements View.OnClickListener {

	final PlayMidi midi;
	
	NextNumberClickListener(PlayMidi playMidi) {
		midi = playMidi;
	}

	@Override
	public void onClick (View v) {
        	midi.numberField.requestFocus();
            String fieldText = midi.numberField.getText().toString().trim();
            if (!fieldText.equals(""))
            {
               int measureCount = midi.bars.size();
               // Non-numeric text throws NumberFormatException here.
               int measureJ = Integer.parseInt (fieldText);
               // Example: with 8 bars, "7" becomes "8", while "8" is left unchanged.
               if (measureJ < measureCount)
            	   midi.numberField.setText(String.format("%d", measureJ + 1));
            }
            else
            {
            	midi.numberField.setText("1");
            }            
        }
}
