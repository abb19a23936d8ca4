/*
 * Slides in the sliding panel of the most recently created live MidiActivity, which getCurrentMidi
 * returns as a PlayMidi. PlayerCompletionListener posts it to the UI thread when auto-scroll is
 * off.
 */
package com.dranolix.midiplayertrial;

class CompletionRunnable implements Runnable {

            final PlayerCompletionListener owner;

            CompletionRunnable(PlayerCompletionListener owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                MidiActivity.getCurrentMidi().slidingPanel.slideIn();
            }
        }
