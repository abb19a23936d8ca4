/*
 * Routes a choice from the options menu, by index 0 through 16, to a PlayMidi dialog or action.
 * Indexes 0 to 13 match the main menu's mapping, including the hasChanged gate on 0 and 1 and the
 * updatePlayback(false) call before the metronome entries. Index 14 offers saving changes, and 15
 * and 16 open the note size and key change dialogs. Other indexes do nothing.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

class OptionsMenuDialogListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	OptionsMenuDialogListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {

		case 0:
			// With hasChanged false the musicXml-only message replaces the dialog.
			if (PlayMidi.hasChanged)
				midi.showRepeatDialog();
			else
				midi.showMessage("musicXml only",
						"Only available when musicXml is opened");
			break;

		case 1:
			if (PlayMidi.hasChanged)
				midi.showMusicXmlOptions();
			else
				midi.showMessage("musicXml only",
						"Only available when musicXml is opened");
			break;

		case 2:
			midi.showSoundFontDialog();
			break;

		case 3:
			midi.showOptionsDialog();
			break;

		case 4:
			midi.showFileDialog();
			break;

		case 5:
			midi.showTrackListDialog();
			break;

		case 6:
			midi.showTrackSelectDialog();
			break;

		case 7:
			midi.showAutoSpeedUpDialog();
			break;

		case 8:
			midi.updatePlayback(false);
			midi.startMetronome();
			break;

		case 9:
			midi.updatePlayback(false);
			midi.stopMetronome();
			break;

		case 10:
			midi.updatePlayback(false);
			midi.showMetronomeWarning();
			break;

		case 11:
			midi.showSettingsDialog();
			break;

		case 12:
			midi.emailScorePage();
			break;

		case 13:
			midi.showMidiInfo();
			break;

		case 14:
			// Playback is updated before either outcome of this entry.
			midi.updatePlayback(false);
			// Saving is offered only when hasChanged is false; with it set, only a notification
			// appears.
			if (!PlayMidi.hasChanged)
				midi.showSaveModifiedDialog();
			else {
				midi.showMessage("Notification", "apply to only midi file");
			}
			break;

		case 15:
			midi.showNoteSizeDialog();
			break;

		case 16:
			midi.showKeyChangeDialog();
			break;

		// Indexes past 16 are ignored.
		default:
			break;
		}
	}
}
