/*
 * Callback for the BASS stop sync: it clears the static Score.playing flag and does nothing else.
 */
package com.dranolix.midiplayertrial;

import com.un4seen.bass.BASS;

class PlaybackStopSync implements BASS.SYNCPROC {

    final Score score;

    PlaybackStopSync(Score score) {
        this.score = score;
    }

    @Override
    public void SYNCPROC(int handle, int channel, int data, Object user) {
        Score.playing = false;
    }
}
