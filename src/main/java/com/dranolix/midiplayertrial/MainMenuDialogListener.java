/*
 * Routes a menu choice, by index 0 through 17, to the matching PlayMidi dialog or action. Indexes
 * 0 and 1 open their dialogs only when PlayMidi.hasChanged is set, and show a musicXml-only
 * message otherwise. Indexes 8, 9, 10 and 15 call updatePlayback(false) before their action. Index
 * 14 shows a trial-version notice, and any other index is ignored.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;

import java.util.Locale;

class MainMenuDialogListener implements DialogInterface.OnClickListener {

	final PlayMidi midi;

	MainMenuDialogListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {

		case 0:
			// hasChanged gates both musicXml-only entries; when it is false the user gets a
			// message instead of the dialog.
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
			// Playback is updated with false before the metronome starts, stops or warns, so all
			// three metronome entries share this step.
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
			// A default locale language of ko picks the Korean notice; every other language gets
			// the English text.
			if (Locale.getDefault().getLanguage().equals("ko")) {
				midi.showMessage("\uc815\uc2dd \ubc84\uc804\uc5d0\uc11c\ub9cc \uc2e4\ud589",
						"\uc720\ub8cc\ubc84\uc804\uc5d0\uc11c\ub9cc \uc0ac\uc6a9\ud560\uc218 \uc788\uc2b5\ub2c8\ub2e4.");
			} else {
				midi.showMessage("Not available in trial version",
						"Only available in paid version");
			}
			break;

		case 15:
			// Playback is updated before the delete dialog opens, unlike the other dialog entries.
			midi.updatePlayback(false);
			midi.showDeleteFileDialog();
			break;

		case 16:
			midi.showNoteSizeDialog();
			break;

		case 17:
			midi.showKeyChangeDialog();
			break;

		// Indexes outside 0 through 17 fall through silently.
		default:
			break;
		}
	}
}
