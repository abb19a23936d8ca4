/*
 * Returns the score controls to idle without touching playback. It shows the play icon, enables
 * the navigation, tool, tempo and scale controls, enables the play button last, and sets
 * PlayMidi.interactionMode to 0. Unlike PauseRunnable, it does not pause, save the note index or
 * slide the panel in.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

class ResetButtonsRunnable implements Runnable {

    final Score score;

    ResetButtonsRunnable(Score score) {
        this.score = score;
    }

    @Override
    public void run() {

        // The play button is disabled while the other controls are reset and is enabled again only
        // in the last step.
        this.score.playButton.setEnabled(false);

        Drawable d = this.score.getResources().getDrawable(R.drawable.play);

        this.score.playButton.setImageDrawable(d);

        ImageButton prevbtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.prevbutton));
        ImageButton nextbtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.nextbutton));
        ImageButton prevInBtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.play_in_button));
        ImageButton nextInbtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.play_out_button));

        // Alpha-0 tint, the same as in PauseRunnable, so the buttons show their icons untinted.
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
        // This final step leaves the play button usable, which PauseRunnable does not do.
        this.score.playButton.setEnabled(true);

        PlayMidi.interactionMode = 0;
    }
}
