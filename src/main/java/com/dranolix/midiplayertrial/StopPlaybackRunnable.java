/*
 * Restarts playback. In MediaPlayer mode the player is first muted, started and paused.
 * finishPlayback(false) then runs before startPlayback in both modes.
 */
package com.dranolix.midiplayertrial;

class StopPlaybackRunnable implements Runnable {

    final Score score;

    StopPlaybackRunnable(Score score) {
        this.score = score;
    }

    @Override
    public void run() {
        if (!PlayMidi.applyOnClose) {
            this.score.mediaPlayer.setVolume(0, 0);
            this.score.mediaPlayer.start();
            this.score.mediaPlayer.pause();
        }
        this.score.finishPlayback(false);
        this.score.startPlayback();
    }
}
