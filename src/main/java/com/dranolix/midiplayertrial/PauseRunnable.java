/*
 * Pauses playback and puts the score screen back into its idle state. It pauses either the BASS
 * stream or the MediaPlayer, records the note index to resume from, stops the playback thread and
 * counts the notes played. It then shows the play icon, re-enables navigation and editing
 * controls, shows the current note, slides the panel in and resets PlayMidi.interactionMode to 0.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import com.un4seen.bass.BASS;

class PauseRunnable implements Runnable {

        final Score score;

        PauseRunnable(Score score) {
            this.score = score;
        }

        @Override
        public void run() {

            // The play button stays disabled after this method; nothing here enables it again.
            this.score.playButton.setEnabled(false);
            // applyOnClose selects BASS playback over MediaPlayer, as in the other playback
            // runnables.
            if (PlayMidi.applyOnClose) {
                BASS.BASS_ChannelPause(PlayMidi.midiStream);
            } else {
                this.score.mediaPlayer.pause();
            }

            // Save last index.
            if (this.score.playbackThread.index > 0 && Page.repeatEndMarker != null) {
                // With a repeat end marker set, playback resumes one note earlier; index 5
                // saves 4.
                this.score.currentNoteIndex = this.score.playbackThread.index - 1;
            } else {
                this.score.currentNoteIndex = this.score.playbackThread.index;
            }
            // The index is read before setPlaying(false), so the saved position is the thread's
            // index at the moment of pausing.
            this.score.playbackThread.setPlaying(false);
            // The run's notes count once, however many pauses see it.
            this.score.countPlayedNotes();

            Drawable d = this.score.getResources().getDrawable(R.drawable.play);

            this.score.playButton.setImageDrawable(d);

            ImageButton prevbtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.prevbutton));
            ImageButton nextbtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.nextbutton));
            ImageButton prevInBtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.play_in_button));
            ImageButton nextInbtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.play_out_button));

            // A tint with alpha 0 leaves the icon unchanged, so this removes any visible tint from
            // the navigation buttons.
            nextbtn.setColorFilter(Color.argb(0, 155, 155, 155));
            nextbtn.setEnabled(true);
            prevbtn.setColorFilter(Color.argb(0, 155, 155, 155));
            prevbtn.setEnabled(true);

            nextInbtn.setColorFilter(Color.argb(0, 155, 155, 155));
            nextInbtn.setEnabled(true);
            prevInBtn.setColorFilter(Color.argb(0, 155, 155, 155));
            prevInBtn.setEnabled(true);

            this.score.toolButton.setEnabled(true);
            this.score.bpmView.setEnabled(true);
            this.score.bpmImage.setEnabled(true);
            this.score.runningBpmView.setEnabled(true);
            this.score.scaleView.setEnabled(true);
            // The current note is shown before the panel slides in, using the index saved above.
            this.score.showCurrentNote();
            MidiActivity.getCurrentMidi().slidingPanel.slideIn();

            // Shared static mode, which ResetButtonsRunnable also resets to 0.
            PlayMidi.interactionMode = 0;

        }
    }
