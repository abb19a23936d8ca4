/*
 * Copies the dialog's track check boxes into each listed track's visible and audible flags, then
 * checks the selection in order. It fails if the staffs do not fit the screen, if no note track or
 * playable track is left, or if some track is visible while hasUnassignedTrack is false. Each
 * failure shows a message, in Korean for locale ko, and leaves the dialog open. A passing
 * selection saves the file, resets layout state, rebuilds the pages and reloads the view at the
 * earlier position.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Locale;

class StartPlaybackClickListener implements View.OnClickListener {

	final PlayMidi midi;

	StartPlaybackClickListener(PlayMidi playmidi) {
		this.midi = playmidi;
	}

	@Override
	public void onClick(View view) {
		boolean anyVisible = false;
		// check boxes are numbered only over the listed tracks
		int viewIndex = 0;
		for (int i = 0; i < PlayMidi.midiFile.tracks.size(); i++) {
			Track track = (Track) PlayMidi.midiFile.getTracks().get(i);
			// Tracks with no events or marked skipped have no boxes, so viewIndex is not advanced
			// for them and ids stay in step with the dialog rows.
			if (track.eventList == null || track.skipped)
				continue;
			// The nth listed track uses ids 100+n and 200+n; the third listed track, n = 2, reads
			// 102 and 202. A missing box leaves that flag unchanged.
			CheckBox visibleCheck = (CheckBox) midi.currentDialog
					.findViewById(viewIndex + 100);
			CheckBox audibleCheck = (CheckBox) midi.currentDialog
					.findViewById(viewIndex + 200);
			if (visibleCheck != null) {
				if (visibleCheck.isChecked()) {
					track.visible = true;
					anyVisible = true;
				} else {
					track.visible = false;
				}
			}
			if (audibleCheck != null) {
				if (audibleCheck.isChecked())
					track.audible = true;
				else
					track.audible = false;
			}
			viewIndex++;
		}

		// The counts are refreshed after the flags change, before the checks below.
		PlayMidi.midiFile.updateTrackCount();
		PlayMidi.midiFile.updateNoteTrackCount();
		if (!midi.fitToScore(false)) {
			if (Locale.getDefault().getLanguage().equals("ko")) {
				midi.showMessage(
						"\ub108\ubb34 \ub9ce\uc740 \uc2a4\ud0dc\ud504!!",
						"\ud654\uba74\ud06c\uae30\uc5d0 \ub4e4\uc5b4\uac00\ub3c4\ub85d\n" + PlayMidi.hiddenStaffCount
								+ "\uac1c\uc758 \uc2a4\ud0dc\ud504\ub97c \ub354 \uc228\uaca8\uc8fc\uc138\uc694");
			} else {
				// hiddenStaffCount supplies the number of further staffs the user is asked to
				// hide.
				midi.showMessage("Too many staffs !!", "Too many staffs, \n"
						+ "pls. hide " + PlayMidi.hiddenStaffCount
						+ " more staffs \nto fit into screen");
			}
		} else if (!(MidiFile.noteTrackCount != 0 && PlayMidi.midiFile
				.countPlayableTracks() != 0)) {
			// Reached when noteTrackCount or countPlayableTracks is zero.
			if (Locale.getDefault().getLanguage().equals("ko")) {
				midi.showMessage("\ucd5c\uc18c \ud2b8\ub799",
						"\ucd5c\uc18c 1 \uac1c\uc758 \ud2b8\ub799\uc740 \ubcf4\uc774\uac70\ub098 \ub4e4\ub824\uc57c \ud569\ub2c8\ub2e4.");
			} else {

				midi.showMessage("no visible/audible track",
						"At least 1 track should be visible and audible.");
			}
		} else if (!PlayMidi.midiFile.hasUnassignedTrack() && anyVisible) {
			// Reached when at least one box was left visible and hasUnassignedTrack returns false;
			// the rebuild is refused.
			if (Locale.getDefault().getLanguage().equals("ko")) {
				midi.showMessage("\ubb38\uc81c \ud574\uacb0\uc911", "\ud15c\ud3ec\ud2b8\ub799\uc774 \uc5c6\ub294 \ubbf8\ub514 \ud30c\uc77c\uc758 \uc74c\uc18c\uac70\uac00 \ud604\uc7ac \uc7a5\uc560\uc911\uc785\ub2c8\ub2e4.");
			} else {
				midi.showMessage(
						"Problem Being fixed",
						"Temporarily, mute option for midi file without tempo track is not available");
			}
		} else {
			// flagFd is set here and cleared again by the reset-flag listeners; hiddenStaffCount
			// is zeroed because the staffs fit.
			midi.flagFd = true;
			PlayMidi.hiddenStaffCount = 0;
			// The current note's columnX and current page are saved before the layout is rebuilt,
			// for the jump and reload below.
			midi.savedTick = ((PianoNote) PlayMidi.noteList.get(midi.scoreView.currentNoteIndex)).columnX;
			midi.pageIndex = midi.scoreView.currentPage;
			// collectStaffs, buildSectionEvents and computeNoteTimes run before saveMidiFile, and
			// all of it comes before the view reloads.
			midi.collectStaffs();
			midi.buildSectionEvents();
			midi.computeNoteTimes();
			midi.saveMidiFile();
			// Interaction mode, layout counter, repeat data, lists and page and section counters
			// are reset so buildScoreLayout starts from empty state.
			PlayMidi.interactionMode = 0;
			midi.layoutCount = 0;
			midi.clearRepeatData();
			midi.eventListDS = new ArrayList();
			midi.auxNoteList = new ArrayList();
			midi.bars = new ArrayList();
			Page.resetPageCount();
			StaffSection.resetCount();
			midi.buildScoreLayout(Page.staffHeight);
			// The view takes the bars list itself, not a copy.
			midi.scoreView.pages = midi.bars;
			midi.scoreView.setNoteList(PlayMidi.noteList);
			midi.applyScoreSettings();
			// Position is set before loading and again by reloadAt after it.
			midi.scoreView.jumpToTick(midi.savedTick);
			midi.scoreView.loadMidiFile("midiplay.mid");
			midi.scoreView.reloadAt(midi.savedTick, midi.pageIndex);
			// Reached only on success; after a failed check the dialog stays open so the boxes can
			// be changed.
			if (midi.currentDialog != null)
				midi.currentDialog.dismiss();
		}
	}
   
}
