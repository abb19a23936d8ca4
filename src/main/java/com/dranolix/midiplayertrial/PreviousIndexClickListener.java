/*
 * Steps indexField down by one, never below 1; unlike the next-index button it leaves an empty
 * field empty. Focus is requested first so NumberFieldWatcher reacts to the change.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class PreviousIndexClickListener implements View.OnClickListener {

	final PlayMidi midi;

    PreviousIndexClickListener(PlayMidi playMidi) {
		midi = playMidi;
	}

    @Override
    public void onClick (View v) {
        	midi.indexField.requestFocus();
            String fieldText = midi.indexField.getText().toString().trim();
            if (!fieldText.equals(""))
            {
               // Non-numeric text throws NumberFormatException here.
               int measureJ = Integer.parseInt (fieldText);
               // Example: "3" becomes "2", while "1" stays "1".
               if (measureJ > 1)
            	   midi.indexField.setText(String.format("%d", measureJ - 1));
            }          
        }
  
}
