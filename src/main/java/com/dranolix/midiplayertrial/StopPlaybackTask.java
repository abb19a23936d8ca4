/*
 * Pauses playback and ends the trial run. It pauses the audio, sets the current note from where
 * the playback thread stopped, re-enables the transport and tempo controls, and then shows the buy
 * or trial dialog. Audio is paused through the BASS stream when PlayMidi.applyOnClose is set, and
 * through the MediaPlayer otherwise.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import com.un4seen.bass.BASS;

class StopPlaybackTask implements Runnable {
	final Score score;

	StopPlaybackTask(Score score) {
		this.score = score;
	}

	public void run() {
		// The play button is disabled before anything else and enabled again below, so a tap on
		// Play can tell that the trial is used up.
		score.playButton.setEnabled(false);
		if (PlayMidi.applyOnClose)
			BASS.BASS_ChannelPause(PlayMidi.midiStream);
		else
			score.mediaPlayer.pause();
		// With a repeat end marker, the note index steps back one; for example, thread index 12
		// becomes 11. At index 0 the index is kept as is, so it never goes negative.
		if (score.playbackThread.index > 0)
			if (Page.repeatEndMarker != null)
				score.currentNoteIndex = score.playbackThread.index - 1;
			else
				score.currentNoteIndex = score.playbackThread.index;
		else
			score.currentNoteIndex = score.playbackThread.index;
		score.playbackThread.setPlaying(false);
		// The notes of this run count toward the trial total, as on every other pause.
		score.countPlayedNotes();
		Drawable drawable = score.getResources().getDrawable(
				R.drawable.play);
		score.playButton.setImageDrawable(drawable);
		ImageButton prevButton = (ImageButton) score.hostActivity
				.findViewById(R.id.prevbutton);
		ImageButton nextButton = (ImageButton) score.hostActivity
				.findViewById(R.id.nextbutton);
		ImageButton playInButton = (ImageButton) score.hostActivity
				.findViewById(R.id.play_in_button);
		ImageButton playOutButton = (ImageButton) score.hostActivity
				.findViewById(R.id.play_out_button);
		// Alpha-0 filters remove any grey tint from the navigation buttons as they are enabled.
		nextButton.setColorFilter(Color.argb(0, 155, 155, 155));
		nextButton.setEnabled(true);
		prevButton.setColorFilter(Color.argb(0, 155, 155, 155));
		prevButton.setEnabled(true);
		playOutButton.setColorFilter(Color.argb(0, 155, 155, 155));
		playOutButton.setEnabled(true);
		playInButton.setColorFilter(Color.argb(0, 155, 155, 155));
		playInButton.setEnabled(true);
		score.toolButton.setEnabled(true);
		score.bpmView.setEnabled(true);
		score.bpmImage.setEnabled(true);
		score.runningBpmView.setEnabled(true);
		score.scaleView.setEnabled(true);
		score.playButton.setEnabled(true);
		score.showCurrentNote();
		// Mode 0 makes the scroll tasks finish with redrawCurrentPage.
		PlayMidi.interactionMode = 0;
		// A path starting with mz- shows the buy dialog unless bannerSuppressed is set; every
		// other case sets hasError and shows the trial dialog.
		if (PlayMidi.midiFilePath.startsWith("mz-")
				&& !PlayMidi.bannerSuppressed)
			score.showBuyDialog();
		else {
			PlayMidi.hasError = true;
			score.showTrialDialog();
		}
	}
}
