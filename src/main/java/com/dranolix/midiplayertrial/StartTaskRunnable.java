/*
 * Creates a new PlaybackTask for the score, keeps it in scoreListener so other code can reach it,
 * and executes it with one empty-string argument.
 */
package com.dranolix.midiplayertrial;

class StartTaskRunnable implements Runnable {

    final Score score;

    StartTaskRunnable(Score score) {
        this.score = score;
    }

    @Override
    public void run() {
        this.score.scoreListener = new PlaybackTask(this.score);
        this.score.scoreListener.execute(new String[] {""});
    }
}
