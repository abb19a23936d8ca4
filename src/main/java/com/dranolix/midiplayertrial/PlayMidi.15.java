package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.external.library.service.client.ServiceClient;
import com.un4seen.bass.BASS;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

public class PlayMidi extends MidiActivity implements View.OnTouchListener {
	protected static boolean reverseLandscape;
	protected static PlayMidi instance;
	protected static MidiWriter metronomeSequencer;
	protected static ServiceClient serviceClient;
	protected static int interactionMode;
	protected static int selectedTrack;

	protected static ArrayList cachedPages = new ArrayList<>();
	protected static ArrayList cachedStaffs = new ArrayList<>();
	protected static ArrayList midiNumberList = new ArrayList<>();
	protected static ArrayList events = new ArrayList<>();
	protected static boolean scoreLoaded = false;
	protected static boolean exitRequested = false;
	public static boolean hasChanged = false;
	public static ArrayList markers = new ArrayList<>();
	protected static ArrayList sections = new ArrayList<>();
	static boolean testLoop = false;
	static int loopCount = 0;
	protected static boolean returningFromInstall = false;
	protected static boolean inPlaybackMode = false;
	protected static boolean isNewlyCreated = false;
	protected static int chromaticShift = 0;
	protected static ArrayList instrumentNames = null;
	protected static boolean soundFontEnabled = true;
	protected static String scoreTitle = "";
	protected static int reverbLevel = 5;
	protected static int[] fxHandles = new int[4];
	protected static int playbackTick = 0;
	protected static boolean playbackStarted = false;
	protected static String fileKey = null;
	protected static String midiFilePath = null;
	protected static boolean serviceReady = false;
	protected static DisplayMode displayMode = DisplayMode.AUTO;
	protected static MidiFile midiFile = null;
	protected static ArrayList noteList = new ArrayList<>();
	protected static ArrayList measureList = new ArrayList<>();
	protected static int hiddenStaffCount = 0;

	EditText inputField;
	ArrayAdapter instrumentAdapter;
	int[] staffVolumes;
	int[] staffChannels;
	Context appContext;
	SharedPreferences prefs;
	Dialog currentDialog;
	protected ArrayList bars;
	Score scoreView;
	Horbar horizontalBar;
	protected MediaPlayer mediaPlayer;
	long lastTickTime;
	ImageButton playButton;

	EditText measureEdit;
	EditText pageEdit;

	SlidingPanel slidingPanel;

	ProgressDialog progressDialog;

	private int touchDownX;
	private int touchDownY;
	private int swipeDeltaX;
	private int swipeDeltaY;

	int tapCount;
	private long lastTapTime;
	private int accumulatedTapTime;

	int resumePage;
	TextView statusLabel;

	boolean dirty = false;
	int chordMode = 0;
	String currentText = "";
	ListView listView = null;
	Dialog playRangeDialog = null;
	Dialog aboutDialog = null;
	Spinner instrumentSpinner = null;
	EditText startEdit = null;
	EditText endEdit = null;
	boolean changed = false;
	boolean running = false;
	SymbolTable symbolTable = null;
	SessionInfo sessionInfo = null;
	int selectionIndex = 0;
	int rangeStart = 0;
	int rangeEnd = 0;
	int loopCounter = 0;
	int speedValue = 0;
	boolean loopEnabled = false;
	int offsetX = 0;
	int offsetY = 0;
	int totalStaffCount;
	boolean debugLog;
	protected ArrayList partList;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		exitRequested = false;
		isNewlyCreated = true;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		soundFontEnabled = prefs.getBoolean("enable_soundfont", true);
		BASS.BASS_GetVersion();
		// The sound font setting is checked again on each start and after returning from
		// installation. The stored preference is rewritten to match whether the font is actually
		// installed.
		if (returningFromInstall || soundFontEnabled) {
			System.out.println("back from soundfont installation");
			if (isSoundFontInstalled()) {
				soundFontEnabled = true;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_soundfont", true);
				editor.commit();
			} else {
				soundFontEnabled = false;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_soundfont", false);
				editor.commit();
			}
			returningFromInstall = false;
		}
		// MediaPlayer is the playback path only when the sound font is off. BASS is used
		// otherwise.
		if (!soundFontEnabled) {
			mediaPlayer = new MediaPlayer();
		}
		if (debugLog) {
			System.out.println("PlayMidi created ..");
		}
		selectedTrack = 0;
		playbackStarted = false;
		playbackTick = 0;
		resetPlaybackState();
		if (instrumentNames != null) {
			instrumentNames.clear();
		}
		instrumentNames = new ArrayList<>();
		// One entry for each of the 128 MIDI programs. Names from Instrument, which needs at least
		// 128 constants, and the spinner adapter are built only for the MediaPlayer path.
		if (soundFontEnabled) {
			for (int program = 0; program < 128; program++) {
				instrumentNames.add(String.format("[%03d]", program));
			}
		} else {
			for (int program = 0; program < 128; program++) {
				instrumentNames.add(String.format("[%03d] %s", program, Instrument.values()[program]));
			}
			instrumentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, instrumentNames);
			instrumentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		initialize();
		instance = this;
		appContext = this;
		// FEATURE_NO_TITLE has to be requested before setContentView.
		requestWindowFeature(1);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The page size must be set before initPageLayout. The height leaves room for the menu bar
		// and fixed margins.
		Page.screenWidth = metrics.widthPixels - 2;
		Page.screenHeight = metrics.heightPixels - 80 - MenuBar.height - 25;
		initPageLayout();
		String notMidiMessage;
		String openFailedMessage;
		if (Locale.getDefault().getLanguage().equals("ko")) {
			notMidiMessage = "미디파일이 아닙니다";
			openFailedMessage = "파일읽기 실패입니다.";
		} else {
			notMidiMessage = "Not a Midi File";
			openFailedMessage = "Failed to open file.";
		}
		if (midiFile != null && !MidiFile.notMidi) {
			midiFile.load();
			// Cursor arrays are sized to MidiFile.maxTracks, not to the number of tracks actually
			// loaded.
			Segment.startCursors = new TrackCursor[MidiFile.maxTracks];
			Segment.endCursors = new TrackCursor[MidiFile.maxTracks];
			Segment.cursorIndexes = new int[MidiFile.maxTracks];
			int staffCount = 0;
			// One staff is counted for each staff of a track that has notes and is not excluded.
			// Empty or excluded tracks get no volume or channel slot.
			for (int trackIndex = 0; trackIndex < midiFile.getTracks().size(); trackIndex++) {
				Track track = (Track) midiFile.getTracks().get(trackIndex);
				if (track.notes != null && track.notes.size() > 0 && !track.excluded) {
					for (int staffIndex = 0; staffIndex < track.staffs.size(); staffIndex++) {
						staffCount++;
					}
				}
			}
			totalStaffCount = staffCount;
			// These arrays are sized only when they are still null, so existing arrays keep their
			// old length.
			if (staffVolumes == null) {
				staffVolumes = new int[totalStaffCount];
			}
			if (staffChannels == null) {
				staffChannels = new int[totalStaffCount];
			}
			progressDialog = new ProgressDialog(appContext);
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(0);
			if (debugLog) {
				System.out.println("midi file done");
			}
			prepareTracks();
			buildEvents();
			buildMeasures();
			buildStaffs();
			try {
				readTextEvents();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			layoutNotes();
			layoutPages();
			scoreTitle = readTitle();
			initMixer();
			initPlayback();
			createMetronome();
			if (debugLog) {
				System.out.println("Metronome done");
			}
			// orientation saved per file: "P" portrait, "L" landscape
			String orientation = prefs.getString(midiFilePath + "O", "P");
			// An empty or unknown stored value falls back to portrait. 1, 0 and 8 are the
			// portrait, landscape and reverse-landscape orientation constants.
			if (orientation.equals("")) {
				setRequestedOrientation(1);
			} else if (orientation.equals("P")) {
				setRequestedOrientation(1);
			} else if (orientation.equals("L")) {
				if (reverseLandscape) {
					setRequestedOrientation(8);
				} else {
					setRequestedOrientation(0);
				}
			} else {
				setRequestedOrientation(1);
			}
			setContentView(R.layout.activity_play_midi1);
			// FLAG_KEEP_SCREEN_ON keeps the display awake while the score is shown.
			getWindow().addFlags(128);
			setupViews();
			if (!soundFontEnabled) {
				scoreView.mediaPlayer = mediaPlayer;
			}
			// The success path returns here. Falling through means the file was not MIDI or could
			// not be opened, and the activity closes after a long toast.
			return;
		}
		if (MidiFile.notMidi) {
			Toast.makeText(getBaseContext(), notMidiMessage, 1).show();
		} else {
			Toast.makeText(getBaseContext(), openFailedMessage, 1).show();
		}
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_play_midi, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		hasChanged = false;
		displayMode = DisplayMode.AUTO;
		// All teardown shares one try. An exception at any step silently skips every later step.
		try {
			if (debugLog) {
				System.out.println("Playmidi on destroy...");
			}
			// The client is disposed only once the service reported ready.
			if (serviceClient != null && serviceReady) {
				serviceClient.dispose();
				serviceClient = null;
			}
			currentDialog = null;
			scoreView.releaseResources();
			scoreView.destroyDrawingCache();
			if (!soundFontEnabled) {
				if (scoreView.mediaPlayer != null) {
					scoreView.mediaPlayer.release();
					scoreView.mediaPlayer = null;
				}
				if (scoreView.secondPlayer != null) {
					scoreView.secondPlayer.release();
					scoreView.secondPlayer = null;
				}
			}
			scoreView.playbackTask = null;
			metronomeSequencer = null;
			releaseAudio();
			partList = null;
			// These lists are static and outlive this activity instance, so they are emptied here
			// for the next score.
			for (int i = cachedPages.size() - 1; i >= 0; i--) {
				cachedPages.remove(i);
			}
			for (int i = cachedStaffs.size() - 1; i >= 0; i--) {
				cachedStaffs.remove(i);
			}
			for (int i = midiNumberList.size() - 1; i >= 0; i--) {
				midiNumberList.remove(i);
			}
			for (int i = events.size() - 1; i >= 0; i--) {
				events.remove(i);
			}
			for (int i = noteList.size() - 1; i >= 0; i--) {
				noteList.remove(i);
			}
			for (int i = measureList.size() - 1; i >= 0; i--) {
				measureList.remove(i);
			}
			// Tracks are cleared while midiFile is still referenced, and only then is it dropped.
			if (midiFile != null) {
				for (int i = 0; i < midiFile.getTracks().size(); i++) {
					((Track) midiFile.getTracks().get(i)).clear();
				}
				midiFile = null;
			}
			for (int i = markers.size() - 1; i >= 0; i--) {
				markers.remove(i);
			}
			for (int i = SymbolStore.items.size() - 1; i >= 0; i--) {
				SymbolStore.items.remove(i);
			}
			for (int i = sections.size() - 1; i >= 0; i--) {
				sections.remove(i);
			}
			NoteEvent.clearCache();
			SymbolTable.clear();
			TextMark.clearAll();
			SlurMark.clearAll();
			for (int i = Track.allTracks.size() - 1; i >= 0; i--) {
				Track.allTracks.remove(i);
			}
			TieMark.clearAll();
			Page.backgroundCache = null;
			Page.staffCache = null;
			Page.noteCache = null;
			Page.textCache = null;
			Page.cursorCache = null;
			Page.markerCache = null;
			scoreView = null;
			inPlaybackMode = false;
			chromaticShift = 0;
			return;
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean eventConsumed;
		switch (menuItem.getItemId()) {

		case R.id.about: {
			String versionString = "";
			try {
				// If the package is not found the version is left empty.
				versionString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (Locale.getDefault().getLanguage().equals("ko")) {
				showAboutDialog("악기반주 플레이어 Live 시험판 " + versionString,
						"악기반주 플레이어 Live 시험판 " + versionString +
						"\nCopyright 2013 홍길동" +
						"\n\n메일주소 : contact@player.example" +
						"\n\n지원사이트 : http://www.player.example", "* 다음 사이트의 아이콘을 사용했습니다. http://www.freeiconsdownload.com\n* 미디파일에 저장된 저작권표시등은 정보(i)버튼을 눌러 확인할수 있습니다 ");
			} else {
				showAboutDialog("Practice Player Live Trial ver. " + versionString,
						"Practice Player Live Trial v. " + versionString +
						"\nCopyright 2013 Hong Gildong" +
						"\n\nemail: contact@player.example" +
						"\n\nSite: http://www.player.example", "* icons used for buttons are from http://www.freeiconsdownload.com\n* copyright notice contained in each midi files can be seen with (i)information button in upper menu area.");
			}
			eventConsumed = true;
			break;
		}
		case R.id.midisite: {
			Uri uri = Uri.parse("http://player.example/xe/index.php?mid=sitelink");
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
			eventConsumed = true;
			break;
		}
		case R.id.help:
			showHelpDialog("Help");
			eventConsumed = true;
			break;
		default:
			eventConsumed = super.onOptionsItemSelected(menuItem);
			break;
		}

		return eventConsumed;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (debugLog) {
			System.out.println("PlayMidi on pause....");
		}
		// Asks a running playback loop to stop. It is interrupted only when it has not already
		// finished.
		Score.pauseRequested = true;
		if (!Score.playbackFinished) {
			if (debugLog) {
				System.out.println("INterrupt");
			}
			Score.interruptRequested = true;
		}
		updatePlayback(false);
		// A disabled play button means playback is running. The play icon, button state and
		// interaction mode are restored.
		if (!playButton.isEnabled()) {
			Drawable drawable = getResources().getDrawable(R.drawable.play);
			playButton.setImageDrawable(drawable);
			playButton.setColorFilter(Color.argb(0, 155, 155, 155));
			playButton.setEnabled(true);
			stopPlayback();
			interactionMode = 0;
		}
		if (Score.selectionActive) {
			scoreView.clearSelection();
		}
		scoreView.releaseResources();
		scoreView.destroyDrawingCache();
		// remember the page of the current note for onResume
		if (noteList.size() > 0) {
			// The guard keeps an empty score from indexing noteList.
			resumePage = ((NoteEvent) noteList.get(scoreView.currentNoteIndex)).page;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (debugLog) {
			System.out.println("PlayMidi on restart....");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (debugLog) {
			System.out.println("PlayMidi : Resumed ...");
		}
		// On a return to an existing instance the score view is rewired with the state that stays
		// in this class.
		if (!isNewlyCreated) {
			scoreView.startPage = resumePage;
			scoreView.setTimeline(midiFile);
			scoreView.setPages(bars);
			scoreView.setOnTouchListener(this);
			scoreView.hostActivity = this;
			scoreView.scorePath = midiFilePath;
			scoreView.setNoteList(noteList);
			scoreView.scoreKey = fileKey;
			scoreView.horizontalBar = horizontalBar;
		}
		// The notice appears on every resume while any staffs remain forced hidden.
		if (hiddenStaffCount > 0) {
			if (Locale.getDefault().getLanguage().equals("ko")) {
				showNotice(hiddenStaffCount + " 개 트랙 숨김 추가",
						"트랙이 너무많아 " + hiddenStaffCount
						+ " 개 \n트랙이 더 숨겨졌습니다.\n트랙 옵션에서 숨겨야할 스태프를\n선택할수 있습니다.");
			} else {
				showNotice(hiddenStaffCount + " more staffs forced hidden",
						"Too many staffs to display\nSo, " + hiddenStaffCount
						+ "more staffs are forced hidden\nIn Track Option, You can choose staffs for display.");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (debugLog) {
			System.out.println("PlayMidi on start....");
		}
		// BASS is opened on the default device at 44100 Hz, only when the sound font is used. A
		// failure is logged only with debugLog on.
		if (soundFontEnabled && !BASS.BASS_Init(-1, 44100, 0) && debugLog) {
			System.out.println("Can't initialize device : " + BASS.BASS_ErrorGetCode());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (debugLog) {
			System.out.println("PlayMidi on stop....");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int touchX = (int) event.getRawX();
		final int touchY = (int) event.getRawY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			touchDownX = touchX;
			touchDownY = touchY;
			tapCount++;
			// Time since the previous touch. A gap over 500 ms, or 500 ms of gaps already added
			// up, starts a new tap sequence.
			lastTickTime = System.currentTimeMillis() - lastTapTime;

			if (lastTickTime > 500) {
				tapCount = 1;
				accumulatedTapTime = 0;
			}
			if (accumulatedTapTime > 500) {
				tapCount = 1;
				accumulatedTapTime = 0;
			}

			accumulatedTapTime = (int) (accumulatedTapTime + lastTickTime);
			if (tapCount == 1) {
				// The first tap of a sequence carries no interval, so the running total starts at
				// zero.
				accumulatedTapTime = 0;
			}

			lastTapTime = System.currentTimeMillis();

			if (interactionMode == 0 && (scoreView.scrollOffsetX != 0 || scoreView.scrollOffsetY != 0)) {
				if (scoreView.scrollOffsetX != 0) {
					scoreView.scrollInSteps(0, scoreView.scrollOffsetX);
				}
				if (scoreView.scrollOffsetY != 0) {
					scoreView.scrollInSteps(1, scoreView.scrollOffsetY);
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			// Vertical swipes are tested first, so a diagonal drag with more than 180 px of
			// vertical travel never reaches the horizontal cases.
			if (swipeDeltaY > 180) {
				if (inPlaybackMode) {
					scoreView.scrollNextPage();
				} else {
					slidingPanel.slideIn();
				}
			} else if (swipeDeltaY < -180) {
				if (inPlaybackMode) {
					scoreView.scrollPrevPage();
				} else {
					slidingPanel.slideOut();
				}
			} else if (swipeDeltaX < -250 && interactionMode == 0) {
				scoreView.goPrevPage();
				tapCount = 0;
				accumulatedTapTime = 0;
				swipeDeltaX = 0;
				swipeDeltaY = 0;
			} else if (swipeDeltaX > 250 && interactionMode == 0) {
				scoreView.goNextPage();
				tapCount = 0;
				accumulatedTapTime = 0;
				swipeDeltaX = 0;
				swipeDeltaY = 0;
			} else if (swipeDeltaX < -30 && swipeDeltaX > -250 && interactionMode == 0) {
				scoreView.moveToNextNote();
				tapCount = 0;
				accumulatedTapTime = 0;
				swipeDeltaX = 0;
				swipeDeltaY = 0;
			} else if (swipeDeltaX > 30 && swipeDeltaX < 250 && interactionMode == 0) {
				scoreView.moveToPrevNote();
				tapCount = 0;
				accumulatedTapTime = 0;
				swipeDeltaX = 0;
				swipeDeltaY = 0;
			} else {
				// lastTapTime was reset on ACTION_DOWN, so this is how long the finger was held.
				// Over 500 ms counts as a long press.
				lastTickTime = System.currentTimeMillis() - lastTapTime;
				// long press
				if (lastTickTime > 500 && tapCount == 1 && interactionMode == 0 && !isTitleClicked(touchDownX, touchDownY)) {
					scoreView.findNoteAt(touchX, touchY);
					showRepeatHint();
				}

				// A short single tap inside the toolbar opens the jump dialog. The single-tap
				// panel toggle below runs as well.
				if (interactionMode == 0 && lastTickTime < 500 && tapCount == 1 && isPointInToolbar(touchDownX, touchDownY)) {
					showGoToDialog();
				}

				if (lastTickTime < 500 && tapCount == 1) {
					slidingPanel.toggle();
					showSlideHint();
				}

				// After a long press the tap sequence is dropped, so it can never count toward a
				// double tap.
				if (lastTickTime > 500) {
					tapCount = 0;
					accumulatedTapTime = 0;
					break;
				}

				accumulatedTapTime = (int) (accumulatedTapTime + lastTickTime);
				lastTapTime = System.currentTimeMillis();

				// double tap: toggle the track under the finger, else open the play range dialog
				if (tapCount == 2) {
					// Both taps must fall within 500 ms in total. Outside interaction mode 0 a
					// double tap can only toggle a track and never opens the range dialog.
					if (accumulatedTapTime < 500 && interactionMode == 0) {
						int index = hitTestTrack(touchDownX, touchDownY);
						if (index >= 0) {
							toggleTrack(index);
						} else {
							updatePlayback(false);
							showPlayInOutDialog(touchDownX, touchDownY);
							showPositionHint();
						}
					} else {
						if (accumulatedTapTime < 500) {
							int index = hitTestTrack(touchDownX, touchDownY);
							if (index >= 0) {
								toggleTrack(index);
							}
						}
						accumulatedTapTime = 0;
					}
					tapCount = 0;
				} else if (tapCount != 1) {
					tapCount = 0;
				}

				swipeDeltaX = 0;
				swipeDeltaY = 0;
				break;
			}

			break;
		case MotionEvent.ACTION_MOVE:

			// Deltas are start minus current. A positive Y means the finger moved up, and a
			// negative X means it moved right.
			swipeDeltaX = touchDownX - touchX;
			swipeDeltaY = touchDownY - touchY;

			break;
		default:
			break;

		}
		// Every event is consumed so this view keeps receiving the MOVE and UP events of the
		// gesture.
		return true;
	}

	protected void showGoToDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (Locale.getDefault().getLanguage().equals("ko")) {
			builder.setTitle("마디 / 페이지 바로가기");
		} else {
			builder.setTitle("Jump to Measure or Page");
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.go_measure,
				(ViewGroup) findViewById(R.id.goMeasureView));
		builder.setView(layout);
		ImageButton page_left = (ImageButton) layout
				.findViewById(R.id.goPageMinus);
		ImageButton page_right = (ImageButton) layout
				.findViewById(R.id.goPagePlus);
		ImageButton bar_left = (ImageButton) layout
				.findViewById(R.id.goMeasureMinus);
		ImageButton bar_right = (ImageButton) layout
				.findViewById(R.id.goMeasurePlus);
		measureEdit = (EditText) layout.findViewById(R.id.goMeasureEdit);
		pageEdit = (EditText) layout.findViewById(R.id.goPageEdit);

		// The page is shown 1-based. The measure field starts at the segment of the current page's
		// first line.
		pageEdit.setText(String.format("%d",
				scoreView.currentPage + 1));
		measureEdit.setText(String.format(
				"%d",
				findSegment(
						((Page) bars.get(scoreView.currentPage)).lineIndex).instanceId));

		page_left.setOnClickListener(new PreviousNumberClickListener(this));
		page_right.setOnClickListener(new NextNumberClickListener(this));
		bar_left.setOnClickListener(new PreviousIndexClickListener(this));
		bar_right.setOnClickListener(new NextIndexClickListener(this));
		measureEdit.addTextChangedListener(new NumberFieldWatcher(this));
		pageEdit.addTextChangedListener(new BarNumberTextWatcher(this));
		builder.setPositiveButton("Go", new GoToPositionDialogListener(this));
		builder.setNegativeButton("Cancel", new IgnoreDialogListener3(this));
		AlertDialog goDialog = builder.create();
		goDialog.show();
	}

	public void setReverbMix(int mixDepth) {
		reverbLevel = mixDepth;
		BASS.BASS_DX8_REVERB pR = new BASS.BASS_DX8_REVERB();
		BASS.BASS_FXGetParameters(fxHandles[3], pR);

		// mix in dB: 0 means silent (-96 dB)
		if (mixDepth == 0) {
			pR.fReverbMix = -96.0f;
		}
		if (mixDepth != 0) {
			// Natural log times 20. A depth of 20 gives 0, 5 gives 20*ln(0.25), about -27.7, and
			// depths above 20 give positive values.
			pR.fReverbMix = (float) (Math.log(mixDepth / 20.0) * 20.0);
		}
		BASS.BASS_FXSetParameters(fxHandles[3], pR);
	}
}
