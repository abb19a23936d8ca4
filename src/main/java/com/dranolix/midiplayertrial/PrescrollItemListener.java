/*
 * Spinner handler that stores the selected position in PlayMidi.preScrollIndex and saves it under
 * "prescroll_amount". The spinner is disabled during the update and enabled again once the commit
 * returns.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class PrescrollItemListener implements AdapterView.OnItemSelectedListener {

    final PlayMidi midi;
    
	PrescrollItemListener(PlayMidi playMidi) {
		midi = playMidi;
	}

   @Override
   public void onItemSelected(AdapterView parent, View view, int pos, long id) {
      int scrollAmount = parent.getSelectedItemPosition();
      Spinner sp = (Spinner) parent;
      sp.setEnabled(false);

      // The position is kept as an index, not converted into a scroll distance here.
      PlayMidi.preScrollIndex = scrollAmount;

      // we have to SAVE the prescroll amount
      SharedPreferences.Editor editor1 = midi.prefs.edit();
      editor1.putInt("prescroll_amount", scrollAmount);
      editor1.commit();

      sp.setEnabled(true);
   }
   
   @Override
   public void onNothingSelected(AdapterView parent) {
     // Do nothing.
   }

}
