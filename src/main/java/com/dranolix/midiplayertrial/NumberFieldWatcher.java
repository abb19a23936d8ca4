/*
 * Fills numberField with the page holding the index typed into indexField, but only while
 * indexField has focus, which the index step buttons request before changing the text.
 * Out-of-range input is replaced by the channel count, and an empty field is handled as index 1.
 */
package com.dranolix.midiplayertrial;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watcher that fills numberField with the page number matching the number typed into indexField.
 */
class NumberFieldWatcher implements TextWatcher {

	final PlayMidi midi;
	
	NumberFieldWatcher(PlayMidi playMidi) {
		midi = playMidi;
	}

    
	@Override
	public void afterTextChanged(Editable s) {
	      // Text set by code while indexField is not focused is ignored here.
	      if (midi.indexField.isFocused())
	      {
	        String fieldText = s.toString().trim();
            if (!fieldText.equals(""))
            {
               int measureJ;
               try {
                   measureJ = Integer.parseInt (fieldText);
               } catch (NumberFormatException e) {
                   measureJ = Integer.MAX_VALUE; // more digits than an int holds
               }
               // Valid indexes are 1 to channelList.size(). Example: with 12 channels, "15", "0"
               // and "-3" all make indexField read "12", while "5" shows the page of index 5.
               if (measureJ <= PlayMidi.channelList.size() && measureJ > 0)
            	   midi.numberField.setText(String.format("%d", 
            			   midi.findPageForIndex(Integer.parseInt(fieldText)).pageNumber));
               else 
            	   midi.indexField.setText(String.format("%d", PlayMidi.channelList.size()));
            }		
              else 
              {
                 // An empty field is looked up as index 1; with an empty channelList, indexField
                 // is set to "0".
                 if (Integer.parseInt("1") <= PlayMidi.channelList.size())
            	     midi.numberField.setText(String.format("%d", midi.findPageForIndex(Integer.parseInt("1")).pageNumber));
                 else
                	 midi.indexField.setText(String.format("%d", PlayMidi.channelList.size()));
              }
      	  }
       }

       
       @Override
       public void onTextChanged(CharSequence s, int start, int before, int count) { 
               
       }
        
       @Override
       public void beforeTextChanged(CharSequence s, int start, int count, 
           int after) {                
                
      }
      
}
