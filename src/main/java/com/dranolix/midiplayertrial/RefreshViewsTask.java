package com.dranolix.midiplayertrial;

/**
 * Refreshes the views around the score on the UI thread: page number and title, then the BPM
 * display with its beat-unit image.
 */
class RefreshViewsTask implements Runnable {

    final Score score;

    RefreshViewsTask(Score score) {
        this.score = score;
    }

    @Override
    public void run() {
        new PageInfoUpdater(this.score).run();
        new BpmDisplayUpdater(this.score).run();
    }
}
