package com.dranolix.midiplayertrial;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

/**
 * Puts the controls into their playing state once playback has started, the reverse of
 * ResetButtonsRunnable, and sets interactionMode to 1.
 */
class PlaybackStartedTask implements Runnable {

    final Score score;

    PlaybackStartedTask(Score score) {
        this.score = score;
    }

    @Override
    public void run() {

        Drawable d = this.score.getResources().getDrawable(R.drawable.stop);

        this.score.playButton.setImageDrawable(d);

        ImageButton prevbtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.prevbutton));
        ImageButton nextbtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.nextbutton));
        ImageButton prevInBtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.play_in_button));
        ImageButton nextInbtn = ((ImageButton) this.score.hostActivity.findViewById(R.id.play_out_button));

        // Alpha 200 gives the mostly opaque grey tint of a disabled button.
        nextbtn.setColorFilter(Color.argb(200, 155, 155, 155));
        nextbtn.setEnabled(false);
        prevbtn.setColorFilter(Color.argb(200, 155, 155, 155));
        prevbtn.setEnabled(false);

        nextInbtn.setColorFilter(Color.argb(200, 155, 155, 155));
        nextInbtn.setEnabled(false);
        prevInBtn.setColorFilter(Color.argb(200, 155, 155, 155));
        prevInBtn.setEnabled(false);

        this.score.toolButton.setEnabled(false);
        this.score.bpmView.setEnabled(false);
        this.score.bpmImage.setEnabled(false);
        this.score.runningBpmView.setEnabled(false);
        this.score.scaleView.setEnabled(false);
        // the play button, greyed and disabled by the tap that started playback, takes the Stop tap
        this.score.playButton.setColorFilter(Color.argb(0, 155, 155, 155));
        this.score.playButton.setEnabled(true);

        PlayMidi.interactionMode = 1;
    }
}
