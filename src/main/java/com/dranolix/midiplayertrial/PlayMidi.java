package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.un4seen.bass.BASSMIDI;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Node;

/**
 * Most playback, display and file state is kept in static fields, so it is shared by every
 * PlayMidi instance rather than held per activity.
 */
public class PlayMidi extends BaseActivity implements View.OnTouchListener{
	protected static boolean scoreChanged;
	protected static int channelIndex;
	protected static int trackIndex;
	protected static float zoomFactor;
	protected static MidiEngine midiEngine;
	protected static PlayMidi activeInstance;
	protected static MidiSettings midiSettings;
	protected static int screenWidth;
	protected static int screenHeight;
	protected static com.inapp.billing.store.util.BillingHelper billingHelper;
	protected static int playbackPosition;
	protected static int metronomeBeats;
	private static int[] noteTable;
	protected static int historySize = 10;
	protected static ArrayList fileList = new ArrayList<>();
	protected static ArrayList folderList = new ArrayList<>();
	static int selectionMode = 2;
	protected static ArrayList instrumentList = new ArrayList<>();
	protected static ArrayList bankList = new ArrayList<>();
	protected static boolean velocityEnabled = false;
	protected static String velocityLevels = "025,035,045,055,065,075,090,100,100,100";
	protected static boolean velocityChanged = false;
	public static boolean hasChanged = false;
	public static double speedRatio = 0.9;
	public static int ticksPerBeat = 480;
	public static int startTick = 0;
	public static int endTick = 0;
	public static ArrayList markerList = new ArrayList<>();
	// entries of the form "tick:value;"
	protected static ArrayList tempoEntries = new ArrayList<>();
	static boolean repeatEnabled = false;
	static int repeatStart = 0;
	static int repeatEnd = 0;
	static int repeatCount = 0;
	protected static boolean loopEnabled = false;
	protected static boolean fileModified = false;
	protected static int pageRange = Page.upperBound - Page.lowerBound - 1;
	protected static boolean autoScroll = false;
	protected static int scoreScrollX = 0;
	protected static int scoreScrollY = 0;
	protected static String[] percentLabels = {"30%", "40%", "50%"};
	protected static boolean showLyrics = false;
	protected static boolean showNotes = true;
	protected static boolean showChords = false;
	protected static int chordStyle = 2;
	protected static boolean muteDrums = false;
	protected static boolean soloMode = false;
	protected static int soloTrack = 0;
	// entries hold the program number at characters 1..3
	protected static ArrayList instrumentNames = null;
	protected static boolean showInstruments = true;
	protected static boolean recording = false;
	protected static boolean countIn = false;
	protected static String currentFilePath = "";
	protected static boolean trialExpired = false;
	protected static boolean loadedFlag = false;
	protected static int channelCount = 16;
	protected static int noteSpacing = 10;
	protected static int marginLeft = 5;
	protected static int marginTop = 5;
	protected static int lineSpacing = 10;
	protected static int textSize = 17;
	protected static int[] timeSignature = new int[4];
	protected static String defaultSoundFont = "Sinfon36Plus.sf2";
	protected static String alternateSoundFont = "SGM-V2-01.sf2";
	protected static int selectedBank = 0;
	protected static int selectedProgram = 0;
	protected static boolean drumMode = false;
	protected static String songTitle = "";
	protected static String songArtist = "";
	protected static String songComposer = "";
	protected static boolean purchased = false;
	protected static String soundFontPath = null;
	protected static String soundFontName = null;
	protected static boolean customSoundFont = false;
	protected static String lastFolder = null;
	protected static boolean showTempo = false;
	protected static boolean showBar = false;
	protected static NoteDuration noteDuration = NoteDuration.QUARTER;
	protected static NoteDuration quantizeDuration = NoteDuration.AUTO;
	protected static MidiFile midiFile = null;
	protected static ArrayList undoList = new ArrayList<>();
	protected static ArrayList redoList = new ArrayList<>();
	protected static int undoIndex = 0;
	protected static boolean highlightNotes = false;
	protected static boolean scrollScore = false;
	protected static boolean keepScreenOn = true;
	protected static int speedStep = 1;
	protected static int sleepMinutes = 15;
	protected static boolean firstLaunch = true;
	protected static boolean showToolbar = true;
	protected static boolean nightMode = false;
	protected static boolean fullScreen = false;
	protected static boolean lockScreen = false;
	protected static boolean showPiano = false;
	protected static boolean showKeyboardLabels = false;
	protected static boolean soundEnabled = true;
	EditText titleEdit;
	EditText artistEdit;
	EditText composerEdit;
	EditText albumEdit;
	EditText commentEdit;
	EditText copyrightEdit;
	EditText tempoEdit;
	EditText keyEdit;
	EditText timeSigEdit;
	EditText barEdit;
	int barCount;
	EditText startBarEdit;
	CheckBox allTracksCheck;
	CheckBox applyCheck;
	RadioButton leftRadio;
	RadioButton rightRadio;
	Spinner bankSpinner;
	ScoreRenderer scoreView;
	RadioButton wholeRadio;
	RadioButton halfRadio;
	RadioButton quarterRadio;
	RadioButton eighthRadio;
	TextView statusText;
	TextView timeText;
	LinearLayout controlsLayout;
	TextView infoText;
	String selectedPath;
	ListView fileListView;
	FileBrowserAdapter fileAdapter;
	CheckBox loopCheck;
	RadioButton bpmRadio;
	RadioButton percentRadio;
	Spinner percentSpinner;
	CheckBox autoTempoCheck;
	ArrayAdapter listAdapter;
	boolean[] trackMuted;
	boolean[] trackSolo;
	int[] trackVolumes;
	int[] trackPans;
	ImageView staffImage;
	Bitmap staffBitmap;
	int noteOffset;
	CheckBox transposeCheck;
	TextView noteNameLabel;
	TextView noteNumberLabel;
	TextView transposeLabel;
	EditText trackNumberEdit;
	ImageButton transposeUpButton;
	ImageButton transposeDownButton;
	LinearLayout transposeLayout;
	CheckBox reverbCheck;
	CheckBox chorusCheck;
	CheckBox effectsCheck;
	Spinner reverbSpinner;
	Spinner chorusSpinner;
	ImageButton prevButton;
	ImageButton nextButton;
	Spinner programSpinner;
	Context context;
	SharedPreferences preferences;
	Dialog dialog;
	protected ArrayList noteList;
	protected ArrayList eventList;
	Score score;
	Horbar horbar;
	ImageButton menuButton;
	protected TextView titleText;
	TextView bpmText;
	TextView keyText;
	String[] fileNames;
	protected MediaPlayer mediaPlayer;
	SeekBar tempoSeek;
	SeekBar pitchSeek;
	SeekBar volumeSeek;
	SeekBar reverbSeek;
	SeekBar chorusSeek;
	SeekBar panSeek;
	Button resetButton;
	long lastClickTime;
	int touchX;
	int touchY;
	int touchCount;
	protected TextView positionText;
	TextView durationText;
	ScoreRenderer previewRenderer;
	EditText fromEdit;
	EditText toEdit;
	ImageButton fromButton;
	ImageButton toButton;
	ImageView previewImage;
	EditText repeatEdit;
	EditText delayEdit;
	CheckBox metronomeCheck;
	CheckBox countInCheck;
	CheckBox accentCheck;
	CheckBox visualBeatCheck;
	CheckBox speedUpCheck;
	CheckBox loopSpeedCheck;
	CheckBox stopCheck;
	Spinner beatSpinner;
	Spinner noteSpinner;
	Spinner soundSpinner;
	Spinner accentSpinner;
	Spinner subdivisionSpinner;
	Spinner intervalSpinner;
	Spinner stepSpinner;
	SeekBar metronomeVolumeSeek;
	protected int beat6Volume;
	protected int beat1Sound;
	protected int beat2Sound;
	protected int beat3Sound;
	protected int beat4StrongSound;
	protected int beat4Sound;
	protected int beat5Sound;
	protected int beat6Sound;
	protected int beat1Level;
	protected int beat2Level;
	protected int beat3Level;
	protected int beat4StrongLevel;
	protected int beat4Level;
	protected int beat5Level;
	protected int beat6Level;
	SlidingPanel slidingPanel;
	ProgressDialog progressDialog;
	CheckBox rememberCheck;
	protected boolean metronomeOn;
	protected int beat1Volume;
	protected int beat2Volume;
	protected int beat3Volume;
	protected int beat4StrongVolume;
	protected int beat4Volume;
	protected int beat5Volume;
	ViewHelper viewHelper;
	ViewController viewController;
	private int lastX;
	private int lastY;
	private int downX;
	private int downY;
	private int moveX;
	private int moveY;
	int touchMode;
	private long downTime;
	private int tapCount;
	int viewWidth;
	int viewHeight;
	protected EditText bpmEdit;
	protected EditText percentEdit;
	protected CheckBox autoSpeedUpCheck;
	protected RadioButton increaseByBpmButton;
	protected RadioButton increaseByPercentButton;
	protected ImageButton bpmPlusButton;
	protected ImageButton bpmMinusButton;
	protected ImageButton percentPlusButton;
	protected ImageButton percentMinusButton;
	ImageButton playButton;
	ImageButton pauseButton;
	ImageButton stopButton;
	ImageButton rewindButton;
	private TextView bpmLabel;
	private TextView percentLabel;
	CheckBox lyricsCheck;
	TextView lyricsText;
	int lyricsIndex;
	String lyricsLine;
	CheckBox showNamesCheck;
	CheckBox showNumbersCheck;
	CheckBox showFingerCheck;
	boolean initialized = false;
	int selectedIndex = 0;
	String searchText = "";
	ArrayList searchResults = null;
	ListView searchListView = null;
	Dialog searchDialog = null;
	Dialog optionsDialog = null;
	Spinner instrumentSpinner = null;
	EditText searchEdit = null;
	int searchCount = 0;
	EditText measureEdit = null;
	boolean lyricsLoaded = false;
	int lyricsCount = 0;
	PianoNote selectedNote = null;
	PianoNote lastNote = null;
	int noteCount = 0;
	boolean noteSelected = false;
	NewTiePanel tiePanel = null;
	boolean octaveShiftActive = false;
	int octaveShift = 0;
	PianoNote currentNote = null;
	int beatStep = 1;
	boolean counting = false;
	boolean backupActive = false;
	int backupTicks = 0;
	boolean cuePending = false;
	boolean graceActive = false;
	int graceCount = 0;
	protected boolean pianoRollVisible = false;
	boolean pastMeasureEnd = false;
	int clefOctaveChange = 0;
	boolean dragging = false;
	ItemList beamStart = null;
	ItemList beamEnd = null;
	ItemList headBeam = null;
	ItemList headBeamEnd = null;
	ItemList graceBeam = null;
	ItemList graceBeamEnd = null;
	ItemList tupletStart = null;
	ItemList tupletEnd = null;
	ItemList slurStart = null;
	boolean leftBarlineFlag = false;
	boolean rightBarlineFlag = false;
	boolean leftEndingFlag = false;
	boolean rightEndingFlag = false;
	boolean repeatRightFlag = false;
	int firstCounter = 0;
	int divisions = 0;
	int beats = 0;
	int beatType = 0;
	int measureNumber = 0;
	int measureStart = 0;
	int staffNumber = 0;
	int voiceNumber = 0;
	int chordIndex = 0;
	int channelNumber = 0;
	boolean firstMeasure = false;
	int cursorTick = 0;
	boolean endingOpen = false;
	Node keySignatureNode = null;
	int chromaticShift = 0;
	int backupTotal = 0;
	private String tieText = null;
	boolean browsingFiles = false;
	boolean browsingFolders = false;
	private List itemNames = null;
	List itemPaths = null;
	private String rootPath = "/";
	private String basePath = "/";
	String currentPath = "/";
	String browsePath = "/";
	int listPosition = 0;
	CheckBox selectAllCheck = null;
	boolean selectAll = false;
	boolean selectionChanged = false;
	protected int zoomLevel = 0;
	protected boolean zoomChanged = false;
	boolean volumeChanged = false;
	boolean panChanged = false;
	String[] optionLabels = {"30% of Current Vol.", "40% of Current Vol.", "50% of Current Vol.", "60% of Current Vol."};
	StaffSection staffSection = null;
	ScoreRenderer noteRenderer = null;
	int renderWidth = 0;
	int renderHeight = 0;
	protected int panMode = 1;
	protected int attackMode = 1;
	protected int releaseMode = 1;
	int bandCount = 3;
	boolean mixerOpen = false;
	boolean soundFontLoaded = false;
	protected int reverbLevel = 10;
	BASSMIDI.BASS_MIDI_FONT[] fonts = {new BASSMIDI.BASS_MIDI_FONT(), new BASSMIDI.BASS_MIDI_FONT()};
	final int modeFirst;
	final int modeSecond;
	final int modeThird;
	String savedKey;
	String currentKey;
	String savedText;
	String currentText;
	int savedIndex;
	int currentIndex;
	boolean indexChanged;
	int listCount;
	ListView trackListView;
	ListView channelListView;
	ListView programListView;
	int trackPosition;
	int channelPosition;
	boolean listChanged;
	private int selectionLevel;
	boolean selectionActive;
	protected ArrayList selectedTracks;
	ArrayList selectedChannels;
	AlertDialog alertDialog;
	boolean metronomePlaying;
	boolean metronomePaused;
	int metronomeBeat;
	int metronomeBar;
	protected boolean beat1Enabled;
	protected boolean beat2Enabled;
	protected boolean beat3Enabled;
	protected boolean beat4StrongEnabled;
	protected boolean beat4Enabled;
	protected boolean beat5Enabled;
	protected boolean beat6Enabled;
	protected boolean accentEnabled;
	protected boolean subdivisionEnabled;
	protected int beat1Note;
	protected int beat1DefaultVolume;
	protected int beat2Note;
	protected int beat2DefaultVolume;
	protected int beat3Note;
	protected int beat3DefaultVolume;
	protected int beat4StrongNote;
	protected int beat4Note;
	protected int beat4StrongDefaultVolume;
	protected int beat4DefaultVolume;
	protected int beat5Note;
	protected int beat5DefaultVolume;
	protected int beat6Note;
	protected int beat6DefaultVolume;
	protected boolean metronomeRunning;
	com.inapp.billing.store.util.BillingCallback billingCallback;
	com.inapp.billing.store.util.BillingFinishedCallback billingFinishedCallback;
	private View.OnClickListener openFileClickListener;
	private View.OnClickListener saveFileClickListener;
	private View.OnClickListener playClickListener;
	private View.OnClickListener pauseClickListener;
	private View.OnClickListener stopClickListener;
	private View.OnClickListener rewindClickListener;
	private View.OnClickListener forwardClickListener;
	private View.OnClickListener loopClickListener;
	private View.OnClickListener tempoClickListener;
	private View.OnClickListener transposeClickListener;
	private View.OnClickListener volumeClickListener;
	private View.OnClickListener metronomeClickListener;
	private View.OnClickListener trackClickListener;
	private View.OnClickListener channelClickListener;
	public View.OnClickListener okClickListener;
	public View.OnClickListener cancelClickListener;
	View.OnClickListener zoomInClickListener;
	View.OnClickListener zoomOutClickListener;
	View.OnClickListener settingsClickListener;
	View.OnClickListener soundFontClickListener;
	private View.OnClickListener lyricsClickListener;
	private View.OnClickListener scoreClickListener;
	View.OnClickListener helpClickListener;
	private AdapterView.OnItemClickListener fileItemClickListener;
	private View.OnClickListener backClickListener;

	/**
	 * Every listener and billing callback is created once here and holds this activity. The final
	 * mode constants take 0, 1 and 2.
	 */
	public PlayMidi() {
		modeFirst = 0;
		modeSecond = 1;
		modeThird = 2;
		savedKey = "";
		currentKey = "";
		savedText = "";
		currentText = "";
		savedIndex = 0;
		currentIndex = 0;
		indexChanged = false;
		listCount = 0;
		trackListView = null;
		channelListView = null;
		programListView = null;
		trackPosition = 0;
		channelPosition = 0;
		listChanged = false;
		selectionLevel = 0;
		selectionActive = false;
		selectedTracks = new ArrayList<>();
		selectedChannels = new ArrayList<>();
		alertDialog = null;
		metronomePlaying = false;
		metronomePaused = false;
		metronomeBeat = 0;
		metronomeBar = 0;
		beat1Enabled = false;
		beat2Enabled = false;
		beat3Enabled = false;
		beat4StrongEnabled = false;
		beat4Enabled = false;
		beat5Enabled = false;
		beat6Enabled = false;
		accentEnabled = false;
		subdivisionEnabled = false;
		beat1Note = 56;
		beat1DefaultVolume = 127;
		beat2Note = 81;
		beat2DefaultVolume = 80;
		beat3Note = 81;
		beat3DefaultVolume = 80;
		beat4StrongNote = 67;
		beat4Note = 81;
		beat4StrongDefaultVolume = 110;
		beat4DefaultVolume = 80;
		beat5Note = 81;
		beat5DefaultVolume = 80;
		beat6Note = 81;
		beat6DefaultVolume = 80;
		metronomeRunning = false;
		billingCallback = new BillingCallbackHandler(this);
		billingFinishedCallback = new BillingFinishedHandler(this);
		openFileClickListener = new OpenFileClickListener(this);
		saveFileClickListener = new SaveFileClickListener(this);
		playClickListener = new PlayClickListener(this);
		pauseClickListener = new PauseClickListener(this);
		stopClickListener = new StopClickListener(this);
		rewindClickListener = new RewindClickListener(this);
		forwardClickListener = new ForwardClickListener(this);
		loopClickListener = new LoopClickListener(this);
		tempoClickListener = new TempoClickListener(this);
		transposeClickListener = new TransposeClickListener(this);
		volumeClickListener = new VolumeClickListener(this);
		metronomeClickListener = new MetronomeClickListener(this);
		trackClickListener = new TrackClickListener(this);
		channelClickListener = new ChannelClickListener(this);
		okClickListener = new OkClickListener(this);
		cancelClickListener = new CancelClickListener(this);
		zoomInClickListener = new ZoomInClickListener(this);
		zoomOutClickListener = new ZoomOutClickListener(this);
		settingsClickListener = new SettingsClickListener(this);
		soundFontClickListener = new SoundFontClickListener(this);
		lyricsClickListener = new LyricsClickListener(this);
		scoreClickListener = new ScoreClickListener(this);
		helpClickListener = new HelpClickListener(this);
		fileItemClickListener = new FileItemClickListener(this);
		backClickListener = new BackClickListener(this);
	}

	// returns the value stored for the given tick, or 0 if there is none
	protected static int findTempoByTick(int tick) {
		// The first entry whose tick matches exactly wins, e.g. "960:120;" with tick 960 gives
		// 120. A stored value of 0 can't be told apart from a missing tick. Each entry must
		// contain ':' and ';' with integers before and between them. Otherwise substring or
		// parseInt throws, even for entries before the match.
		int pos = 0;
		for (int i = 0; i < tempoEntries.size(); i++) {
			String s = (String)tempoEntries.get(i);
			int temp1 = s.indexOf(":");
			int temp2 = s.indexOf(";");
			int temp3 = Integer.parseInt(s.substring(0, temp1));
			if (temp3 == tick) {
				pos = Integer.parseInt(s.substring(temp1 + 1, temp2));
				break;
			}
		} 
		return pos;
	}

	/**
	 * A missing marker means no bound, so the test passes. The comparison is strict: a tick equal
	 * to the marker's tick fails. The five methods below follow the same rule for their own
	 * markers.
	 */
	final boolean isBeforeRepeatEnd(int tick) {
		if (Page.repeatEndMarker == null || Page.repeatEndMarker.tick > tick) return true;
		
		return false;
	}
	final boolean isAfterRepeatStart(int tick) {
		if (Page.repeatStartMarker == null || Page.repeatStartMarker.tick < tick) return true;
		
		return false;
	}
	final boolean isBeforeVolta1End(int tick) {
		if (Page.volta1EndMarker == null || Page.volta1EndMarker.tick > tick) return true;

		return false;
	}
	final boolean isAfterVolta1Start(int tick) {
		if (Page.volta1StartMarker == null || Page.volta1StartMarker.tick < tick) return true;

		return false;
	}
	final boolean isBeforeVolta2End(int tick) {
		if (Page.volta2EndMarker == null || Page.volta2EndMarker.tick > tick) return true;

		return false;
	}
	final boolean isAfterVolta2Start(int tick) {
		if (Page.volta2StartMarker == null || Page.volta2StartMarker.tick < tick) return true;

		return false;
	}

	/**
	 * Builds |altered| copies of '#' for positive values or 'b' for negative ones, e.g. 3 gives
	 * "###" and -2 gives "bb". 0 gives an empty string.
	 */
	private String accidentalSymbols(int altered) {
		String signs = "";
		if (altered > 0) {
			for (int i = 0; i < altered; i++)
				signs = new StringBuilder(String.valueOf(signs)).append("#").toString();
		} else {
			int x = 0 - altered;
			for (int i = 0; i < x; i++)
				signs = new StringBuilder(String.valueOf(signs)).append("b").toString();
		}
		return signs;
	}

	final void drawStaffNote(int drawTranspose) {
		KeySignatureEvent keySig = null;
		
		// Once hasChanged is set, the first stored key event is used, so keyEvents must hold at
		// least one entry. Otherwise the key comes from parseStatus(0).
		if (hasChanged) {
			keySig = (KeySignatureEvent) KeySignatureEvent.keyEvents.get(0);
		}
		else {
			keySig = KeySignatureEvent.parseStatus(0);
		}

		int keyVal = 0;
		if(!loadedFlag) {
			// keyVal is used as a signed count of accidentals: positive draws that many sharps,
			// negative that many flats, 0 none.
			keyVal = keySig.transpose(noteOffset);
			noteNumberLabel.setText(Integer.toString(noteOffset));
			noteNameLabel.setText(String.format(keyName(keyVal) + " (" 
				                           + accidentalSymbols(keyVal) + ")"));
		}
		else {
			// The field holds a 1-based track number. Blank or non-numeric text makes parseInt
			// throw before anything is drawn.
			int index =  Integer.parseInt(trackNumberEdit.getText().toString().trim());
			Track t = midiFile.findTrackByIndex(index - 1); // 0 based track list
			// The track's own transposition is added to the local offset, so the key name and the
			// accidentals reflect both.
			keyVal = keySig.transpose(t.transpose + noteOffset);
			noteNumberLabel.setText(Integer.toString(noteOffset));
			noteNameLabel.setText(String.format(keyName(keyVal) + " (" 
					                           + accidentalSymbols(keyVal) + ")"));
		}
		Paint mPaint;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(Color.BLACK);	
		// A fresh 150 x 120 bitmap is built on every call and replaces the one shown in
		// staffImage.
		staffBitmap = Bitmap.createBitmap(150, 120, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(staffBitmap);
		// first draw the 5 lines in the staff
		int y = 25;
		for(int count = 1; count <= 5; count++)	{		
			canvas.drawLine(0, y, 149, y, mPaint); 
			y += 16;
		}
		// now draw the treble clef
		Bitmap trebleRef = BitmapFactory.decodeResource(getAppResources(), R.drawable.treble25);
		// The clef is stretched into a 30 x 120 box starting 3 px above the top edge. The resource
		// is decoded again on every call.
		canvas.drawBitmap(trebleRef, new Rect(0, 0, trebleRef.getWidth(), trebleRef.getHeight()), new Rect(0, -3, 30, 117),  mPaint);		

		// now check the accidentals for key signature.
		int numAccid;
		
		if (keySig != null) {
			numAccid = Math.abs(keyVal);
		}
		else numAccid = 0;

		int xOffset = 46;
		// staff positions of the note for 1..6 sharps and 1..6 flats
		int cMajSet[] = { 8, 5, 9, 6, 10, 7 };
		int numForFlat[] = { 7, 10, 6, 9, 5, 8 };
		int cMajCenter = 4;
		int cMajSet2 = numAccid * 16 + xOffset;
		// The note's position depends only on how many sharps or flats the key has. With none, it
		// stays at 4.
		if (keyVal > 0) {
			cMajCenter = cMajSet[keyVal - 1];
		}
		int cMajSet3[] = { 14, 11, 15, 12, 16, 13 }; // staff positions of the sharps
		for(int count = 0; count < keyVal; count++)	{
			// Staff position p maps to y = (13 - p) * 8 + 25, so each step is half the 16 px line
			// gap. p = 13 lands on the top line at y = 25 and p = 5 on the bottom line at y = 89.
			// The first sharp, at position 14, sits at y = 17.
			int print_pos = (14 - 1 - cMajSet3[count]) * 8 + 25;
			// One symbol per sharp, 16 px apart from x = 46, each at its own staff position.
			drawRepeatSign(canvas, count * 16 + xOffset, print_pos, mPaint);
			cMajSet2 = count * 16 + xOffset;
		}
		
		if (keyVal < 0) {
			cMajCenter = numForFlat[Math.abs(keyVal) - 1];
			int cMajSet5[] = { 10, 13, 9, 12, 8, 11 }; // staff positions of the flats
			for(int count = 0; count < -keyVal; count++)	{
				int print_pos = (14 - 1 - cMajSet5[count]) * 8 + 25;
				drawFlatSign(canvas, count * 16 + xOffset, print_pos, mPaint);
				cMajSet2 = count * 16 + xOffset;
			}
		}
		// cMajSet2 ends as the x of the last accidental drawn, so the note sits 8 px to its right.
		// With three sharps the last one is at 2 * 16 + 46 = 78 and the note at 86. With no
		// accidentals neither loop runs, and the note lands at 46 + 8 = 54.
		int noteXPos2b = cMajSet2 + 8;
		
		if(cMajCenter > 15) { // ledger lines above the staff
			for(int count = 0; count < (cMajCenter - 14) / 2; count++) {
				canvas.drawLine(noteXPos2b - 8, 25 - (count + 1) * 16,
								noteXPos2b + 16 + 8, 25 - ((count + 1) * 16), mPaint);
			}
		}
		
		if(cMajCenter < 5) { // ledger lines below the staff
			// Ledger count is (14 - cMajCenter - 8) / 2 with integer division. The default centre
			// of 4 gives one line, at y = 89 + 16 = 105.
			for(int count = 0; count < (14 - cMajCenter - 8) / 2; count++) {
				canvas.drawLine(noteXPos2b - 8, 89 + ((count + 1) * 16),
								noteXPos2b + 16 + 8, 89 + ((count + 1) * 16), mPaint);
			}
		}
		// The head's y uses the same position-to-y mapping as the accidentals.
		drawNoteHead(canvas, noteXPos2b, 25 + (14 - 1 - cMajCenter) * 8, 0, mPaint);
		staffImage.setImageBitmap(staffBitmap);
	}

	final int getMidiNumberAt(int position) {
		int midiNumber = 0;
		// Characters 1..3 of the entry are read as the program number, so every entry needs at
		// least four characters with digits in those places. For example, "025" there gives 25.
		String number = ((String) instrumentNames.get(position)).substring(1, 4);
		midiNumber = Integer.parseInt(number);
		return midiNumber;
	}
	/**
	 * A linear scan returns the first matching position, or -1 when no entry carries that number.
	 * Entries are parsed in order until a match, so a malformed entry before it throws.
	 */
	final int indexOfMidiNumber(int midiNumber) {
		for (int i = 0; i < instrumentNames.size(); i++) {
			  String trackString = (String) instrumentNames.get(i);
			  if (Integer.parseInt(trackString.substring(1, 4)) == (midiNumber)) {
				  return i;
			  }
		}
		return -1;
	}
}
