package com.dranolix.midiplayertrial;

class PlaybackEndRunnable implements Runnable {

    final PlaybackEndSync owner;

    PlaybackEndRunnable(PlaybackEndSync owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // getCurrentMidi returns null when no activity is alive, and there is then no panel to slide in.
        if (MidiActivity.getCurrentMidi() != null) {
            MidiActivity.getCurrentMidi().slidingPanel.slideIn();
        }
    }
}
