/*
 * Applies the step dialog's choices when its button is pressed. It first turns repeating speed-up
 * on Score on or off, then stores the chosen step in Score and in shared preferences. Which step
 * is kept depends on whether increaseByBpmButton or increaseByPercentButton is checked. With
 * neither checked, nothing is stored.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SaveStepSettingsListener implements DialogInterface.OnClickListener {

    final PlayMidi midi;

    SaveStepSettingsListener(PlayMidi midi) {
        this.midi = midi;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (midi.autoSpeedUpCheck.isChecked()) {
            // computeLoopRange runs only when repeat mode switches on, not on every save while it
            // is already on.
            if (!Score.speedUpRepeat) {
                midi.scoreView.computeLoopRange();
                Score.speedUpRepeat = true;
            }
        } else if (Score.speedUpRepeat) {
            midi.scoreView.resetSpeedUp();
            Score.speedUpRepeat = false;
            Score.speedUpRunning = false;
        }
        SharedPreferences.Editor editor = midi.prefs.edit();
        if (midi.increaseByBpmButton.isChecked()) {
            try {
                Score.minRepeatCount =
                        Integer.parseInt(midi.bpmEdit2.getText().toString().trim());
            } catch (NumberFormatException e) {
                // Non-numeric input returns early. The speed-up change above still applies, but
                // bpmIncreaseMode and the preferences keep their old values.
                return;
            }
            PlayMidi.bpmIncreaseMode = true;
            editor.putBoolean("bpm_step_used", true);
            editor.putString("bpm_step",
                    midi.bpmEdit2.getText().toString().trim());
            // commit writes synchronously, so the step is stored before the handler returns.
            editor.commit();
        } else if (midi.increaseByPercentButton.isChecked()) {
            try {
                Score.maxRepeatCount =
                        Integer.parseInt(midi.inputTextB.getText().toString().trim());
            } catch (NumberFormatException e) {
                return;
            }
            PlayMidi.bpmIncreaseMode = false;
            editor.putBoolean("bpm_step_used", false);
            editor.putString("percent_step",
                    midi.inputTextB.getText().toString().trim());
            editor.commit();
        }

    }
}
