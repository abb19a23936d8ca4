package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.un4seen.bass.BASS;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class PlayMidi extends MidiActivity implements View.OnTouchListener {

	/**
	 * 0 while stopped and 1 while playing, as set by togglePlayback.
	 */
	protected static int interactionMode;
	public static int currentPart = 0;
	static int positionX = 0;
	static int positionY = 0;
	protected static boolean hasSavedTracks = false;
	protected static boolean applyOnClose = true;
	/**
	 * Band gains are stored with a +10 offset; see applyBandGain.
	 */
	protected static int bandGainLow = 16;
	protected static int bandGainMid = 10;
	protected static int bandGainHigh = 5;
	protected static int reverbLevel = 5;
	protected static int defaultReverb = 10;
	protected static int chorusLevel = 17;
	protected static int[] fxHandles = new int[4];
	protected static String fileKey = null;
	protected static NoteLength noteLengthMode = NoteLength.AUTO;
	protected static MidiFile midiFile = null;
	protected static ArrayList channelList = new ArrayList();
	protected static boolean autoRewind = false;
	protected static boolean fillIncomplete = false;
	protected static int metroLeadMeasures = 1;
	EditText editFirst;
	EditText editMP;
	EditText editMF;
	TextView statusText;
	boolean[] channelRowChecked;
	boolean[] channelSelected;
	int[] measureStartTicks;
	int[] channelIndexes;
	Context appContext;
	SharedPreferences prefs;
	Dialog dialog;
	Score scoreView;
	protected TextView bpmView;
	TextView fontNameView2;
	protected MediaPlayer mediaPlayer;
	TextView footerLabel;
	ImageButton playButton2;
	SlidingPanel slidingPanel;
	ProgressDialog progressDialog;
	TextView infoLabel;
	boolean dirty = false;
	ArrayList barList = null;
	ListView listView = null;
	Dialog auxDialog = null;
	Dialog initDialog = null;
	EditText searchEdit = null;
	boolean reloadPending = false;
	PianoNote currentNote = null;
	PianoNote lastNote = null;
	Cursor currentEvent = null;
	boolean octaveShiftActive = false;
	boolean cuePending = false;
	ItemList cursorBackup = null;
	boolean repeatRightFlag = false;
	int firstCounter = 0;
	int divisions = 0;
	int eighthCounter = 0;
	String currentKey;
	String hideProfile;
	String muteProfile;
	int trackRowCount;
	ListView channelListView;
	ListView trackListView;
	protected boolean trackDialogChanged;
	protected boolean tempoChanged;

	/**
	 * Applies adjustVelocity to every non-empty, non-excluded track whose first event's channel
	 * equals programChange. That first event must be a MidiControllerEvent.
	 */
	protected void applyTrackVolume(int programChange, int force) {
		Track track;
		for (int i = 0; i < midiFile.getTracks().size(); i++) {
			track = (Track) midiFile.getTracks().get(i);
			if (track.notes != null && track.notes.size() > 0 && !track.excluded &&
					((MidiControllerEvent) track.events.get(0)).getChannel() == programChange) {
				adjustVelocity(track, force);
			}
		}
	}

	protected void showBpmDialog(String actionbarQuarterText) {
		actionbarQuarterText.indexOf("=");
		Locale locale = Locale.getDefault();
		String BPMString = locale.getLanguage();
		float tempoByQuarter = getQuarterBpm();
		final float quarterBpmTemp = tempoByQuarter;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (BPMString.equals("ko")) {
			builder.setTitle("기준 박자");
		} else {
			builder.setTitle("BPM by ..");
		}
		ScrollView scrollView =
				(ScrollView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.bpm_note2, (ViewGroup) findViewById(R.id.bpm_scroll));
		TableLayout tableLayout = (TableLayout) scrollView.findViewById(R.id.bpm_note_view);
		tableLayout.setColumnStretchable(1, true);
		TableRow trQuarter = (TableRow) tableLayout.findViewById(R.id.tableRowQuarter);
		final TextView textQuarter = (TextView) trQuarter.findViewById(R.id.textViewQuarter);
		final RadioButton radioQuarter = (RadioButton) trQuarter.findViewById(R.id.radioQuarter);
		textQuarter.setText(String.format("%.0f", new Object[] { Float.valueOf(quarterBpmTemp) }));
		TableRow trDotEighth = (TableRow) tableLayout.findViewById(R.id.tableRowDotEighth);
		final TextView textDotEigth = (TextView) trDotEighth.findViewById(R.id.textViewDotEighth);
		final RadioButton radioDotEigth = (RadioButton) trDotEighth.findViewById(R.id.radioDotEighth);
		textDotEigth.setText(
				String.format("%.0f", new Object[] { Float.valueOf(Math.round(quarterBpmTemp * 4.0D / 3.0D)) }));
		TableRow trEighth = (TableRow) tableLayout.findViewById(R.id.tableRowEighth);
		final TextView textEigth = (TextView) trEighth.findViewById(R.id.textViewEighth);
		final RadioButton rad2 = (RadioButton) trEighth.findViewById(R.id.radioEighth);
		textEigth.setText(String.format("%.0f", new Object[] { Float.valueOf(quarterBpmTemp * 2.0F) }));
		TableRow trHalf = (TableRow) tableLayout.findViewById(R.id.tableRowHalf);
		final TextView textHalf = (TextView) trHalf.findViewById(R.id.textViewHalf);
		final RadioButton radioHalf = (RadioButton) trHalf.findViewById(R.id.radioHalf);
		textHalf.setText(
				String.format("%.0f",
						new Object[] { Float.valueOf(Math.round(quarterBpmTemp * 1.0D / 2.0D)) }));
		TableRow trDotQuarter = (TableRow) tableLayout.findViewById(R.id.tableRowDotQuarter);
		final TextView textDotQuarter = (TextView) trDotQuarter.findViewById(R.id.textViewDotQuarter);
		final RadioButton radioDotQuarter = (RadioButton) trDotQuarter.findViewById(R.id.radioDotQuarter);
		textDotQuarter.setText(
				String.format("%.0f",
						new Object[] { Float.valueOf(Math.round(quarterBpmTemp * 2.0D / 3.0D)) }));
		TableRow trAuto = (TableRow) tableLayout.findViewById(R.id.tableRowAuto);
		final TextView textAuto = (TextView) trAuto.findViewById(R.id.textViewAuto);
		RadioButton r = (RadioButton) trAuto.findViewById(R.id.radioAuto);
		textAuto.setText("Automatic");
		if (noteLengthMode == NoteLength.AUTO) {
			r.setChecked(true);
		}
		if (noteLengthMode == NoteLength.QUARTER) {
			radioQuarter.setChecked(true);
		}
		if (noteLengthMode == NoteLength.EIGHTH) {
			rad2.setChecked(true);
		}
		if (noteLengthMode == NoteLength.DOTEIGHTH) {
			radioDotEigth.setChecked(true);
		}
		if (noteLengthMode == NoteLength.DOTQUARTER) {
			radioDotQuarter.setChecked(true);
		}
		if (noteLengthMode == NoteLength.HALF) {
			radioHalf.setChecked(true);
		}
		// The radio buttons sit in separate table rows. Each listener is given the other five
		// buttons so that one choice stays selected.
		r.setOnClickListener(new ClearRadioGroupListener(this, radioQuarter, rad2, radioDotEigth, radioHalf,
				radioDotQuarter));
		radioQuarter.setOnClickListener(new ClearRadioGroupSecondListener(this, r, rad2, radioDotEigth, radioHalf,
				radioDotQuarter));
		rad2.setOnClickListener(new ClearRadioGroupThirdListener(this, r, radioQuarter, radioDotEigth, radioHalf,
				radioDotQuarter));
		radioDotEigth.setOnClickListener(new ClearRadioGroupFourthListener(this, r, rad2, radioQuarter, radioHalf,
				radioDotQuarter));
		radioDotQuarter.setOnClickListener(new ClearRadioGroupFifthListener(this, r, radioQuarter, radioDotEigth, radioHalf
				, rad2));
		radioHalf.setOnClickListener(new ClearRadioGroupSixthListener(this, r, radioQuarter, radioDotEigth, rad2,
				radioDotQuarter));
		builder.setPositiveButton("Ok", new NoteValueDialogListener(this, r, rad2, radioDotEigth, radioQuarter, radioDotQuarter,
				radioHalf));
		builder.setView(scrollView);
		builder.setNegativeButton("Cancel",
				new CancelDialogListener4(this));
		builder.show();
	}

	/**
	 * Exactly one of tempoPercent or quantity is expected to be non-null. "150" percent gives a
	 * factor of 1.5. A quantity of 90 against a scaled base tempo of 120 gives 0.75.
	 */
	protected void changeTempo(String tempoPercent, String quantity) {
		double actualQuantity = 1.0D;
		if (quantity == null) {
			actualQuantity = Integer.parseInt(tempoPercent) / 100.0D;
		} else if (tempoPercent == null) {
			actualQuantity = Integer.parseInt(quantity) * 1.0D / scaleByNoteType(Cursor.baseTempo);
		}
		// A pending cue uses up this call without touching tempoChanged. Otherwise only exactly
		// 100 percent clears the flag; the quantity path always sets it.
		if (this.cuePending) {
			this.cuePending = false;
		} else if (tempoPercent != null && Integer.parseInt(tempoPercent) == 100) {
			tempoChanged = false;
		} else {
			tempoChanged = true;
		}
		double inverseQuantity = 1.0 / actualQuantity;
		ArrayList newCursorList = new ArrayList();
		int tempCursorTick;
		Cursor cursor;
		for (int i = 0; i < Cursor.tempoEvents.size(); i++) {
			cursor = (Cursor) Cursor.tempoEvents.get(i);
			// Each stored tempo value is divided by the factor, so 500000 at 1.5 becomes 333333.
			// Large results are capped at 4100000; a factor of 0.1 on 500000 would otherwise give
			// 5000000.
			tempCursorTick = (int) Math.round(cursor.getTempo() / actualQuantity);
			if (tempCursorTick > 4100000)
				tempCursorTick = 4100000;
			cursor.setTempo(tempCursorTick);
			cursor.refresh();
			newCursorList.add(cursor);
		}
		// The new list holds the same Cursor objects, which were changed in place above.
		Cursor.tempoEvents = newCursorList;
		rescaleTracks();

		footerLabel.setTextSize(2, 19.0f);
		// Shows the factor as a percentage, for example 0.75 as "75 %".
		footerLabel.setText(new StringBuilder(String.valueOf((int) Math.round(actualQuantity * 100.0D))).append(" %")
				.toString());
		cursor = (Cursor) Cursor.tempoEvents.get(0);
		float currentFactor = cursor.getBpm();
		bpmView.setTextSize(2, 19.0f);
		this.bpmView.setText("=" + String.format("%.0f", new Object[] { Float.valueOf(scaleByNoteType(currentFactor)) }));

		Locale locale = Locale.getDefault();
		String tempoDialogText = "Tempo Change Progressing ...";
		if (locale.getLanguage().equals("ko")) {
			tempoDialogText = "템포 변경적용중...";
		}
		this.progressDialog.setMessage(tempoDialogText);
		new TempoChangeTask(this).execute(new String[] { "" });
	}

	protected void applyRepeat(boolean sliderReturn) {
		// Notes are laid out again from the earliest tick.
		layoutNotes(findEarliestTick(), sliderReturn);
	}

	/**
	 * Counts beats from tick 0 up to the beat that contains tick count and returns that beat's
	 * 1-based number. With one pattern of 480-tick beats starting at 0, count 1000 falls in
	 * [960,1440) and the result is 3. With no patterns, a default BeatPattern is used.
	 */
	protected int countEventsBefore(int count) {
		ArrayList beats = BeatPattern.patterns;
		BeatPattern currentPattern;
		BeatPattern patternPlus;
		int nextIndex;
		if (beats.size() == 0) {
			currentPattern = new BeatPattern();
			patternPlus = null;
			nextIndex = 0;
		} else {
			currentPattern = (BeatPattern) BeatPattern.patterns.get(0);
			if (1 < beats.size()) {
				patternPlus = (BeatPattern) BeatPattern.patterns.get(1);
				// a following pattern that starts inside the first one is ignored
				if (patternPlus.startTick < currentPattern.startTick + computeNoteLength(currentPattern)) {
					patternPlus = null;
					nextIndex = 1;
				} else {
					nextIndex = 1;
				}
			} else {
				patternPlus = null;
				nextIndex = 0;
			}
		}
		BeatPattern activePattern = currentPattern;
		int beatStart = 0;
		boolean switchPending = false;
		int loopCounter = 0;
		while (true) {
			int nextBeatTick = computeNoteLength(activePattern) + beatStart;
			if (patternPlus != null && nextBeatTick >= patternPlus.startTick) {
				// A beat is cut short at the next pattern's start, so a beat never crosses into
				// the following pattern.
				nextBeatTick = nextBeatTick > patternPlus.startTick ? patternPlus.startTick : nextBeatTick;
				switchPending = true;
			}
			loopCounter++;
			if (!currentPattern.equals(activePattern)) {
				currentPattern = activePattern;
			}
			// The loop also ends once a beat reaches past MidiFile.tempoCount, so a count beyond
			// the song still returns.
			if (count >= beatStart && count < nextBeatTick || nextBeatTick > MidiFile.tempoCount) {
				return loopCounter;
			}
			if (switchPending) {
				BeatPattern followingPattern;
				if (nextIndex + 1 < beats.size()) {
					followingPattern = (BeatPattern) BeatPattern.patterns.get(nextIndex + 1);
					nextIndex++;
					// A later pattern that starts inside the new one's first beat is dropped.
					// nextIndex has already moved past it, so it is never used.
					if (followingPattern.startTick < patternPlus.startTick + computeNoteLength(patternPlus)) {
						followingPattern = null;
					}
				} else {
					followingPattern = null;
				}
				activePattern = patternPlus;
				patternPlus = followingPattern;
				switchPending = false;
				beatStart = nextBeatTick;
				continue;
			}
			beatStart = nextBeatTick;
		}
	}

	protected void showTrackListDialog() {
		Configuration configuration = getAppResources().getConfiguration();
		this.hideProfile = getHideProfile();
		this.muteProfile = getMuteProfile();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Locale locale = Locale.getDefault();
		String languageString = locale.getLanguage();
		String title = "Track Control\n(Track/Channel : Track Name)";
		String title2 = "Apply/Close";
		if (languageString.equals("ko")) {
			title = "트랙 컨트롤\n(트랙/채널 : 트랙이름)";
			// Orientation 2 is landscape, where the title fits on one line.
			if (configuration.orientation == 2) {
				title = "트랙 컨트롤(트랙/채널 : 트랙이름)";
			} else {
				title = "트랙 컨트롤\n(트랙/채널 : 트랙이름)";
			}
			title2 = "적용/닫기";
		} else {
			if (configuration.orientation == 2) {
				title = "Track Control(Track/Channel : Track Name)";
			} else {
				title = "Track Control\n(Track/Channel : Track Name)";
			}
		}
		ArrayList trackArray = new ArrayList();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View inflatedView = inflater.inflate(R.layout.track_listview1, null, true);
		this.trackListView = (ListView) inflatedView.findViewById(R.id.trackList1);
		GradientDrawable gradDraw = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { -1465341784, -1465341784, -1465341784 });
		this.trackListView.setDivider(gradDraw);
		this.trackListView.setDividerHeight(2);
		builder.setView(inflatedView);

		builder.setTitle(title);
		this.trackRowCount = 0;

		Track selectedTrack;
		for (int i = 0; i < midiFile.getTracks().size(); i++) {
			selectedTrack = (Track) midiFile.getTracks().get(i);
			if (selectedTrack.notes != null &&
					selectedTrack.notes.size() > 0 && !selectedTrack.excluded) {
					trackArray.add(selectedTrack.name);
					this.trackRowCount++;
			}
		}
		// One selection flag per row built above.
		this.channelSelected = new boolean[this.trackRowCount];
		saveTrackStates();
		TrackHeaderAdapter adapter =
				new TrackHeaderAdapter(this, this,
						R.layout.track_control_view1, trackArray);
		this.trackListView.setAdapter(adapter);

		builder.setPositiveButton(title2, new TrackVisibilityClickListener(this));
		builder.setCancelable(false);
		this.dialog = builder.create();
		this.dialog.show();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.widthPixels;
		int width = metrics.heightPixels;
		float density = metrics.density;
		// The smaller of the two sides is used, so the result does not depend on orientation. At
		// 600 dp or more the dialog width is set from Page.staffHeight.
		float smallestWidth = Math.min(height / density, width / density);
		if (smallestWidth >= 600.0f) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(this.dialog.getWindow().getAttributes());
			params.width = (3 * Page.staffHeight) / 4;
			this.dialog.getWindow().setAttributes(params);
		}
	}

	/**
	 * which is 0, 1 or 2 for the low, mid and high bands; other values are ignored. Current
	 * parameters are read first so that only the gain changes. gain is offset by 10, so 16 gives
	 * +6 dB and 5 gives -5 dB.
	 */
	public void applyBandGain(int gain, int which) {
		if (which < 3) {
			BASS.BASS_DX8_PARAMEQ eq = new BASS.BASS_DX8_PARAMEQ();
			BASS.BASS_FXGetParameters(fxHandles[which], eq);
			eq.fGain = gain - 10;
			BASS.BASS_FXSetParameters(fxHandles[which], eq);
		}
	}

	/**
	 * Appends the BASS error code and shows the dialog on the UI thread, so this can be called
	 * from a worker thread.
	 */
	void showBassError(String message) {
		String error = String.format("%s\n(error code: %d)", new Object[] { message, Integer
				.valueOf(BASS.BASS_ErrorGetCode()) });
		runOnUiThread(new MessageDialogRunnable(this, error));
	}

	public void togglePlayback(boolean fromUser) {
		// interactionMode 1 means playing. The first branch stops playback, the second starts it.
		boolean b = applyOnClose ? (interactionMode == 1) : (interactionMode == 1);

		if (b) {
			Score.stopRequested = true;
			if (!Score.followCursor) {
				Score.autoPlayPending = true;
			}
			this.scoreView.pauseAll(fromUser);
			// A pending reload is saved and loaded only after playback is paused.
			if (reloadPending) {
				saveMidiFile();
				this.scoreView.loadMidiFile("");
				this.reloadPending = false;
			}
			Drawable dr2 = getResources().getDrawable(R.drawable.play);
			this.playButton2.setImageDrawable(dr2);
			enableToolbar();
			this.slidingPanel.slideIn();
			if (autoRewind) {
				this.scoreView.finishPlayback(true);
			}
			try {
				Thread.sleep(500L);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
			this.playButton2.setColorFilter(Color.argb(0, 155, 155, 155));
			this.playButton2.setEnabled(true);
			interactionMode = 0;
			showPlayInOutHint();
		} else {

			// Before starting, playback is rewound if the position is past the repeat end, at or
			// after the last note when there is no repeat, or before the repeat start.
			if ((Page.repeatEndMarker != null) &&
					(this.scoreView.currentNoteIndex + 1 > Page.repeatEndMarker.endIndex)) {
				this.scoreView.finishPlayback(true);
			}
			if ((Page.repeatEndMarker == null) &&
					(this.scoreView.currentNoteIndex >= this.scoreView.noteList.size() - 1)) {
				this.scoreView.finishPlayback(true);
			}
			if ((Page.repeatStartMarker != null) &&
					(this.scoreView.currentNoteIndex < Page.repeatStartMarker.startIndex))
				this.scoreView.finishPlayback(true);
			Score.stopRequested = false;

			Drawable dr = getResources().getDrawable(R.drawable.stop);
			this.playButton2.setImageDrawable(dr);
			disableToolbar();
			this.scoreView.startPlayback();
			interactionMode = 1;
			// Effects and EQ are reapplied on every start while applyOnClose is set.
			if (applyOnClose) {
				setReverbMix(reverbLevel);
				setDefaultReverb(defaultReverb);
				setChorusLevel(chorusLevel);
				applyBandGain(bandGainLow, 0);
				applyBandGain(bandGainMid, 1);
				applyBandGain(bandGainHigh, 2);
			}
			this.slidingPanel.slideOut();
			this.statusText.setSelected(false);
			this.statusText.setText("");
		}
	}

	protected void showTrackSelectDialog() {
		this.trackDialogChanged = false;
		Configuration config = getAppResources().getConfiguration();
		this.currentKey = getProgramProfile();
		this.hideProfile = getHideProfile();
		this.muteProfile = getMuteProfile();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Locale locale = Locale.getDefault();
		String languageString = locale.getLanguage();
		String title = "Track Control\n(Track/Channel : Track Name)";
		String title2 = applyOnClose ? "" : "Apply";
		String title3 = applyOnClose ? "Close" : "Cancel";
		if (languageString.equals("ko")) {
			if (config.orientation == 2) {
				title = "트랙 컨트롤(트랙/채널 : 트랙이름)";
			} else {
				title = "트랙 컨트롤\n(트랙/채널 : 트랙이름)";
			}
			String title4 = applyOnClose ? "" : "적용";
			if (applyOnClose) {
				title3 = "닫기";
			} else {
				title3 = "취소";
			}
			title2 = title4;
		} else {
			if (config.orientation == 2) {
				title = "Track Control(Track/Channel : Track Name)";
			} else {
				title = "Track Control\n(Track/Channel : Track Name)";
			}
		}
		ArrayList channels = new ArrayList();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.track_listview, null, true);
		this.channelListView = (ListView) layout.findViewById(R.id.trackList);
		GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { -1465341784, -1465341784, -1465341784 });
		this.channelListView.setDivider(d);
		this.channelListView.setDividerHeight(2);
		builder.setView(layout);

		builder.setTitle(title);
		int counterL = 0;

		Track track;
		for (int i = 0; i < midiFile.getTracks().size(); i++) {
			track = (Track) midiFile.getTracks().get(i);
			if (track.notes != null && track.notes.size() > 0 &&
					!track.excluded) {
				// One row is added per channel of a track, so a track with three channels shows
				// its name three times.
				for (int j = 0; j < track.channels.size(); j++) {
					channels.add(track.name);
					counterL++;
				}
			}
		}
		this.trackRowCount = counterL;
		this.channelRowChecked = new boolean[this.trackRowCount];
		// These arrays are sized only on the first call and keep their length and contents
		// afterwards.
		if (this.measureStartTicks == null) {
			measureStartTicks = new int[this.trackRowCount];
		}
		if (this.channelIndexes == null) {
			this.channelIndexes = new int[this.trackRowCount];
		}
		saveMuteStates();
		saveVoiceStates();
		ChannelAdapter adapter =
				new ChannelAdapter(this, this,
						R.layout.track_control_view, channels);
		this.channelListView.setAdapter(adapter);

		// Only one button is shown: Apply when applyOnClose is off, Close when it is on.
		if (!applyOnClose) {
			builder.setPositiveButton(title2, new ReloadConfirmClickListener(this));
		}
		if (applyOnClose) {
			builder.setNegativeButton(title3, new ReloadDismissClickListener(this));
		}
		builder.setCancelable(false);
		this.dialog = builder.create();
		this.dialog.show();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		float density = metrics.density;
		float smallestWidth = Math.min(width / density, height / density);
		if (smallestWidth >= 600.0F) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(this.dialog.getWindow().getAttributes());
			params.width = (2 * Page.staffHeight / 3);
			this.dialog.getWindow().setAttributes(params);
		}
	}

	/**
	 * name is not used; the player always reads "midiplay.mid" from app-private storage. Errors
	 * from loading are only printed.
	 */
	public void preparePlayer(String name) {
		mediaPlayer.reset();
		try {
			FileInputStream stream = getApplicationContext().openFileInput("midiplay.mid");
			mediaPlayer.setDataSource(stream.getFD());
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// start muted and pause right away so the player is ready to resume
		mediaPlayer.setVolume(0.0F, 0.0F);
		mediaPlayer.start();
		mediaPlayer.pause();
	}

	/**
	 * Acts only while playing, which means it stops playback.
	 */
	public void updatePlayback(boolean active) {
		if (interactionMode == 1) {
			togglePlayback(active);
		}
	}

	/**
	 * A negative multiplier applies cycleKey that many times, a positive one applies
	 * nextFermataStep. Zero returns number unchanged.
	 */
	protected int stepPosition(int number, int multiplier) {
		int counter = 0;
		if (multiplier != 0) {
			if (multiplier <= 0) {
				for (; counter < multiplier * -1; counter++) {
					number = cycleKey(number);
				}
				return number;
			}
			for (; counter < multiplier; counter++) {
				number = nextFermataStep(number);
			}
		}
		return number;
	}

	/**
	 * Returns the first segment with startTick <= secondary < endTick. If none matches, the last
	 * segment checked is returned, and null is returned for an empty list.
	 */
	protected ScoreRenderer findSegment(int secondary) {
		int counter = 0;
		ScoreRenderer currentSegment = null;
		for (; counter < channelList.size(); counter++) {
			currentSegment = (ScoreRenderer) channelList.get(counter);
			if (secondary >= currentSegment.startTick &&
					secondary < currentSegment.endTick) {
				break;
			}
		}
		return currentSegment;
	}

	protected void loadOptions() {
		// The key is fileKey plus "opt", which gives "nullopt" when fileKey is null. The first
		// character 'T' turns on filling an incomplete first measure. The second is a single digit
		// of lead-in measures, so "T2" gives true and 2. A stored value shorter than two
		// characters or with a non-digit second character throws.
		String str = prefs.getString(new StringBuilder(String.valueOf(fileKey)).append("opt").toString(), "");
		if (!str.equals("")) {
			String str2 = str.substring(0, 1);
			String str3 = str.substring(1, 2);
			metroLeadMeasures = Integer.parseInt(str3);
			SharedPreferences.Editor editor = this.prefs.edit();
			fillIncomplete = str2.equals("T");
			// The per-file values are copied into the shared preference keys.
			editor.putBoolean("fill_metro_incomplete_beginning", str2.equals("T"));
			editor.putString("metro_lead_measures", str3);
			editor.commit();
		}
	}

	/**
	 * Writes a single 0xFF byte to "xml" plus s in the app files directory, replacing any existing
	 * file.
	 */
	protected void writeXmlStub(String s) {

		File file;
		FileOutputStream localFileOutputStream;
		try {
			file = new File(this.appContext.getFilesDir(), "xml" + s);
			localFileOutputStream = new FileOutputStream(file);
			int dummy = 255;
			localFileOutputStream.write(dummy);
			localFileOutputStream.flush();
			localFileOutputStream.close();
		} catch (IOException localIOException) {
			System.err.println("error writing MIDI file:");
			localIOException.printStackTrace();
		}
	}
}
