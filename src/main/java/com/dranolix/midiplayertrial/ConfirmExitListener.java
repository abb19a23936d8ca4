/*
 * Saves state and leaves the screen when exit is confirmed. Both branches reset a running
 * speed-up, save metronome, bar-mark and highlight settings, clear PlayMidi's flags, dismiss
 * currentDialog and call onBackPressed. They differ only in the file step. The hasChanged branch
 * calls writeXmlStub and skips saveTransposeSettings, while the other calls writeMidiFile and
 * saveTransposeSettings. hasChanged is a static field of PlayMidi, read from the class rather than
 * from midi.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class ConfirmExitListener implements View.OnClickListener {

    final PlayMidi midi;

    ConfirmExitListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View arg0) {
        // The speed-up reset happens before either branch saves anything.
        if (Score.speedUpRunning)
            midi.scoreView.resetSpeedUp();
        // With hasChanged set, only writeXmlStub is written. Otherwise the modified MIDI copy is
        // written and settings are refreshed.
        if (PlayMidi.hasChanged) {
            midi.writeXmlStub(midi.getFileBaseName());
            midi.saveMetronomeSettings();
            midi.saveBarMarks();
            midi.saveHighlightSettings();

            if (midi.flagN) {
                midi.flagN = false;
            }

            if (midi.changed) {
                midi.changed = false;
            }

            if (midi.showChords) {
                midi.showChords = false;
            }

            if (midi.showTempo) {
                midi.showTempo = false;
            }

            if (midi.flagFa) {
                midi.flagFa = false;
            }

            if (midi.flagFb) {
                midi.flagFb = false;
            }

            if (midi.flagFc) {
                midi.flagFc = false;
            }

            if (midi.flagFd) {
                midi.flagFd = false;
            }

            if (midi.flagN) {
                midi.flagN = false;
            }

            if (midi.currentDialog != null) {
                midi.currentDialog.dismiss();
            }

            // The dialog is dismissed before the back action runs, so it is not left open over a
            // screen that is going away.
            midi.onBackPressed(); // exit

        } else {
            // Both file writers receive the same base name from getFileBaseName.
            midi.writeMidiFile(midi.getFileBaseName());
            midi.saveMetronomeSettings();
            midi.saveBarMarks();
            midi.saveHighlightSettings();
            midi.saveTransposeSettings();
            if (midi.changed) {
                midi.changed = false;
            }
            if (midi.showChords) {
                midi.showChords = false;
            }
            if (midi.showTempo) {
                midi.showTempo = false;
            }
            if (midi.flagFa) {
                midi.flagFa = false;
            }
            if (midi.flagFb) {
                midi.flagFb = false;
            }
            if (midi.flagFc) {
                midi.flagFc = false;
            }
            if (midi.flagFd) {
                midi.flagFd = false;
            }
            if (midi.flagN) {
                midi.flagN = false;
            }

            if (midi.currentDialog != null) {
                midi.currentDialog.dismiss();
            }

            midi.onBackPressed(); // exit
        }

    }
}
