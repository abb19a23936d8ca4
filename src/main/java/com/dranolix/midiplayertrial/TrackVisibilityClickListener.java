/*
 * Applies the track show/hide dialog. When the hide profile has changed, it updates playback and
 * recounts note tracks. With exactly one note track it can enter solo-track scroll mode; with any
 * other count it leaves that mode. It then shows a message when handleBack(false) fails or no note
 * track is left, and otherwise starts a TrackHideTask. In every case an open current dialog is
 * dismissed and cleared.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;

import java.util.Locale;

class TrackVisibilityClickListener implements DialogInterface.OnClickListener {

    final PlayMidi midi;

    TrackVisibilityClickListener(PlayMidi playMidi) {
		midi = playMidi;
	}

   @Override
   public void onClick(DialogInterface dialog, int id)
   {
      boolean bSomeTracksVisible = false;
      for (int i = 0; i < midi.trackRowCount; i++)
      {
         if (midi.channelSelected[i])
         {
            bSomeTracksVisible = true;
            break;
         }
      }

      // Track counts are refreshed before the hide profile is compared.
      PlayMidi.midiFile.updateTrackCount();

      // Nothing but the dialog cleanup runs when the hide profile is unchanged.
      if (!midi.hideProfile.equals(midi.getHideProfile()))
      {
         midi.updatePlayback(false);
         PlayMidi.midiFile.updateNoteTrackCount();
         // Solo scroll mode needs exactly one note track, landscape orientation and autoScroll2,
         // and is entered only if it is not already on.
         if (MidiFile.noteTrackCount == 1)
         {
            Configuration config = PlayMidi.getAppResources().getConfiguration();
            if (!PlayMidi.inPlaybackMode &&
                   config.orientation == Configuration.ORIENTATION_LANDSCAPE 
                   && PlayMidi.autoScroll2)
            {
               PlayMidi.inPlaybackMode = true;
               String message;
               if (Locale.getDefault().getLanguage().equals("ko"))
                  message = "* 독주트랙 스크롤 모드 *";
               else
                  message = "* Solo Track Scroll Mode *"; 
               midi.statusText.setText(message);
               midi.infoRow.setBackgroundColor(Color.parseColor("#EEE2E8FB"));
               midi.slidingPanel.setBackgroundColor(Color.parseColor("#EEE2E8FB"));
               // Integer division: a page height of 800 gives a scroll amount of 100.
               int scrollAmount = Page.pageHeight / 8;
               midi.setScoreHeight(scrollAmount);
            }
         }
         else
         {
            // Any count other than one, zero included, leaves solo mode and resets selectedIndex
            // to 0.
            if (PlayMidi.inPlaybackMode)
            {
               PlayMidi.inPlaybackMode = false;
               PlayMidi.selectedIndex = 0;
               midi.statusText.setText("");
               midi.infoRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
               midi.slidingPanel.setBackgroundColor(Color.parseColor("#AAE2E8FB"));
               midi.setTitleScale(PlayMidi.titleLineHeight);
            }
         }

         // When handleBack(false) returns false, the message asks the user to hide
         // PlayMidi.hiddenStaffCount more staffs, and no hide task runs.
         if (!midi.handleBack(false))
         {
        	 	String text;
           String subject;
            if (Locale.getDefault().getLanguage().equals("ko"))
            {
               text = "화면크기에 들어가도록\n" + PlayMidi.hiddenStaffCount + "개의 스태프를 더 숨겨주세요";
               subject = "너무 많은 스태프!!";
               midi.showMessage(subject, text);
            }
            else
            {
               text = "Too many staffs, \npls. hide " + PlayMidi.hiddenStaffCount + " more staffs \nto fit into screen";
               subject = "Too many staffs !!";
               midi.showMessage(subject, text);
            }
         }
         else if (MidiFile.noteTrackCount == 0)
         {
            if (Locale.getDefault().getLanguage().equals("ko"))
            {
               String message = "최소 1 개의 트랙은 보여야 합니다.";
               String subject = "최소 트랙";
               midi.showMessage(subject, message);
            }
            else
            {
               String message = "At least 1 track should be visible.";
               String subject = "no visible track";
               midi.showMessage(subject, message);
            }
         }
         else 
         {
               String text2;
               if (Locale.getDefault().getLanguage().equals("ko"))
                  text2 = "트랙 숨김/보임 적용중...";
               else
                  text2 = "Track Hide/Show Progressing ...";
               midi.progressDialog.setMessage(text2);

               // The progress message is set before the hide task starts, and a new task is built
               // on every apply.
               new TrackHideTask(midi).execute(new String[] {""});
         }
      }

      // This cleanup runs whether or not anything changed, and checks isShowing before dismissing.
      if (midi.currentDialog != null)
      {
         if (midi.currentDialog.isShowing())
        	 midi.currentDialog.dismiss();
         midi.currentDialog = null;
      }
   }
}
