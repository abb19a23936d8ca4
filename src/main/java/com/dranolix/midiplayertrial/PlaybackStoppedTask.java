package com.dranolix.midiplayertrial;

/**
 * Closes the speed-up progress dialog when a playback run ends.
 */
class PlaybackStoppedTask implements Runnable {

    final Score score;

    PlaybackStoppedTask(Score score) {
        this.score = score;
    }

    @Override
    public void run() {
        this.score.progressDialog.dismiss();
    }
}
