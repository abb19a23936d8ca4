/*
 * Callback for the BASS end-of-playback sync. With auto-scroll on it calls
 * score.onPlaybackEnd(true) on the callback's thread; otherwise it posts PlaybackEndRunnable to
 * the UI thread to slide the panel in.
 */
package com.dranolix.midiplayertrial;

import com.un4seen.bass.BASS;

class PlaybackEndSync implements BASS.SYNCPROC {

    final Score score;

    PlaybackEndSync(Score score) {
        this.score = score;
    }

    @Override
    public void SYNCPROC(int handle, int channel, int data, Object user) {
        if (this.score.autoScroll)
            this.score.onPlaybackEnd(true);

        else {

            this.score.hostActivity.runOnUiThread(new PlaybackEndRunnable(this));
        }
    }
}
