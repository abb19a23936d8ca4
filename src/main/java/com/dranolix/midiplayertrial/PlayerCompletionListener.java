/*
 * MediaPlayer completion handler that mirrors PlaybackEndSync. With auto-scroll on it calls
 * score.onPlaybackEnd(true) directly; otherwise it posts CompletionRunnable to the UI thread to
 * slide the panel in.
 */
package com.dranolix.midiplayertrial;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    final Score score;

    PlayerCompletionListener(Score score) {
        this.score = score;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (this.score.autoScroll)
            this.score.onPlaybackEnd(true);

        else {

            this.score.hostActivity.runOnUiThread(new CompletionRunnable(this));
        }
    }
}
