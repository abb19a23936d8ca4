/*
 * Spinner handler that turns the 0-based selected position into a repeat count and saves it as a
 * string under "repeat_count". Unlike the other spinner handlers, it does not disable the spinner
 * while saving.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class RepeatCountListener implements AdapterView.OnItemSelectedListener {

    final PlayMidi midi;
    
   RepeatCountListener(PlayMidi playMidi) {
	   midi = playMidi;
   }

   @Override
   public void onItemSelected(AdapterView parent, View view, int pos, long id) {
      int highlightAtt = parent.getSelectedItemPosition();
      // Example: the third entry (position 2) gives a repeat count of 3, so the count is always at
      // least 1.
      PlayMidi.repeatCount = highlightAtt + 1;

      // we have to SAVE the repeat count
      SharedPreferences.Editor editor1 = midi.prefs.edit();
      editor1.putString("repeat_count", Integer.toString(highlightAtt + 1));
      editor1.commit();
   }
   
   @Override
   public void onNothingSelected(AdapterView parent) {
     // Do nothing.
   }

}
