package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Spinner listener: the selected position is the number of metronome lead-in measures.
 */
class MetroLeadMeasuresListener implements AdapterView.OnItemSelectedListener {

    final PlayMidi midi; 
    
	MetroLeadMeasuresListener(PlayMidi playMidi) {
		midi = playMidi;
	}

   @Override
   public void onItemSelected(AdapterView parent, View view, int pos, long id) {
	   int count = parent.getSelectedItemPosition();
      Spinner sp = (Spinner) parent;
      sp.setEnabled(false);

      // switching the lead-in measures between off and on needs a reload
      boolean reload = false;
      // Only a switch between zero and non-zero sets optionsChanged. Going from 2 to 3 measures
      // does not.
      if (PlayMidi.metroLeadMeasures > 0 && count == 0)
         reload = true;
      if (PlayMidi.metroLeadMeasures == 0 && count > 0)
         reload = true;
      if (reload)
         midi.optionsChanged = true;
      // Must stay after the comparisons above, which read the old value.
      PlayMidi.metroLeadMeasures = count;
      
      // we have to SAVE the metronome lead measures
      SharedPreferences.Editor editor1 = midi.prefs.edit();
      // Stored as a String, so it must be read back with getString and parsed.
      editor1.putString("metro_lead_measures", Integer.toString(count));
      editor1.commit();

      sp.setEnabled(true);
   }
   
   @Override
   public void onNothingSelected(AdapterView parent) {
     // Do nothing.
   }

}
