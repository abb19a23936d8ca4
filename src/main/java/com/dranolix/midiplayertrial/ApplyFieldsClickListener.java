/*
 * Applies whichever tempo field, percent or BPM, holds focus when the button is clicked. An empty
 * field is refilled with its current value and the dialog stays open. A different number calls
 * updatePlayback(false), resets any running speed-up and hands the text to changeTempo. A changed
 * or unchanged number closes the current dialog, and computeSplitIndex runs after every click,
 * even when neither field has focus.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

class ApplyFieldsClickListener implements View.OnClickListener {

	final PlayMidi midi;

	ApplyFieldsClickListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(View view) {
		boolean dialogClose = false;

		if (midi.percentEdit.isFocused()) {
			String percentStrg = midi.percentEdit.getText().toString();
			// An empty entry only restores percentValue, so the dialog does not close.
			if (percentStrg.equals("")) {
				midi.percentEdit.setText(Integer.toString(midi.percentValue));
			} else if (midi.percentValue != Integer.parseInt(percentStrg)) {
				midi.updatePlayback(false);
				// A running speed-up is reset and its repeat flag cleared before the new tempo is
				// applied.
				if (Score.speedUpRunning == true) {
					midi.scoreView.resetSpeedUp();
					Score.speedUpRepeat = false;
				}
				// Percent text goes in the first argument with null in the second; the BPM branch
				// passes them the other way round.
				midi.changeTempo(midi.percentEdit.getText().toString(),
						null);
				dialogClose = true;
			} else {
				dialogClose = true;
			}

		} else if (midi.bpmEdit.isFocused()) {
			String bpmStrg = midi.bpmEdit.getText().toString();
			if (bpmStrg.equals("")) {
				midi.bpmEdit.setText(Integer.toString(midi.bpmValue));
			} else if (midi.bpmValue != Integer.parseInt(bpmStrg)) {
				midi.updatePlayback(false);
				if (Score.speedUpRunning == true) {
					midi.scoreView.resetSpeedUp();
					Score.speedUpRepeat = false;
				}
				midi.changeTempo(null, bpmStrg);
				dialogClose = true;
			} else {
				dialogClose = true;
			}
		}

		if (dialogClose) {
			if (midi.currentDialog != null) {
				if (midi.currentDialog.isShowing())
					midi.currentDialog.dismiss();
				// currentDialog is nulled so later handlers see no open dialog.
				midi.currentDialog = null;
			}
		}
		midi.computeSplitIndex();
	}
}
