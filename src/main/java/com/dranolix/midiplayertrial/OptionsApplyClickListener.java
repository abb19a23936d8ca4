/*
 * Applies the options dialog: it copies the checkbox values into static flags, writes every option
 * to preferences with a single commit, redraws the current page and updates the status line. When
 * the scroll settings differ from midi.savedScrollDirection and midi.savedDoScroll, the cached
 * page drawing is dropped. Finally it runs a new PlaybackPrepareTask, unless the state flags still
 * equal midi.savedKey and the lead-in measures did not just force fillIncomplete on.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Locale;

class OptionsApplyClickListener implements DialogInterface.OnClickListener {

    final PlayMidi midi;
    
   OptionsApplyClickListener(PlayMidi playMidi) {
	   midi = playMidi;
   }

   @Override
   public void onClick(DialogInterface dialog, int id) {

      // we should save these options
      if (midi.showMeasureBox.isChecked())
      {
         ScoreRenderer.debugMode = true;
      }
      else
      {
         ScoreRenderer.debugMode = false;
      }

      SharedPreferences.Editor editor = midi.prefs.edit();
      editor.putBoolean("show_measure_number", midi.showMeasureBox.isChecked());

      // The page is redrawn after debugMode is set, so the measure-box choice shows at once.
      midi.scoreView.showPage(midi.scoreView.currentPage);

      PlayMidi.autoRewind = midi.autoRewindBox.isChecked();
      editor.putBoolean("auto_rewind_when_stopped", midi.autoRewindBox.isChecked());

      // Any nonzero scroll direction is stored as 1, so the preference holds only 0 or 1; pan and
      // highlightPan below are stored the same way.
      if (PlayMidi.scrollDirection == 0)
      {
         editor.putInt("scroll_direction", 0);
      }
      else
      {
         editor.putInt("scroll_direction", 1);
      }

      if (midi.pan == 0)
         editor.putInt("track_highlight_color", 0);
      else
         editor.putInt("track_highlight_color", 1);

      if (midi.highlightPan == 0)
         editor.putInt("highlight_pan_direction", 0);
      else
         editor.putInt("highlight_pan_direction", 1);

      editor.putBoolean("highlight_only_display", midi.highlightOnlyDisplay);
      // Solo mode is switched off both in memory and in preferences every time options are
      // applied.
      PlayMidi.autoScroll2 = false;
      editor.putBoolean("enable_solomode", false);

      // All keys put above are written by this one synchronous commit.
      editor.commit();

      if (PlayMidi.removeBanner)
      {
         midi.statusText.setText("");
         midi.statusText.setSelected(false);
      }
      else
      {
         midi.showCurrentHint();
      }

      // drop the cached drawing when the scroll settings changed
      if (midi.savedScrollDirection != PlayMidi.scrollDirection ||
             midi.savedDoScroll != PlayMidi.doScroll)
      {    
         // Canvas and bitmap are both cleared so they are rebuilt for the new scroll layout; the
         // bitmap is recycled first to release its pixels.
         midi.scoreView.pageCanvas = null;
         if (midi.scoreView.pageBitmap != null)
            midi.scoreView.pageBitmap.recycle();
         midi.scoreView.pageBitmap = null;
      }

      // With lead-in measures on and fillIncomplete still false, fillIncomplete is set and
      // preparation always runs, even when the state flags match.
      if (PlayMidi.metroLeadMeasures > 0 && !PlayMidi.fillIncomplete)
      {
         PlayMidi.fillIncomplete = true;
      }
      else if (midi.savedKey.equals(midi.buildStateFlags()))
      {
         // nothing changed, no need to prepare the playback again
         return;
      }

    	  String text;
        if (Locale.getDefault().getLanguage().equals("ko"))
          text = "적용중...";
        else
          text = "Applying options ...";

         // The progress message is set before the task starts.
         midi.progressDialog.setMessage(text);

         // A fresh task is built each time and run with one empty string argument.
         midi.prepareTask = new PlaybackPrepareTask(midi);
         midi.prepareTask.execute(new String[]{""});
   }
}
