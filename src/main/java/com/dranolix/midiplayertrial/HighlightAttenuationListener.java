/*
 * Spinner handler that takes the selected position as the highlight attenuation, copies it to
 * midi.highlightAtt and saves it under "highlight_attenuation". The spinner is disabled while this
 * happens and enabled again afterwards.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class HighlightAttenuationListener implements AdapterView.OnItemSelectedListener {

    final PlayMidi midi;
    
	HighlightAttenuationListener(PlayMidi playMidi) {
		midi = playMidi;
	}

   @Override
   public void onItemSelected(AdapterView parent, View view, int pos, long id) {
      int highlightAtt = parent.getSelectedItemPosition();
      Spinner sp = (Spinner) parent;
      sp.setEnabled(false);

      midi.highlightAtt = highlightAtt;

      // we have to SAVE the highlight attenuation
      SharedPreferences.Editor editor1 = midi.prefs.edit();
      editor1.putInt("highlight_attenuation", highlightAtt);
      // commit() writes synchronously and its boolean result is ignored, so if the write fails
      // midi.highlightAtt still holds the new value while the stored one is unchanged.
      editor1.commit();

      sp.setEnabled(true);
   }
   
   @Override
   public void onNothingSelected(AdapterView parent) {
     // Do nothing.
   }

}
