package com.dranolix.midiplayertrial;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.Locale;

public class PlayMidi extends BaseActivity implements View.OnTouchListener {

	Score scoreView;
	protected static MidiSequence currentSequence;
	protected static MidiWriter metronomeSequencer;
	static int fermataSetting = 2;
	public static ArrayList parts = new ArrayList();
	protected static MidiFile midiFile = null;
	ProgressDialog progressDialog;
	/**
	 * Holds ScoreRenderer entries, each with its own start tick; static, so every PlayMidi
	 * instance shares it.
	 */
	protected static ArrayList channelList = new ArrayList();
	/**
	 * Number of measures buildMetronome writes.
	 */
	protected static int metroLeadMeasures = 1;

	SharedPreferences prefs;

	// controls
	CheckBox beat1Check, beat2Check, beat3Check, beat4Check, beat4StrongCheck,
			beat5Check, beat6Check;
	SeekBar beat1SeekBar, beat2SeekBar, beat3SeekBar, beat4SeekBar,
			beat4StrongSeekBar, beat5SeekBar, beat6SeekBar;
	Spinner beat1SoundSpinner, beat2SoundSpinner, beat3SoundSpinner,
			beat4SoundSpinner, beat4StrongSoundSpinner, beat5SoundSpinner,
			beat6SoundSpinner;
	CheckBox firstExtraCheck;
	CheckBox secondExtraCheck;
	boolean active = false;
	EditText firstInput = null;
	EditText secondInput = null;
	int mode = 0;

	protected int beat1Note;
	protected int beat1DefaultVolume;
	protected int beat1Volume2;
	protected int beat2Note;
	protected int beat2DefaultVolume;
	protected int beat2Volume2;
	protected int beat3Note;
	protected int beat3DefaultVolume;
	protected int beat3Volume2;
	protected int beat4StrongNote;
	protected int beat4Note;
	protected int beat4StrongDefaultVolume;
	protected int beat4DefaultVolume;
	protected int beat4Volume2;
	protected int beat4StrongVolume2;
	protected int beat5Note;
	protected int beat5DefaultVolume;
	protected int beat5Volume2;
	protected int beat6Note;
	protected int beat6DefaultVolume;
	protected int beat6Volume2;

	protected void startMetronome() {

		Track track = null;
		// The loop stops at the first track flagged isMetronome. If none is flagged, track is left
		// as the last track in the list, and the check below runs against that track.
		for (int x = 0; x < midiFile.getTracks().size(); x++) {
			track = ((Track) midiFile.getTracks().get(x));
			if (track.isMetronome)
				break;
		}

		if (track.notes.size() == 0) {
			showMessage("Not Available", "can not apply metronome for this music");
		} else {

			String progMsg = "Turning on Metronome ...";
			// Korean locales get a translated progress message; all others keep the English one.
			if (Locale.getDefault().getLanguage().equals("ko")) {
				progMsg = "메트로놈 켜는중...";
			}
			progressDialog.setMessage(progMsg);
			MetronomeNoticeTask mnt = new MetronomeNoticeTask(this);
			// The metronome is turned on in the background by MetronomeNoticeTask; progressDialog
			// only receives its message here.
			mnt.execute(new String[] { "" });
		}
	}

	protected int findEarliestTick() {
		// 900000000 is returned unchanged when no non-metronome track has notes, so callers can
		// test for it.
		int earliestTick = 900000000;
		for (int x = 0; x < midiFile.getTracks().size(); x++) {
			Track track = ((Track) midiFile.getTracks().get(x));
			if (track.notes != null && track.notes.size() > 0 && !track.isMetronome) {
				// Only each track's first note is compared, so this relies on a track's notes
				// being kept in tick order.
				PianoNote note = (PianoNote) track.notes.get(0);
				if (note.tick < earliestTick)
					earliestTick = note.tick;
			}
		}

		return earliestTick;
	}

	/**
	 * Returns a note at the given tick; all other constructor values are zero.
	 */
	protected PianoNote createBeat(int tick) {
		PianoNote beat = new PianoNote(tick, 00, 0, 0);

		beat.tick = tick;
		return beat;
	}

	protected void stopMetronome() {
		String progMsg2 = "Turning off Metronome ...";
		if (Locale.getDefault().getLanguage().equals("ko")) {
			progMsg2 = "메트로놈 끄는중...";
		}

		progressDialog.setMessage(progMsg2);
		// The metronome is turned off by rebuilding the tracks in TrackRefreshTask, on its own
		// worker.
		TrackRefreshTask trt = new TrackRefreshTask(this);
		trt.execute(new String[] { "" });
	}

	protected void buildMetronome(int beatIndex) {

		// Note numbers are stored as strings, so a non-numeric preference value makes parseInt
		// throw NumberFormatException.
		beat1Note = Integer.parseInt(prefs.getString("metro_bit1", "56"));
		beat2Note = Integer.parseInt(prefs.getString("metro_bit2", "81"));
		beat3Note = Integer.parseInt(prefs.getString("metro_bit3", "81"));
		beat4Note = Integer.parseInt(prefs.getString("metro_bit4", "81"));
		beat4StrongNote = Integer.parseInt(prefs.getString("metro_bit4_strong",
				"67"));
		beat5Note = Integer.parseInt(prefs.getString("metro_bit5", "81"));
		beat6Note = Integer.parseInt(prefs.getString("metro_bit6", "81"));

		beat1DefaultVolume = prefs.getInt("bit1stVolDefault", 127);
		beat2DefaultVolume = prefs.getInt("bit2ndVolDefault", 80);
		beat3DefaultVolume = prefs.getInt("bit3rdVolDefault", 80);
		beat4StrongDefaultVolume = prefs.getInt("bit4thStrongVolDefault", 110);
		beat4DefaultVolume = prefs.getInt("bit4thVolDefault", 80);
		beat5DefaultVolume = prefs.getInt("bit5thvolDefault", 80);
		beat6DefaultVolume = prefs.getInt("bit6thVolDefault", 80);

		int basicTick = midiFile.getDivision();

		BeatPattern beatInfo = BeatPattern.of(beatIndex);

		int keyEnd = computeNoteLength(beatInfo);

		int numeratorSig = BeatPattern.numerator(beatIndex);
		int denominatorSig = BeatPattern.denominator(beatIndex);

		metronomeSequencer = new MidiWriter(basicTick);

		Track metronomeTrack = new Track();
		metronomeTrack.isGenerated = true;
		metronomeTrack.notes = new ArrayList();

		MidiSequence seq = new MidiSequence();
		seq.setTempo(Cursor.tempoOf(beatIndex));
		// Dividing by division*1000 gives milliseconds per tick; a tempo of 500000 with division
		// 480 gives about 1.04.
		seq.msPerTick = seq.getTempo() / (metronomeSequencer.getDivision() * 1000.0);
		metronomeTrack.addSequence(seq);
		currentSequence = seq;
		int x = 0;
		int startTick = 0;
		int volume;
		while (x < metroLeadMeasures) {

			for (int y = 0; y < numeratorSig; y++) {

				int note = beatNote(y);

				// compound meters share one volume per group of three beats
				if (numeratorSig == 9 || numeratorSig == 12)
					volume = beatVolume(y / 3);
				else
					volume = beatVolume(y);

				// Beat spacing scales with the denominator, taking division as ticks per quarter:
				// with division 480, a half-note beat is 960 ticks, a quarter 480, an eighth 240.
				// Meters with any other denominator produce no clicks.
				if (denominatorSig == 2) {

					if (numeratorSig == 6) {
						if (y == 3) {
							beat4StrongVolume2 = beat4StrongDefaultVolume;
							// In six-beat meters the fourth beat (y == 3) takes the strong sound
							// and its default volume. beat4StrongVolume2 is stored so
							// syncControlsToBeats can show it on the seek bar.
							metronomeTrack.addNote(9, beat4StrongNote,
									beat4StrongVolume2, startTick + 2 * y
											* basicTick, 2 * basicTick);
						} else
							metronomeTrack.addNote(9, note, volume, startTick
									+ y * basicTick * 2, basicTick * 2);

					} else
						metronomeTrack.addNote(9, note, volume, startTick + y * basicTick
								* 2, basicTick * 2);
				}

				if (denominatorSig == 4) {

					if (numeratorSig == 6) {
						if (y == 3) {
							beat4StrongVolume2 = beat4StrongDefaultVolume;
							metronomeTrack.addNote(9, beat4StrongNote,
									beat4StrongDefaultVolume, startTick + y
											* basicTick, basicTick);
						} else
							metronomeTrack.addNote(9, note, volume, startTick + y
									* basicTick, basicTick);

					} else
						metronomeTrack.addNote(9, note, volume, startTick + y * basicTick,
								basicTick);
				}

				if (denominatorSig == 8) {

					if (numeratorSig == 9 || numeratorSig == 12) {

						// Only every third beat clicks. 12/8 with division 480 gives clicks at 0,
						// 720, 1440 and 2160, one per dotted quarter, with volumes from
						// beatVolume(0..3).
						if (y % 3 == 0)
							metronomeTrack.addNote(9, note, volume, startTick + y
									* basicTick / 2, basicTick / 2);

					} else if (numeratorSig == 6) {
						if (y == 3) {
							beat4StrongVolume2 = beat4StrongDefaultVolume;
							metronomeTrack.addNote(9, beat4StrongNote,
									beat4StrongDefaultVolume, startTick + y
											* basicTick / 2, basicTick / 2);
						} else
							metronomeTrack.addNote(9, note, volume, startTick + y
									* basicTick / 2, basicTick / 2);

					} else
						metronomeTrack.addNote(9, note, volume, startTick + y * basicTick
								/ 2, basicTick / 2);

				}

			}

			x++;
			// Each pass writes one measure, and the next starts where this one ends;
			// metroLeadMeasures sets how many are written.
			startTick = startTick + computeNoteLength(beatInfo);
		}

		metronomeSequencer.tracks.add(metronomeTrack);
		metronomeSequencer.updateTrackCount();

		// The preview file is written before the score view loads it.
		savePreviewFile();
		scoreView.loadPreviewFile("");

	}

	/**
	 * Reads the metronome track back into the beat controls by matching note ticks against each
	 * beat's expected offset. Returns false, after showing a message, only when the metronome
	 * track has no notes.
	 */
	protected boolean syncControlsToBeats() {

		// go track by track

		int basicTick = midiFile.getDivision();

		boolean found1st = false;
		boolean found2nd = false;
		boolean found3rd = false;
		boolean found4th = false;
		boolean found4thStrong = false;
		boolean found5th = false;
		boolean found6th = false;

		for (int x = 0; x < midiFile.getTracks().size(); x++) {
			Track track = ((Track) midiFile.getTracks().get(x));
			// Only the first track flagged isMetronome is read; the break at the end of this
			// branch ends the track loop.
			if (!track.isMetronome)
				continue;
			else {

				if (track.notes.size() == 0) {
					showMessage("Not Available", "can not apply metronome for this music\nPls. wait for update");
					return false;
				}

				// noteIndex moves through the metronome notes one per beat across all channel
				// entries, so the notes are expected in the same order the beats were generated.
				int noteIndex = 0;
				for (int i = 0; i < channelList.size(); i++) {
					if (found1st && found2nd && found3rd && found4th
							&& found4thStrong && found5th && found6th)
						break;

					ScoreRenderer part1 = (ScoreRenderer) channelList.get(i);

					// Look for a beat based on the denominatorSig and
					// numeratorSig
					// since we need to know the exact tick for each note.

					int startTick = part1.tick;
					// The meter is looked up at each entry's own tick, so entries can carry
					// different time signatures.
					int numeratorSig = BeatPattern.numerator(part1.tick);
					int denominatorSig = BeatPattern.denominator(part1.tick);

					// See if we can find the right value at the right place.
					for (int j = 0; j < numeratorSig; j++) {

						// Each note is compared against every beat position not yet found, so a
						// beat's controls are set only from the first matching note.
						PianoNote note = (PianoNote) track.notes.get(noteIndex);

						if (denominatorSig == 2) {

							if (numeratorSig == 6) {

								if (!found4thStrong) {
									if (note.tick == startTick + basicTick * 3
											* 2) {
										beat4StrongSoundSpinner
												.setSelection(note.noteNumber - 33);
										beat4StrongSeekBar
												.setProgress(beat4StrongVolume2);
										beat4StrongCheck.setChecked(true);
										found4thStrong = true;
									}
								}

							} else {
								if (!found4th) {
									if (note.tick == startTick + basicTick * 3 * 2) {
										beat4SoundSpinner.setSelection(note.noteNumber - 33);
										beat4SeekBar.setProgress(beat4Volume2);
										beat4Check.setChecked(true);
										found4th = true;
									}

								}

							}

							if (!found1st) {
								if (note.tick == startTick) {
									beat1SoundSpinner.setSelection(note.noteNumber - 33);
									beat1SeekBar.setProgress(beat1Volume2);
									beat1Check.setChecked(true);
									found1st = true;
								}

							}

							if (!found2nd) {

								if (note.tick == startTick + basicTick * 2) {
									beat2SoundSpinner.setSelection(note.noteNumber - 33);
									beat2SeekBar.setProgress(beat2Volume2);
									beat2Check.setChecked(true);
									found2nd = true;
								}

							}

							if (!found3rd) {

								if (note.tick == startTick + basicTick * 2 * 2) {
									beat3SoundSpinner.setSelection(note.noteNumber - 33);
									beat3SeekBar.setProgress(beat3Volume2);
									beat3Check.setChecked(true);
									found3rd = true;
								}

							}

							if (!found5th) {
								if (note.tick == startTick + basicTick * 4 * 2) {
									beat5SoundSpinner.setSelection(note.noteNumber - 33);
									beat5SeekBar.setProgress(beat5Volume2);
									beat5Check.setChecked(true);
									found5th = true;
								}

							}

							if (!found6th) {
								if (note.tick == startTick + basicTick * 5 * 2) {
									beat6SoundSpinner.setSelection(note.noteNumber - 33);
									beat6SeekBar.setProgress(beat6Volume2);
									beat6Check.setChecked(true);
									found6th = true;
								}

							}

						}

						if (denominatorSig == 4) {

							if (numeratorSig == 6) {

								if (!found4thStrong) {
									if (note.tick == startTick + basicTick * 3) {
										beat4StrongSoundSpinner
												.setSelection(note.noteNumber - 33);
										beat4StrongSeekBar
												.setProgress(beat4StrongVolume2);
										beat4StrongCheck.setChecked(true);
										found4thStrong = true;
									}
								}

							} else {
								if (!found4th) {
									if (note.tick == startTick + basicTick * 3) {

										beat4SoundSpinner.setSelection(note.noteNumber - 33);
										beat4SeekBar.setProgress(beat4Volume2);
										beat4Check.setChecked(true);
										found4th = true;
									}

								}

							}

							if (!found1st) {
								if (note.tick == startTick) {
									beat1SoundSpinner.setSelection(note.noteNumber - 33);
									beat1SeekBar.setProgress(beat1Volume2);
									beat1Check.setChecked(true);
									found1st = true;
								}

							}

							if (!found2nd) {

								if (note.tick == startTick + basicTick) {
									beat2SoundSpinner.setSelection(note.noteNumber - 33);
									beat2SeekBar.setProgress(beat2Volume2);
									beat2Check.setChecked(true);
									found2nd = true;
								}

							}

							if (!found3rd) {

								if (note.tick == startTick + basicTick * 2) {
									beat3SoundSpinner.setSelection(note.noteNumber - 33);
									beat3SeekBar.setProgress(beat3Volume2);
									beat3Check.setChecked(true);
									found3rd = true;
								}

							}

							if (!found5th) {
								if (note.tick == startTick + basicTick * 4) {
									beat5SoundSpinner.setSelection(note.noteNumber - 33);
									beat5SeekBar.setProgress(beat5Volume2);
									beat5Check.setChecked(true);
									found5th = true;
								}

							}

							if (!found6th) {
								if (note.tick == startTick + basicTick * 5) {
									beat6SoundSpinner.setSelection(note.noteNumber - 33);
									beat6SeekBar.setProgress(beat6Volume2);
									beat6Check.setChecked(true);
									found6th = true;
								}

							}

						}

						if (denominatorSig == 8) {

							if (numeratorSig == 9 || numeratorSig == 12) {

								if (numeratorSig == 6) {
									if (!found4thStrong) {
										// In 9/8 and 12/8 the beats sit a dotted quarter apart, at
										// multiples of 3/2 of the division: the fourth at 9/2, the
										// fifth at 12/2 and the sixth at 15/2.
										if (note.tick == startTick + basicTick * 9 / 2) {
											beat4StrongSoundSpinner
													.setSelection(note.noteNumber - 33);
											beat4StrongSeekBar
													.setProgress(beat4StrongVolume2);
											beat4StrongCheck.setChecked(true);
											found4thStrong = true;
										}
									}
								} else {
									if (!found4th) {
										if (note.tick == startTick + basicTick * 9 / 2) {
											beat4SoundSpinner.setSelection(note.noteNumber - 33);
											beat4SeekBar.setProgress(beat4Volume2);
											beat4Check.setChecked(true);
											found4th = true;
										}

									}
								}

								if (!found1st) {
									if (note.tick == startTick) {
										beat1SoundSpinner.setSelection(note.noteNumber - 33);
										beat1SeekBar.setProgress(beat1Volume2);
										beat1Check.setChecked(true);
										found1st = true;
									}

								}

								if (!found2nd) {

									if (note.tick == startTick + basicTick * 3 / 2) {
										beat2SoundSpinner.setSelection(note.noteNumber - 33);
										beat2SeekBar.setProgress(beat2Volume2);
										beat2Check.setChecked(true);
										found2nd = true;
									}

								}

								if (!found3rd) {

									if (note.tick == startTick + basicTick * 6 / 2) {
										beat3SoundSpinner.setSelection(note.noteNumber - 33);
										beat3SeekBar.setProgress(beat3Volume2);
										beat3Check.setChecked(true);
										found3rd = true;
									}

								}

								if (!found5th) {
									if (note.tick == startTick + basicTick * 12 / 2) {
										beat5SoundSpinner.setSelection(note.noteNumber - 33);
										beat5SeekBar.setProgress(beat5Volume2);
										beat5Check.setChecked(true);
										found5th = true;
									}

								}

								if (!found6th) {
									if (note.tick == startTick + basicTick * 15 / 2) {
										beat6SoundSpinner.setSelection(note.noteNumber - 33);
										beat6SeekBar.setProgress(beat6Volume2);
										beat6Check.setChecked(true);
										found6th = true;
									}

								}

							}

							else if (numeratorSig == 6) {

								if (!found4thStrong) {
									// In 6/8 the strong fourth beat sits three eighths in, at 3/2
									// of the division.
									if (note.tick == startTick + basicTick * 3 / 2) {
										beat4StrongSoundSpinner
												.setSelection(note.noteNumber - 33);
										beat4StrongSeekBar
												.setProgress(beat4StrongVolume2);
										beat4StrongCheck.setChecked(true);
										found4thStrong = true;
									}
								}

								if (!found1st) {
									if (note.tick == startTick) {
										beat1SoundSpinner.setSelection(note.noteNumber - 33);
										beat1SeekBar.setProgress(beat1Volume2);
										beat1Check.setChecked(true);
										found1st = true;
									}

								}

								if (!found2nd) {

									if (note.tick == startTick + basicTick / 2) {
										beat2SoundSpinner.setSelection(note.noteNumber - 33);
										beat2SeekBar.setProgress(beat2Volume2);
										beat2Check.setChecked(true);
										found2nd = true;
									}

								}

								if (!found3rd) {

									if (note.tick == startTick + basicTick * 2 / 2) {
										beat3SoundSpinner.setSelection(note.noteNumber - 33);
										beat3SeekBar.setProgress(beat3Volume2);
										beat3Check.setChecked(true);
										found3rd = true;
									}

								}

								if (!found5th) {
									if (note.tick == startTick + basicTick * 4 / 2) {
										beat5SoundSpinner.setSelection(note.noteNumber - 33);
										beat5SeekBar.setProgress(beat5Volume2);
										beat5Check.setChecked(true);
										found5th = true;
									}

								}

								if (!found6th) {
									if (note.tick == startTick + basicTick * 5 / 2) {
										beat6SoundSpinner.setSelection(note.noteNumber - 33);
										beat6SeekBar.setProgress(beat6Volume2);
										beat6Check.setChecked(true);
										found6th = true;
									}

								}

							} else {

								if (!found1st) {
									if (note.tick == startTick) {
										beat1SoundSpinner.setSelection(note.noteNumber - 33);
										beat1SeekBar.setProgress(beat1Volume2);
										beat1Check.setChecked(true);
										found1st = true;
									}

								}

								if (!found2nd) {

									if (note.tick == startTick + basicTick / 2) {
										beat2SoundSpinner.setSelection(note.noteNumber - 33);
										beat2SeekBar.setProgress(beat2Volume2);
										beat2Check.setChecked(true);
										found2nd = true;
									}

								}

								if (!found3rd) {

									if (note.tick == startTick + basicTick * 2 / 2) {
										beat3SoundSpinner.setSelection(note.noteNumber - 33);
										beat3SeekBar.setProgress(beat3Volume2);
										beat3Check.setChecked(true);
										found3rd = true;
									}

								}

								if (!found4th) {
									if (note.tick == startTick + basicTick * 3 / 2) {
										beat4SoundSpinner.setSelection(note.noteNumber - 33);
										beat4SeekBar.setProgress(beat4Volume2);
										beat4Check.setChecked(true);
										found4th = true;
									}

								}

								if (!found5th) {
									if (note.tick == startTick + basicTick * 4 / 2) {
										beat5SoundSpinner.setSelection(note.noteNumber - 33);
										beat5SeekBar.setProgress(beat5Volume2);
										beat5Check.setChecked(true);
										found5th = true;
									}

								}

								if (!found6th) {
									if (note.tick == startTick + basicTick * 5 / 2) {
										beat6SoundSpinner.setSelection(note.noteNumber - 33);
										beat6SeekBar.setProgress(beat6Volume2);
										beat6Check.setChecked(true);
										found6th = true;
									}

								}

							}

						}

						noteIndex++;
						if (noteIndex >= track.notes.size())
							break;
					}

					// Running out of metronome notes ends the scan of all remaining entries, not
					// just this one.
					if (noteIndex >= track.notes.size())
						break; // out of notes

				}
				break;

			}
		}

		return true;
	}

	/**
	 * Lets other code call the superclass onBackPressed directly.
	 */
	private void super$onBackPressed() {
		super.onBackPressed();
	}

}
