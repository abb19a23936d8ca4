/*
 * Saves the MIDI file and the metronome, bar-mark, highlight and transpose settings through
 * PlayMidi. It then clears PlayMidi's change and display flags and dismisses currentDialog. Unlike
 * ConfirmExitListener, it does not call onBackPressed afterwards.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class CancelExitListener implements View.OnClickListener {

    final PlayMidi midi;

    CancelExitListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(View arg0) {
        // Any running speed-up in scoreView is reset before the file and settings are written.
        if (Score.speedUpRunning)
            midi.scoreView.resetSpeedUp();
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

        // currentDialog can be null when no dialog is held, so it is checked before dismiss.
        if (midi.currentDialog != null) {
            midi.currentDialog.dismiss();
        }

    }
}
