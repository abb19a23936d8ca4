package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Most playback, display and file state is kept in static fields, so it is shared by every
 * PlayMidi instance rather than held per activity.
 *
 * Player activity. Most playback state is static and shared, and getAppResources needs instance to
 * be set.
 *
 * Activity that shows a score together with its playback controls.
 *
 * Turns MusicXML note elements into track notes and events. The parse state lives in fields so it
 * carries from one note to the next.
 *
 * Score-playing screen. The static fields belong to the class, not to one activity instance, so
 * marker, list and flag state persists from one instance to the next until it is reassigned.
 *
 * Parses MusicXML parts into track events. Static lists collect repeat and navigation markers
 * shared by all parts.
 */
public class PlayMidi extends MidiActivity implements View.OnTouchListener {
	protected static boolean scoreChanged = false;
	protected static int channelIndex;
	protected static int trackIndex;
	protected static float zoomFactor;
	protected static MidiEngine midiEngine;
	protected static PlayMidi activeInstance;
	protected static MidiSettings midiSettings;
	protected static int screenWidth;
	protected static int screenHeight;
	protected static com.a.a.a.a.c billingHelper;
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
	/**
	 * One-based; the options spinner shows it at position repeatCount - 1.
	 */
	protected static int repeatCount = 15;
	protected boolean loopEnabled = false;
	protected static boolean fileModified = false;
	protected static int pageRange = Page.pageHeight - Page.leftOffset - 1;
	protected static boolean autoScroll = false;
	protected static int scoreScrollX = 0;
	protected static int scoreScrollY = 0;
	protected static String[] percentLabels = {"30%", "40%", "50%"};
	protected static boolean showLyrics = false;
	protected static boolean showNotes = true;
	protected boolean showChords;
	protected static int chordStyle = 2;
	protected static boolean muteDrums = false;
	protected static boolean soloMode = false;
	protected static int soloTrack = 0;
	// entries hold the program number at characters 1..3
	//	name of the Midi Bank
	protected static ArrayList<String> instrumentNames = null;
	protected static boolean showInstruments = true;
	protected static boolean recording = false;
	protected static boolean countIn = false;
	protected static String currentFilePath = "";
	protected static boolean hasError = false;
	// draw ready flag
	protected static boolean loadedFlag = false;
	protected static int channelCount = 16;
	protected static int noteSpacing = 10;
	protected static int marginLeft = 5;
	protected static int marginTop = 5;
	protected static int lineSpacing = 10;
	protected static int textSize = 17;
	protected static int[] timeSignature = new int[4];
	/* Sound font file name looked up in the soundfont folder */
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
	protected boolean showTempo;
	protected static boolean showBar = false;
	protected static NoteType noteDuration = NoteType.QUARTER;
	protected static NoteType quantizeDuration = NoteType.AUTO;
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
	//Music Score View
	Score scoreView;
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
	RowTextAdapter fileAdapter;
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
	Dialog dialog = null;
	protected static ArrayList noteList = new ArrayList();
	protected ArrayList eventList = new ArrayList();
	Score score;
	Horbar horbar;
	ImageButton menuButton;
	protected TextView titleText;
	TextView bpmText;
	TextView keyText;
	List fileNames = null;
	/* MIDI media player */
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
	int tapCount;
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
	protected static int selectedIndex = 0;
	String searchText = "";
	ArrayList searchResults = null;
	ListView searchListView = null;
	Dialog searchDialog = null;
	Dialog optionsDialog = null;
	Spinner instrumentSpinner = null;
	EditText searchEdit = null;
	int searchCount = 0;
	EditText indexField = null;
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
	/**
     * Current tick. Notes and forward move it ahead, backup moves it back.
     */
	int cursorTick = 0;
	boolean endingOpen = false;
	Node keySignatureNode = null;
	protected int chromaticShift = 0;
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
	protected static int reverbLevel = 5;
	BASSMIDI.BASS_MIDI_FONT[] fonts = {new BASSMIDI.BASS_MIDI_FONT(), new BASSMIDI.BASS_MIDI_FONT()};
	final int modeFirst;
	final int modeSecond;
	final int modeThird;
	String savedKey;
	String currentKey;
	String savedText;
	String currentText = "";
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
	boolean selectionActive = false;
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
	/* Metronome notes and default volumes per beat */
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
	com.a.a.a.a.e billingCallback;
	com.a.a.a.a.d billingFinishedCallback;
	View.OnClickListener soloClickListener;
	View.OnClickListener muteClickListener;
	View.OnClickListener hideClickListener;
	View.OnClickListener highlightClickListener;
	View.OnClickListener trackHideClickListener;
	private AdapterView.OnItemClickListener fileItemClickListener;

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
		billingCallback = new PlayMidiRef(this);
		billingFinishedCallback = new PurchaseListener(this);
		playInListener = new PlayInClickListener(this);
		playOutListener = new PlayOutClickListener(this);
		dori1InListener = new RepeatBegButtonListener(this);
		dori1OutListener = new RepeatEndButtonListener(this);
		dori2InListener = new RepeatBeginClickListener(this);
		dori2OutListener = new RepeatEndClickListener(this);
		playCancelListener = new ReloadSongListener(this);
		dori1CancelListener = new ReloadSongListenerB(this);
		dori2CancelListener = new ReloadSongListenerC(this);
		repeatOkListener = new TrackSelectionApplyListener(this);
		saveDefaultClickListener = new SaveMetronomeSettingsListener(this);
		previewClickListener = new PlayPauseToggleListener(this);
		soloClickListener = new TrackClickListener(this);
		muteClickListener = new ChannelMuteClickListener(this);
		clickListenerGr = new ConfirmExitListener(this);
		clickListenerGs = new CancelExitListener(this);
		hideClickListener = new TrackVisibilityToggleListener(this);
		highlightClickListener = new TrackSelectClickListener(this);
		trackHideClickListener = new TrackShowToggleListener(this);
		fileItemClickListener = new FileBrowserItemClickListener(this);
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
			noteNameLabel.setText(String.format(keySignatureName(keyVal) + " (" 
				                           + accidentalSymbols(keyVal) + ")"));
		}
		else {
			// The field holds a 1-based track number. Blank or non-numeric text makes parseInt
			// throw before anything is drawn.
			int index =  Integer.parseInt(trackNumberEdit.getText().toString().trim());
			Track t = midiFile.findTrackByIndex(index - 1); // 0 based track list
			// The track's own transposition is added to the local offset, so the key name and the
			// accidentals reflect both.
			keyVal = keySig.transpose(t.keyShift + noteOffset);
			noteNumberLabel.setText(Integer.toString(noteOffset));
			noteNameLabel.setText(String.format(keySignatureName(keyVal) + " (" 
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
			drawSharp(canvas, count * 16 + xOffset, print_pos, mPaint);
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
		drawHollowNote(canvas, noteXPos2b, 25 + (14 - 1 - cMajCenter) * 8, 0, mPaint);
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

	protected static PlayMidi instance;
	protected static int midiStream;
	protected static ArrayList cachedStaffs = new ArrayList();
	public static int currentPart = 0;			// for controlling Parts (Tracks) in the score
	// Track list
	public static ArrayList parts = new ArrayList();	
	static int counterAX = 0;
	protected static boolean removeBanner = false;
	protected static boolean applyOnClose = true; //apply volume, panning, program and mix level to outgoing MIDI stream
	
	/**
	 * These are slider positions, not gains. The applied gain is the value less 10.
	 */
	/**
	 * Band gains are stored with a +10 offset; see applyBandGain.
	 */
	protected static int bandGainLow=16;
	protected static int bandGainMid = 10;
	protected static int bandGainHigh = 5;
	protected static int defaultReverb = 10;
	protected static int chorusLevel = 17;
	protected static int [] fxHandles = new int [4];
	protected static String fallbackSoundFont = "SGM-V2-01.sf2";
	
	protected static int trialLimit = 0;
	/* Path of the file to play and the key derived from its name */
	// MIDI file path
	protected static String midiFilePath = null;
	protected static String fileKey = null;
	protected static NoteType beatUnit = NoteType.QUARTER;
	/**
	 * Holds ScoreRenderer entries, each with its own start tick; static, so every PlayMidi
	 * instance shares it.
	 */
	protected static ArrayList channelList = new ArrayList();
	protected static boolean fillIncomplete = false;
	
	/**
	 * Number of measures buildMetronome writes.
	 */
	protected static int metroLeadMeasures = 1;
	EditText editPPPP;
	EditText editSpare;
	EditText editMF;
	int currentMidiNote;
	CheckBox checkDynaDefault;
	int [] measureStartTicks;
	int [] channelIndexes;
	Context appContext;
	SharedPreferences prefs;
	TextView fontNameView;
	TextView fontNameView2;
	boolean dirty = false;
	int chordMode = 0;
	
	Dialog aboutDialog = null;
	boolean flagB2 = false;	
	int sixthCounter = 0;
	int clickCount = 0;
	/**
	 * Holds the duration of the last parsed note; chord notes rewind by it.
	 */
	int eighthCounter = 0;
	int channelCounter = 0;
	protected int highlightPan = 1;
	protected int highlightAtt = 1;
	int hintIndex = 3;
	
	int selectedCount;
	boolean wasSelected;
	// true for in-coding/debugging mode
	boolean debugLog = false;
	int extraTrackCount;
	protected boolean dirty2;
	// written status
	protected boolean changed = false;
	
	// Toggles the selection of the track at the given position and sets the
	// channel volume (event 12) and pan (event 13) of all tracks accordingly
	private void applyMuteAtPosition(int position)
	{
		// Pan for the chosen track (velocity1) and for the rest (velocity2). highlightPan 0 gives
		// 0 and 127, 1 gives 127 and 0, and any other value leaves both centred at 64.
		int velocity1 = 64;
		int velocity2 = 64;
		
		if(highlightPan == 0){
			velocity1 = 0;
			velocity2 = 127;
		}
		if(highlightPan == 1){
			velocity2 = 0;
			velocity1 = 127;
		}
			
		
		// Attenuation for tracks that are not selected. highlightAtt 0 to 3 maps to 0.3 to 0.6,
		// and any other value keeps 0.3. Example: a saved volume of 100 with highlightAtt 1 is
		// sent as 40.
		double multiplier = .3;
		if(highlightAtt == 0) multiplier = .3;
		if(highlightAtt == 1) multiplier = .4;
		if(highlightAtt == 2) multiplier = .5;
		if(highlightAtt == 3) multiplier = .6;
		
		if(debugLog) System.out.println("Position : " + position);
		// position counts only tracks that have notes and are not disabled, the same filter and
		// order used by the profile strings.
		int tempCounter1 = 0;
		int counterA = 0;
		int selectedOrdinal = 0;
		for(int j = 0; j < midiFile.getTracks().size(); j++) {   
			Track tempF = ((Track)midiFile.getTracks().get(j));
			if(tempF.notes != null&& tempF.notes.size() >0){
				if(!tempF.disabled){
					counterA++;
					if(tempCounter1 == position){
						wasSelected = tempF.selected;  	// regard this as a select flag actually !
						if(!wasSelected){
							selectedCount++;
							// Voice states are saved only when the first track becomes selected,
							// so they can be restored once the count drops back to zero.
							if(selectedCount == 1){
								saveVoiceStates();
							}
						} else selectedCount--;
						// selectedOrdinal is 1-based (position + 1), matching tempCounter2 below.
						selectedOrdinal = counterA;
					}
					tempCounter1++;	
				}
			}
		}
		// tempCounter is the 0-based filtered index into measureStartTicks and channelIndexes, so
		// both arrays need an entry for every filtered track.
		int tempCounter2 = 0;
		int tempCounter = 0;
		for(int j = 0; j < midiFile.getTracks().size(); j++) {   
			Track tempF = ((Track)midiFile.getTracks().get(j));
			if(tempF.notes != null&& tempF.notes.size() >0){
				if(!tempF.disabled){
					tempCounter2++;
					if(tempCounter == position){
						if(wasSelected){  // This is actually selected flag !
							tempF.selected = false;
							// Other tracks are still selected, so this one drops to the attenuated
							// level instead of its saved one.
							if(selectedCount > 0){
								changed = true;
								dirty2 = true;					 
								// With applyOnClose the volume and pan also go to the running
								// stream; otherwise only the stored controller values change.
								if(applyOnClose){
									adjustVelocity(tempF, (int)(measureStartTicks[tempCounter] * multiplier));
									((Controller)tempF.volumeControllers.get(0)).data2 = velocity2;
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 12, (int)(measureStartTicks[tempCounter] * multiplier));
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 13, velocity2);					
								}else{
									adjustVelocity(tempF, (int)(measureStartTicks[tempCounter] * multiplier));
									((Controller)tempF.volumeControllers.get(0)).data2 = velocity2;					
								}
							}else{
								changed = true;
								dirty2 = true;					 
								if(applyOnClose){
									adjustVelocity(tempF, measureStartTicks[tempCounter]);
									((Controller)tempF.volumeControllers.get(0)).data2 = channelIndexes[tempCounter];
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 12, measureStartTicks[tempCounter]);
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 13, channelIndexes[tempCounter]);					
								}else{
									adjustVelocity(tempF, measureStartTicks[tempCounter]);
									((Controller)tempF.volumeControllers.get(0)).data2 = channelIndexes[tempCounter];
								}
							}
						}
						else
						{ // An unselected track is selected
							tempF.selected = true;
							changed = true;
							dirty2 = true;
							if(applyOnClose){
								adjustVelocity(tempF, 127);
								((Controller)tempF.volumeControllers.get(0)).data2 = velocity1;
								BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 12, 127);
								BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 13, velocity1);					
							}else{
								adjustVelocity(tempF, 127);
								((Controller)tempF.volumeControllers.get(0)).data2 = velocity1;
							}
						}
					}else
					{
						if(tempCounter2 != selectedOrdinal){
							// The last selection was just cleared, so every other track gets its
							// saved volume and pan back.
							if(wasSelected && selectedCount == 0){
								changed = true;
								dirty2 = true;					 
								if(applyOnClose){
									adjustVelocity(tempF, measureStartTicks[tempCounter]);
									((Controller)tempF.volumeControllers.get(0)).data2 = channelIndexes[tempCounter];
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 12, measureStartTicks[tempCounter]);
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 13, channelIndexes[tempCounter]);					
								}else{
									adjustVelocity(tempF, measureStartTicks[tempCounter]);
									((Controller)tempF.volumeControllers.get(0)).data2 = channelIndexes[tempCounter];
								}
							}else if(!tempF.selected){ 
								changed = true;
								dirty2 = true;					 
								if(applyOnClose){
									adjustVelocity(tempF, (int)(measureStartTicks[tempCounter] * multiplier));
									((Controller)tempF.volumeControllers.get(0)).data2 = velocity2;
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 12, (int)(measureStartTicks[tempCounter] * multiplier));
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 13, velocity2);					
								}else{
									adjustVelocity(tempF, (int)(measureStartTicks[tempCounter] * multiplier));
									((Controller)tempF.volumeControllers.get(0)).data2 = velocity2;
								}
							}
						}
					}
					tempCounter++;
				}
			}
		}
	}
	
	/**
	 * Returns the entry at index cast to PedalMark, or null when index lies outside cachedStaffs.
	 */
	private TempoEvent findPedalMark(int index){
		TempoEvent markLeft = null;
		for(int s = 0; s < cachedStaffs.size(); s++){
			if(s == index)
			{
				markLeft = (TempoEvent)cachedStaffs.get(s);
				return markLeft;
			}
		}
		return markLeft;
	}
	
	/**
	 * Throws NullPointerException while instance is unset.
	 */
	public static Resources getAppResources(){
		return instance.getResources();
	}	
	
	/**
	 * Rescales a count given in beatUnit to quarter notes. Example: 60 becomes 40 with
	 * DOTQUARTER and 120 with EIGHTH. Beat units not listed give 0.
	 */
	protected static float scaleByNoteType(float multiple){
		switch(beatUnit){
			case EIGHTH : multiple *= 2; break;
			case DOTEIGHTH : multiple = Math.round(multiple * 4.0/3.0); break;
			case QUARTER : break;
			case DOTQUARTER : multiple = Math.round(multiple * 2.0/3.0); break;
			case HALF : multiple = Math.round(multiple * 1.0/2.0); break;
			default : multiple = 0; break;
		}
		return multiple;
	}	
	
	/**
	 * Length in ticks from the last division value. Types 0 to 4 give 4, 2, 1, 1/2 and 1/4 times
	 * division times multiplier. A null highlight gives 4 divisions, and other types give 0. The
	 * product is formed before dividing, so rounding happens only once. Example: division 480,
	 * type 3, multiplier 3 gives 720.
	 */
	private int computeNoteLength(TimeSignatureEvent tempX){
		int noteLen = 0;
		if(tempX == null){
			noteLen = MidiFile.getLastDivision() * 4;
		}else{
			if(tempX.getDurationType() == 0) noteLen = (MidiFile.getLastDivision() * tempX.getMultiplier() * 4);
			if(tempX.getDurationType() == 1) noteLen = (MidiFile.getLastDivision() * tempX.getMultiplier() * 2);
			if(tempX.getDurationType() == 2) noteLen = (MidiFile.getLastDivision() * tempX.getMultiplier());
			else 
				if(tempX.getDurationType() == 3) noteLen = (MidiFile.getLastDivision() * tempX.getMultiplier()/2);
			else 
				if(tempX.getDurationType() == 4) noteLen = (MidiFile.getLastDivision() * tempX.getMultiplier()/4);
				
		}
		return noteLen;
	}
	
	// Merges the per-track event lists into eventList in position order
	private void mergeTrackEvents(ArrayList trackEvents){
		
		eventList.clear();
		ArrayList temp2 = new ArrayList();
        // extraTrackCount is 1 whenever channelList holds anything, otherwise 0.
        if(channelList.size() > 0){
        	extraTrackCount = 1;
        }else extraTrackCount = 0;

        int nTracks = trackEvents.size(); 
		int[] indices = new int[nTracks];
		PianoNote[] current = new PianoNote[nTracks];
		int minCT;
		while (true) {
			// Start value for the minimum search; every real columnX is expected to be below it.
			minCT = 60000000;
			int activeTracks = nTracks;
			// Find the smallest position among the current events of all tracks.
			for (int i = 0; i < nTracks; i++) {
				temp2 = (ArrayList)trackEvents.get(i);
					if(indices[i] >= 0 && indices[i] < temp2.size()) {
						current[i] = (PianoNote) temp2.get(indices[i]);
						if (current[i].columnX < minCT) minCT = ((PianoNote) current[i]).columnX;
					} else {
						current[i] = null;
						activeTracks--;
					}
				}
	
			// The loop ends only once every track index has run past the end of its list.
			if (activeTracks == 0) break;
	
			boolean found = false;
	
			// Events with type code 9 are emitted first
			for (int i = 0; i < nTracks; i++)
				{
				if (current[i] != null && ((PianoNote) current[i]).columnX == minCT && !found && current[i].getType() == 9) {
        			eventList.add((PianoNote) current[i]);
        			found = true;
				}
			}
	
			if (found)
			{
				for (int i = 0; i < nTracks; i++) {
					if (current[i] != null && ((PianoNote) current[i]).columnX == minCT && indices[i] < ((ArrayList) trackEvents.get(i)).size()) {
						indices[i]++;
					}
				}
			} else
			{
				for (int i = 0; i < nTracks; i++)
				{
					if (current[i] != null && ((PianoNote) current[i]).columnX == minCT)
					{
						if (!found) {
		        			eventList.add((PianoNote) current[i]);
							found = true;
						}
	
						if (indices[i] < ((ArrayList) trackEvents.get(i)).size()) indices[i]++;
					}
				}
			}
		}				
	}
	
	/**
	 * Reads one score-part. parts and currentPart grow by one on every call, even when no
	 * midi-instrument is present.
	 */
	private void parsePart(Node partList){
		Track partFigure = new Track();
		currentPart++;
		parts.add(partFigure);
		partFigure.contents = partFigure.notes = partFigure.noteList; // the part's notes and rests as the parse places them
		
		partFigure.id = ((Element)partList).getAttribute("id");
		partList.getChildNodes();
		partFigure.title = partFigure.partName = getChildText(partList, "part-name");
		Node scoreInst = findChildNode(partList, "score-instrument");
		if(scoreInst != null)
		partFigure.instrumentName = getChildText(scoreInst, "instrument-name");
		Node midiInst = findChildNode(partList, "midi-instrument");
		if(midiInst != null)
		{
			String channelUse = getChildText(midiInst, "midi-channel");
            // A missing midi-channel takes the next counter value; a given one is 1-based and is
            // stored 0-based.
            if(channelUse.equals("")) partFigure.channel = channelCounter++;
            else partFigure.channel = (int)Double.parseDouble(channelUse) - 1;
			String temp = getChildText(midiInst, "midi-program");
			NoteEvent program1;
            if(!(temp.equals(""))){
            	// Parsed as a double so values like "3.0" are accepted; the fraction is truncated.
            	int proVal = (int)Double.parseDouble(temp);
            	// midi-program is treated as 1-based except in chordMode 2, and results below 0
            	// are clamped. Example: "1" becomes 0, and "0" also ends as 0.
            	if(chordMode != 2) proVal -= 1;
            	if(proVal < 0) proVal = 0;
            	program1 = new NoteEvent(0, 0, partFigure.channel, proVal);
            	partFigure.programs.add(program1);
            	partFigure.programNumbers.add(program1.data1);
            }
            else {
            	program1 = new NoteEvent(0, 0, partFigure.channel, 0);
            	partFigure.programs.add(program1);
        	    partFigure.programNumbers.add(program1.data1);
            }
            partFigure.addProgram(program1); 
		}
	}
	
	/**
	 * The layout is rebuilt before jumping, so the page number refers to the new layout.
	 */
	final void restartScore(){
		startLayout();
        scoreView.goToPage(scoreView.currentPage);
	}
	
	/**
	 * Two characters. The first is T when fillIncomplete is set, and the second is T only when
	 * metroLeadMeasures is 0. Example: fillIncomplete with 1 lead measure gives "TF".
	 */
	final String buildStateFlags(){
		String temp = "";
		if(fillIncomplete) temp += "T";
		else temp += "F";
		if(metroLeadMeasures != 0) temp += "F";
		else temp += "T";
		return temp;
	}
	
	/**
	 * One character per track that has notes and is not disabled, in track order, so positions
	 * line up with applyMuteAtPosition.
	 */
	final String getMuteProfile(){
		String result = "";
		for (int q = 0; q < midiFile.getTracks().size(); q++) {
			Track temp = (Track)midiFile.getTracks().get(q);
			if(temp.notes != null && temp.notes.size() >0){
				if(!temp.disabled){
					if(temp.pedalDown || temp.soloMuted) result += "T";
					else result+="F";
				}
			}
		}
		if(debugLog) System.out.println("Mute Profile : " + result);
		return result;
	}
	
	final String getHideProfile(){
		String result = "";
		for (int q = 0; q < midiFile.getTracks().size(); q++) {
			Track temp = (Track)midiFile.getTracks().get(q);
			if(temp.notes != null && temp.notes.size() >0){
				if(!temp.disabled){
					if(temp.hidden) result += "T";
					else result+="F";
				}
			}
		}
		if(debugLog) System.out.println("Hide Profile : " + result);
		return result;
	}

	/**
	 * Program numbers are joined without a separator, so 1 and 23 give the same "123" as 12 and 3.
	 */
	final String getProgramProfile(){
		String result = "";
		for (int q = 0; q < midiFile.getTracks().size(); q++) {
			Track temp = (Track)midiFile.getTracks().get(q);
			if(temp.notes != null && temp.notes.size() >0){
				if(!temp.disabled){
					for(int j = 0; j < temp.programs.size(); j++){
						String temp2 = Integer.toString(((NoteEvent)temp.programs.get(j)).data1);
						result += temp2;
					}
				}
			}
		}
		if(debugLog) System.out.println("Program Profile : " + result);
		return result;
	}

	// For this file ONLY
	final void saveOptions(){
		// Stored under fileKey + "opt" as the fill flag followed by the lead measure count, e.g.
		// "T1". commit writes synchronously before returning.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(fileKey + "opt", (fillIncomplete?"T":"F") + Integer.toString(metroLeadMeasures));
		editor.commit();			
	}
	
	final String getFileBaseName(){
		// With no "/" in the path, lastIndexOf gives -1 and the whole path is kept.
		String whichFile = midiFilePath.substring(midiFilePath.lastIndexOf("/") + 1, midiFilePath.length());  // get just the file name part of path
		if((whichFile.matches("(?i:.*\\.mid)")|| (whichFile.matches("(?i:.*\\.xml)")) ||(whichFile.matches("(?i:.*\\.mxl)"))))
		whichFile = whichFile.substring(0, whichFile.length() - 4);
		return whichFile;
	}
	
	final void showSoundFontDialog(){
		// The dialog opens only when applyOnClose is set; otherwise a notice is shown instead.
		if(!applyOnClose){
			if(Locale.getDefault().getLanguage().equals("ko")) showMessage("", "라이브 미디 모드가 아닙니다.");
			else showMessage("", "will only work in Live Midi Mode");
			return;
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		LayoutInflater factory = (LayoutInflater)this.getSystemService("layout_inflater");
		View textEntryView = factory.inflate(R.layout.soundfont_dialog, (ViewGroup)findViewById(R.id.soundfontDialog));
		
		fontNameView = (TextView)textEntryView.findViewById(R.id.fontinfo);
		fontNameView.setText(defaultSoundFont);
		
		fontNameView2 = (TextView)textEntryView.findViewById(R.id.fontinfo1);
		fontNameView2.setText(fallbackSoundFont);
		
		
		final SeekPositionListener positionListener = new SeekPositionListener(this);
		final SeekOffsetListener offsetListener = new SeekOffsetListener(this);
		final SeekScaleListener scaleListener = new SeekScaleListener(this);
		final SeekBarPreviewListener previewListener = new SeekBarPreviewListener(this);
  	    
		((SeekBar)(textEntryView.findViewById(R.id.eq125))).setOnSeekBarChangeListener(previewListener);
		((SeekBar)(textEntryView.findViewById(R.id.eq125))).setProgress(bandGainLow);
		
		((SeekBar)(textEntryView.findViewById(R.id.eq1000))).setOnSeekBarChangeListener(previewListener);
		((SeekBar)(textEntryView.findViewById(R.id.eq1000))).setProgress(bandGainMid);
		
		((SeekBar)(textEntryView.findViewById(R.id.eq8000))).setOnSeekBarChangeListener(previewListener);
		((SeekBar)(textEntryView.findViewById(R.id.eq8000))).setProgress(bandGainHigh);
		
    	((SeekBar)(textEntryView.findViewById(R.id.reverb))).setOnSeekBarChangeListener(positionListener);
    	((SeekBar)(textEntryView.findViewById(R.id.reverb))).setProgress(reverbLevel);

    	((SeekBar)(textEntryView.findViewById(R.id.reverb2))).setOnSeekBarChangeListener(offsetListener);
    	((SeekBar)(textEntryView.findViewById(R.id.reverb2))).setProgress(defaultReverb);
    	
    	((SeekBar)(textEntryView.findViewById(R.id.chorus))).setOnSeekBarChangeListener(scaleListener);
    	((SeekBar)(textEntryView.findViewById(R.id.chorus))).setProgress(chorusLevel);
    	
    	builder.setView(textEntryView);
		
	    String finishTitle;
	    if(Locale.getDefault().getLanguage().equals("ko")){
    		builder.setTitle("사운드폰트선택");
    	    finishTitle = "닫기";
    	}else{
 	       builder.setTitle("Select Sound Font");
 	       finishTitle = "Close";
    	}
	    builder.setPositiveButton(finishTitle, new
    		EmptyDialogChoiceListener(this));				
	    builder.show();
	}
	
	/**
	 * Only hintIndex 1 to 5 show a hint. 6, set by showSlideHint, and any other value show
	 * nothing.
	 */
	final void showCurrentHint(){
		if(!PlayMidi.removeBanner){
			switch(hintIndex){
				case 1: showPlayInOutHint(); break;
				case 2: showPositionHint(); break;
				case 3: showHintText(); break;
				case 4: showRepeatHint(); break;
				case 5: showColorHint(); break;
			}
		}
	}
	private void showSlideHint(){
		if(!removeBanner){
			if(Locale.getDefault().getLanguage().equals("ko")){
				statusText.setText("'화면을 위/아래로 훑어 플레이버튼을 보이거나 숨깁니다..");
			} else{
				statusText.setText("Slide up/down on the screen will show/hide player buttons");
			}
			statusText.setSelected(true);
			hintIndex = 6;
		}
	}
	private void showPlayInOutHint(){
		if(!PlayMidi.removeBanner){
			if(Locale.getDefault().getLanguage().equals("ko")){
				statusText.setText("'연주위치는 음표위를 길게 눌러 지정합니다. 그리고 두번 두드려 구간설정을 합니다.");
			} else{
				statusText.setText("Long-press to set playing position and Double-tap to set play-In and Out.");
			}
			statusText.setSelected(true);
			hintIndex = 1;
		}
	}
	private void showPositionHint(){
		if(!PlayMidi.removeBanner){
			if(Locale.getDefault().getLanguage().equals("ko")){
				statusText.setText("좌/우로 작게 움직여 현재위치를 움직일수 있습니다.");
			} else{
				statusText.setText("Move current position bar with small left/right swipe action");
			}
			statusText.setSelected(true);
			hintIndex = 2;
		}
	}
	private void showRepeatHint(){
		if(!PlayMidi.removeBanner){
			if(Locale.getDefault().getLanguage().equals("ko")){
				statusText.setText("좌측상단의 반복버튼을 사용하여 구간반복을 합니다. 또한 자동증속 반복도 가능합니다. 도구메뉴를 보세요");
			} else{
				statusText.setText("Try repeat with repeat button(at top left on screen) toggle and also Auto speed-up repeat under tool button");
			}
			statusText.setSelected(true);
			hintIndex = 4;
		}
	}
	private void showColorHint(){
		if(!PlayMidi.removeBanner){
			if(Locale.getDefault().getLanguage().equals("ko")){
				statusText.setText("조표 부근을 두번 두드려 트랙에 색상으로 강조합니다. 색상은 옵션에서 선택가능.");
			} else{
				statusText.setText("Double Tap around Clef area to highlight track with color. Color choice under options");
			}
			statusText.setSelected(true);
			hintIndex = 5;
		}
	}
	
	/**
	 * trialLimit becomes the number of notes from the repeat start (or the first note) up to the
	 * first note whose ratio exceeds 40000 plus the repeat start note's ratio, or noteList.size()
	 * if none does. Example: a repeat start ratio of 1500 moves the limit to 41500. The playback
	 * thread stops once that many notes have been played in all.
	 */
	final void computeSplitIndex(){
		double repeatWLineOffsety = 0;
		int tempNIndex = 0;
		if(Page.repeatStartMarker != null){
			// noteIndex must be a valid index into noteList.
			tempNIndex = Page.repeatStartMarker.noteIndex;
			double ratioDepth = ((PianoNote)noteList.get(tempNIndex)).ratio;
			repeatWLineOffsety = ratioDepth;
		}
		int j;
		for(j = 0; j < noteList.size(); j++){
			if(((PianoNote)noteList.get(j)).ratio > (40000.0 + repeatWLineOffsety))
				break;
		}
		trialLimit = j - tempNIndex;
	}

    /* Landscape direction flag (user setting) */
    protected static boolean reverseLandscape;
    /* Saved height of the title line */
    protected static int titleLineHeight;
    /* Saved text size of the score title */
    protected static float titleTextSize;
    protected static com.a.a.a.a.c helper;

    /* Default note size from settings */
    protected static int noteSize = 10;

    /* Fermata hold factor for MusicXML playback */
    static int fermataHoldFactor = 2;

    /* MusicXML repeat and dynamics settings */
    protected static boolean xmlRepeat12 = false;
    /**
     * This default must match the one read from xml_dynamics in loadScorePreferences.
     */
    protected static String xmlDynamics = "025,035,045,055,065,075,090,100,100,100";
    /* Set when the file name carries an "xml"/"mxl" prefix */
    protected static boolean xmlPrefixed = false;

    /* True when the loaded score is MusicXML */
    public static boolean isXmlScore = false;

    protected static ArrayList lookupEntries = new ArrayList();

    static boolean pendingSave = false;

    static int lastIndex = 0;
    static int lastCount = 0;
    static int lastValue = 0;

    protected static boolean fileLoaded = false;

    /* Scrolling state and options */
    protected static boolean doScroll = false;
    /* Scroll direction preference */
    protected static int scrollDirection = 0;
    protected static int preScrollIndex = 0;
    /* Live mode shown in the purchase info view */
    protected static boolean liveMode = true;
    protected static int pageWidth = 0;
    static protected boolean isExporting = false;
    static protected String artistText = "";
    protected static String lastPath2 = "";
    protected static int bankOffset = 0;
    protected static boolean isSeeking = false;
    /* Set by the orientation button; the next surface change rebuilds the layout for the new width.
       True at first: the first surface lays out the score at the view's own width. */
    protected static boolean layoutChanged = true;

    /* Metronome and repeat settings */
    protected static boolean autoRewind = false;
    protected static boolean firstStart = true;

    /* True when the score was opened from a file path or the assets, not from internal storage */
    protected static boolean externalSource = true;

    /* Notice and trial flags */
    protected static boolean noticeEnabled = true;
    protected static boolean newNotice140Stopped = false;
    protected static boolean newNotice141Stopped = false;
    protected static boolean newNotice210Stopped = false;
    protected static boolean fullTrial1 = false;
    protected static boolean newFontNoticeStopped = false;
    protected static boolean bpmStepUsed = true;

    /* Title text and info rows */
    TextView purchaseInfo;
    TextView soloTrackInfo;
    LinearLayout pageLine;
    protected TextView scoreTitle;
    /* Saved track states */
    boolean[] muteStates;
    boolean[] trackMuteStates;
    int[] trackLevels;
    int[] controllerValues;
    LinearLayout titleLine;
    Horbar horizontalBar; 	//	our custom Horizontal bar			
    ImageButton toolButton;
    protected TextView bpmView;
    protected TextView runningBpmView;
    TextView scaleView;
    ScoreRenderer scoreRenderer;
    ImageButton repeatButton;
    ImageView bpmImage;
    ImageButton playInButton;
    ImageButton playOutButton;
    boolean pendingAction = false;
	ItemList beam5 = null;
	int beamState = 0;
	boolean isDirty = false;
    boolean simpleVerboseDialog = false;
    boolean highlightOnlyDisplay = false;
    boolean stateChanged;

	/**
	 * Make sure the soundfont folder exists and holds a soundfont; offers to install one otherwise.
	 */
	private boolean checkSoundFont() {
		boolean found = false;
		// A plain file named soundfontdir blocks the folder; this path and the failed mkdir below
		// both return false without offering the install dialog.
		File folder = new File(Environment.getExternalStorageDirectory().toString() + "/soundfontdir");
		boolean ready;
		if (folder.exists()) {
			if (folder.isDirectory()) {
				ready = true;
			} else {
				showMessage("", Locale.getDefault().getLanguage().equals("ko")
						? "\uac19\uc740 \uc774\ub984\uc758 \ud30c\uc77c\uc774 \uc788\uc5b4\uc11c \uc0ac\uc6b4\ub4dc\ud3f0\ud2b8\ub97c \uc800\uc7a5\ud560 \ud3f4\ub354\ub97c \ub9cc\ub4e4\uc218 \uc5c6\uc2b5\ub2c8\ub2e4."
						: "Can't create folder 'soundfontdir' for soundfount.  File with same name exists.");
				ready = false;
			}
		} else if (!folder.mkdir()) {
			showMessage("", Locale.getDefault().getLanguage().equals("ko")
					? "\uc0ac\uc6b4\ub4dc\ud3f0\ud2b8\ub97c \uc800\uc7a5\ud560 \ud3f4\ub354\ub97c \ub9cc\ub4e4\uc218 \uc5c6\uc2b5\ub2c8\ub2e4."
					: "Can't create folder for soundfount");
			ready = false;
		} else {
			ready = true;
		}

		if (ready) {
			// When the configured font exists, it is kept and no dialog is shown.
			if (new File(Environment.getExternalStorageDirectory().toString() + "/soundfontdir/" + defaultSoundFont).exists()) {
				ready = true;
			} else {
				/* Fall back to the first file in the folder when it is a soundfont */
				File[] files = new File(Environment.getExternalStorageDirectory().toString() + "/soundfontdir").listFiles();
				// Only the first entry is checked, and File.listFiles gives no order, so which
				// file is tried can vary when several exist. The check is case-sensitive:
				// "piano.sf2" is accepted, "PIANO.SF2" is not.
				if (files.length != 0) {
					File first = files[0];
					if (first.getName().endsWith("sf2")) {
						// The static name is replaced, so later checks in the same process look
						// for this file first.
						defaultSoundFont = first.getName();
						found = true;
					}
				}
				if (!found) {
					String title;
					String message;
					String yes;
					String no;
					if (Locale.getDefault().getLanguage().equals("ko")) {
						title = "\ud655\uc778";
						message = "\uc0ac\uc6b4\ub4dc\ud3f0\ud2b8\uac00 \uc5c6\uc2b5\ub2c8\ub2e4. '\uc0ac\uc6b4\ub4dc\ud3f0\ud2b8 \uc124\uce58' \uc571\uc774 \ud3f0\ud2b8 \uc124\uce58\ub97c \ub3c4\uc6b8\uc218 \uc788\uc2b5\ub2c8\ub2e4. \uc124\uce58\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c ?";
						yes = "\ub124";
						no = "\uc544\ub2c8\uc624";
					} else {
						title = "Confirm";
						message = "There is no Soundfont. Separate 'Soundfont Installation' app need to be installed. Would you like to install it?";
						yes = "Yes";
						no = "No";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(title);
					builder.setMessage(message);
					builder.setPositiveButton(yes, new DownloadSoundFontListener(this));
					builder.setNegativeButton(no, new SoundFontMissingMessageListener(this));
					// The dialog is not modal for this method: it returns false at once, and the
					// answer is handled only by the two listeners.
					builder.create().show();
				}
				ready = found;
			}
		}
		return ready;
	}

	/**
	 * Load score-related preferences (layout, notation, metronome defaults).
	 */
	protected void loadScorePreferences() {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

		fermataHoldFactor = fermataSetting = this.prefs.getInt("xml_fermata", 2);
		// This default must match the initializer of xmlDynamics: ten comma-separated three-digit
		// values.
		xmlDynamics = volumeLevels = this.prefs.getString("xml_dynamics", "025,035,045,055,065,075,090,100,100,100");
		xmlRepeat12 = this.prefs.getBoolean("xml_repeat12", false);
		reverseLandscape = this.prefs.getBoolean("reverselandscape", false);
		doScroll = this.prefs.getBoolean("do_scroll", false);
		scrollDirection = this.prefs.getInt("scroll_direction", 0);
		ScoreRenderer.debugMode = this.prefs.getBoolean("show_measure_number", false);
		// Size preferences are stored as strings, so a non-numeric value makes parseInt throw
		// NumberFormatException here.
		StaffRow.maxNoteSize = Integer.parseInt(this.prefs.getString("note_max_size", "8"));
		StaffRow.minNoteSize = Integer.parseInt(this.prefs.getString("note_min_size", "6"));
		PianoNote.accidentalState = Integer.parseInt(this.prefs.getString("accid_default", "0"));
		this.beat1Note = Integer.parseInt(this.prefs.getString("metro_bit1", "56"));
		this.beat2Note = Integer.parseInt(this.prefs.getString("metro_bit2", "81"));
		this.beat3Note = Integer.parseInt(this.prefs.getString("metro_bit3", "81"));
		this.beat4Note = Integer.parseInt(this.prefs.getString("metro_bit4", "81"));
		this.beat4StrongNote = Integer.parseInt(this.prefs.getString("metro_bit4_strong", "67"));
		this.beat5Note = Integer.parseInt(this.prefs.getString("metro_bit5", "81"));
		this.beat6Note = Integer.parseInt(this.prefs.getString("metro_bit6", "81"));
		this.beat1DefaultVolume = this.prefs.getInt("bit1stVolDefault", 127);
		this.beat2DefaultVolume = this.prefs.getInt("bit2ndVolDefault", 80);
		this.beat3DefaultVolume = this.prefs.getInt("bit3rdVolDefault", 80);
		this.beat4StrongDefaultVolume = this.prefs.getInt("bit4thStrongVolDefault", 110);
		this.beat4DefaultVolume = this.prefs.getInt("bit4thVolDefault", 80);
		this.beat5DefaultVolume = this.prefs.getInt("bit5thvolDefault", 80);
		this.beat6DefaultVolume = this.prefs.getInt("bit6thVolDefault", 80);
		Track.expandTrebleBass = this.prefs.getBoolean("expand_treble_bass", false);

		// Cleared on every call, so firstStart is true only until score preferences have been
		// loaded once.
		firstStart = false;
		loadedFlag = false;
	}

	/**
	 * Load playback and display preferences that impact how the player behaves.
	 */
	private void loadPlayerPreferences() {

		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		noteSize = this.prefs.getInt("default_note_size", 10);
		soloMode = this.prefs.getBoolean("enable_solomode", false);
		ScoreRenderer.debugMode = this.prefs.getBoolean("show_measure_number", false);
		autoRewind = this.prefs.getBoolean("auto_rewind_when_stopped", false);
		repeatCount = Integer.parseInt(this.prefs.getString("repeat_count", "15"));
		Score.minRepeatCount = Integer.parseInt(this.prefs.getString("bpm_step", "5"));
		Score.maxRepeatCount = Integer.parseInt(this.prefs.getString("percent_step", "5"));
		bpmIncreaseMode = this.prefs.getBoolean("bpm_step_used", true);
		// The skipLeadMeasures flag only chooses the default. A stored metro_lead_measures value
		// wins in both branches.
		if ( MspMain.skipLeadMeasures )
		{
			metroLeadMeasures = Integer.parseInt(this.prefs.getString("metro_lead_measures", "0"));
		}
		else
		{
			metroLeadMeasures = Integer.parseInt(this.prefs.getString("metro_lead_measures", "1"));
		}
		fillIncomplete = this.prefs.getBoolean("fill_metro_incomplete_beginning", false);
		this.pan = this.prefs.getInt("track_highlight_color", 1);
		this.highlightAtt = this.prefs.getInt("highlight_attenuation", 1);
		// The default here is 0, while the field initializer is 1. The initializer holds only
		// until this method runs.
		this.highlightPan = this.prefs.getInt("highlight_pan_direction", 0);
		highlightOnlyDisplay = this.prefs.getBoolean("highlight_only_display", false);
		simpleVerboseDialog = this.prefs.getBoolean("simple_verbose_dialog", false);
		removeBanner = this.prefs.getBoolean("remove_banner", false);
		preScrollIndex = this.prefs.getInt("prescroll_amount", 0);
		/* Lead measures need the incomplete first measure filled */
		if(metroLeadMeasures > 0 && !fillIncomplete)
		{
			// Only the in-memory value is forced. The stored fill_metro_incomplete_beginning
			// preference is left unchanged.
			fillIncomplete = true;
		}
		
		// This is set to true on every load, whatever the stored preferences say.
		noticeEnabled = true;
		newNotice140Stopped = this.prefs.getBoolean("new140_stop", false);
		newNotice141Stopped = this.prefs.getBoolean("new141_stop", false);
		newNotice210Stopped = this.prefs.getBoolean("new210_stop", false);
		fullTrial1 = this.prefs.getBoolean("full_trial1", false);
		newFontNoticeStopped = this.prefs.getBoolean("newFont_stop", false);
	}

	private void bindViews() {
			/* Bind toolbar buttons and score views */
			playInButton = (ImageButton) findViewById(R.id.play_in_button);
			prevButton = (ImageButton) findViewById(R.id.prevbutton);
			playButton2 = (ImageButton) findViewById(R.id.playbutton);
			toolButton = (ImageButton) findViewById(R.id.toolbutton);
			nextButton = (ImageButton) findViewById(R.id.nextbutton);
			playOutButton = (ImageButton) findViewById(R.id.play_out_button);
			ImageButton orientationToggle = (ImageButton) findViewById(R.id.orientation_button);
	        bpmImage = (ImageView) findViewById(R.id.bpmimage);
	        repeatButton = (ImageButton) findViewById(R.id.repeatbutton);
	        bpmView = (TextView)findViewById(R.id.bpmview);
	        runningBpmView = headerLabel = (TextView)findViewById(R.id.running_bpmview);
	        scaleView = (TextView)findViewById(R.id.scaleview);
	        footerLabel = scaleView;
	        // the controls disableToolbar/enableToolbar grey out while playing (as ResetButtonsRunnable restores them)
	        closeButton = toolButton; iconButtonK = playInButton; iconButtonL = prevButton; iconButtonM = nextButton; iconButtonN = playOutButton;
	        scoreView = (Score)findViewById(R.id.scoreview);
	        horizontalBar = (Horbar)findViewById(R.id.horbar);
	        TextView pageIndicator = (TextView)findViewById(R.id.pageNumber);
	        soloTrackInfo = statusText = (TextView)findViewById(R.id.soloTrackInfo);
	        purchaseInfo = (TextView)findViewById(R.id.purchaseInfo);
	        TextView sourceInfo = (TextView)findViewById(R.id.scoreSource);
	        slidingPanel = (SlidingPanel)findViewById(R.id.playerButtons);
	        pageLine = infoRow = (LinearLayout)findViewById(R.id.pageLine);
	        titleLine = controlRow = (LinearLayout)findViewById(R.id.titleLine);
	        // This can be a negative LayoutParams constant such as WRAP_CONTENT, rather than a
	        // pixel height.
	        titleLineHeight = titleLine.getLayoutParams().height;
	        if(debugLog)
	        {
	        	System.out.println("Saved Title Line Height : " + titleLineHeight);
	        }
	        scoreTitle = hintLabel = (TextView)findViewById(R.id.scoreTitle);
	        // getTextSize returns pixels, whereas setTextSize with a single float argument takes
	        // sp. Restoring this value needs the pixel unit.
	        titleTextSize = scoreTitle.getTextSize();
			if(applyOnClose)
			{
				// Shows the live mode state in the purchase info view
				purchaseInfo.setTextSize(14.0F);
		     	purchaseInfo.setTextColor(Color.parseColor("#702DF8"));
		     	if (Locale.getDefault().getLanguage().equals("ko"))
		     	{
		     		purchaseInfo.setText("라이브 켜짐");
		     	}
		     	else
		     	{
		     		purchaseInfo.setText("Live On");
		     	}
			}
			else
			{
				purchaseInfo.setTextSize(14.0F);
		     	purchaseInfo.setTextColor(Color.parseColor("#9375D1"));
		     	if (Locale.getDefault().getLanguage().equals("ko"))
		     	{
		     		purchaseInfo.setText("라이브 꺼짐");
		     	}
		     	else
		     	{
		     		purchaseInfo.setText("Live Off");
		     	}

			}
	        
			/* Control Initializations */
			pageIndicator.setOnClickListener(new ResetPlaybackListener(this));
            sourceInfo.setOnClickListener(new MidiSourceLinkListener(this));
			bpmImage.setOnClickListener(new PlayTextListener(this));
			bpmView.setOnClickListener(new PlayTextAltListener(this));
			runningBpmView.setOnClickListener(new SubmitPairListener(this));
			scaleView.setOnClickListener(new SubmitPairAltListener(this));
			repeatButton.setOnClickListener(new RepeatToggleListener(this));
			playInButton.setOnClickListener(new StartPlaybackListener(this));
			prevButton.setOnClickListener(new ResumePlaybackListener(this));
			playButton2.setOnClickListener(new MetronomeToggleListener(this));
			nextButton.setOnClickListener(new StopPlaybackListener2(this));
			playOutButton.setOnClickListener(new RewindPlaybackListener(this));
			toolButton.setOnClickListener(new RefreshListener(this));
			orientationToggle.setOnClickListener(new OrientationToggleListener(this));
	}

	private void loadMidiFromIntent() {
		/* Load the score from an opened file, the external list, internal storage or the assets */
		FileInputStream inputStream = null;

		scoreChanged = false;
		Intent launchIntent = getIntent();

		isSeeking = false;
		
		// A URI launch only loads for non-http schemes containing "file". Any other scheme, such
		// as content, leaves midiFile and fileKey as they were.
		if (launchIntent.getScheme() != null) {

			if (!launchIntent.getScheme().contains("http")) {
				if (launchIntent.getScheme().contains("file")) {
					midiFilePath = getIntent().getData().getPath();

					// Spaces and hyphens become underscores, so "My Song-1" gives the key
					// "My_Song_1".
					fileKey = getFileBaseName().replaceAll("[ -]", "_");

					try {
						inputStream = new FileInputStream(new File(midiFilePath));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					try {
						midiFile = new MidiFile(inputStream);
						externalSource = true;
				        MspMain.listExternal = true;
					} catch (IOException e) {
						System.err.println("Error parsing Midi file:");
					}
				}

			}
		} else {
			// Launched from the app: pull the filename
			midiFilePath = getIntent().getStringExtra("com.dranolix.midipracticeplayer.midifile");

			// Names ending in .mid, .xml or .mxl are read by path. Any other name is either an
			// internal-storage MIDI file or a prefixed MusicXML name.
			if (!midiFilePath.matches("(?i:.*\\.mid)") && !midiFilePath.matches("(?i:.*\\.xml)")
					&& !midiFilePath.matches("(?i:.*\\.mxl)")) {
				/* Names without an extension carry a three-letter type prefix */
				String prefix = midiFilePath.substring(0, 3);
				if (!prefix.equalsIgnoreCase("xml") && !prefix.equalsIgnoreCase("mxl")) {
					isXmlScore = false;
					fileKey = midiFilePath.replaceAll("[ -]", "_");
				    // Prefixless names resolve against the app's private files directory.
				    File file = new File(appContext.getFilesDir(), midiFilePath);
					try {
						inputStream = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					try {
						midiFile = new MidiFile(inputStream);
		                externalSource = false;
					} catch (IOException e) {
						System.err.println("Error parsing Midi file:");
					}
				} else {
					xmlPrefixed = true;
					// Rebuilds a normal file name from the prefix. For example, "xmlMy Song"
					// becomes "My Song.xml" and "MXLPiece" becomes "Piece.MXL", because the prefix
					// keeps its original case.
					midiFilePath = midiFilePath.substring(3, midiFilePath.length()) + "." + prefix;
					// This runs after the rewrite, so the key comes from the rebuilt path. The
					// "xml" prefix keeps MusicXML keys apart from MIDI keys with the same base
					// name.
					fileKey = "xml" + getFileBaseName().replaceAll("[ -]", "_");
					if (MspMain.listExternal) {
						if (midiFilePath.matches("(?i:.*\\.mxl)")) {
							isXmlScore = true;
							loadScoreFile();
						} else if (midiFilePath.matches("(?i:.*\\.xml)")) {
							isXmlScore = true;
							loadScoreFile();
						}
					} else {
						getAssets();
						if (midiFilePath.matches("(?i:.*\\.mxl)")) {
							isXmlScore = true;
							loadScoreFile();
						} else if (midiFilePath.matches("(?i:.*\\.xml)")) {
							isXmlScore = true;
							loadScoreFile();
						}
					}
					externalSource = false;
				}
			} else if (MspMain.listExternal) {
                if ( midiFilePath.matches("(?i:.*\\.mxl)"))
                {
                	 fileKey = "xml" + getFileBaseName().replaceAll("[ -]", "_");
                     externalSource = true;
                     isXmlScore = true;
                     loadScoreFile();
                }
                else if (midiFilePath.matches("(?i:.*\\.xml)"))
                {
                	 fileKey = "xml" + getFileBaseName().replaceAll("[ -]", "_");
                     externalSource = true;
                     isXmlScore = true;
                     loadScoreFile();
                }
                else
                {
                	 fileKey = getFileBaseName().replaceAll("[ -]", "_");
                	 isXmlScore = false;
					try {
						inputStream = new FileInputStream(new File(midiFilePath));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
                	 try {
						midiFile = new MidiFile(inputStream);
                    	 externalSource = true;
                    	 
                    	 SharedPreferences.Editor editor = prefs.edit();
	                     // lastPath is stored only when a '/' appears after the first character.
	                     // For example, "/sdcard/a.mid" stores "/sdcard", while "/a.mid" stores
	                     // nothing.
	                     if ( midiFilePath.lastIndexOf("/") > 0 )
	                     {
	                    	 editor.putString("lastPath", midiFilePath.substring(0, midiFilePath.lastIndexOf("/")));
	                     }
	                     editor.putBoolean("list_ext", true);
	                     // commit writes synchronously, so the list_ext flag is on disk before
	                     // loading continues.
	                     editor.commit();

					} catch (IOException e) {
						System.err.println("Error parsing Midi file:");
					}
                }

			} else {
				AssetManager assets = getAssets();
	
				 if ( midiFilePath.matches("(?i:.*\\.mxl)"))
                 {
					 fileKey = "xml" + getFileBaseName().replaceAll("[ -]", "_");
				     externalSource = true;
                     isXmlScore = true;
                     loadScoreFile();
                 }
                 else if (midiFilePath.matches("(?i:.*\\.xml)"))
                 {
                	 fileKey = "xml" + getFileBaseName().replaceAll("[ -]", "_");
                     externalSource = true;
                     isXmlScore = true;
                     loadScoreFile();
                 }
                 else
                 {
                	isXmlScore = false;
                	fileKey = getFileBaseName().replaceAll("[ -]", "_");
                	InputStream assetStream;
                	try {
						assetStream = assets.open(midiFilePath);
					} catch (IOException e) {
						e.printStackTrace();
						assetStream = null;
					}

					try {
						midiFile = new MidiFile(assetStream);
                    	externalSource = true;
					} catch (IOException e) {
						System.err.println("Error parsing Midi file:");
					}
                 }
			}
		}
	}
	
	private void convertEncodings() throws UnsupportedEncodingException {
		/* Detect the text encoding of all events together, falling back to UTF-8 */
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// All event bytes are joined so that the detector sees as much text as possible. A single
		// encoding is then applied to every event.
		for (int k = 0; k < MeasureEvent.instances.size(); k++) {
			MeasureEvent me = (MeasureEvent) MeasureEvent.instances.get(k);
			try {
				buffer.write(me.rawBytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		byte[] bytes = buffer.toByteArray();

		android.icu.text.CharsetMatch encoding = new android.icu.text.CharsetDetector().setText(bytes).detect();

		String notes;

		// When no encoding is found, every event is decoded as UTF-8. There is no per-event
		// fallback.
		if (encoding != null) {
			for (int k = 0; k < MeasureEvent.instances.size(); k++) {
				MeasureEvent me = (MeasureEvent) MeasureEvent.instances.get(k);
				notes = new String(me.rawBytes, encoding.getName());
				me.setText(notes);
			}
		} else {
			for (int k = 0; k < MeasureEvent.instances.size(); k++) {
				MeasureEvent me = (MeasureEvent) MeasureEvent.instances.get(k);
				notes = new String(me.rawBytes, "UTF-8");
				me.setText(notes);
			}
		}

		try {
			buffer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void ensureFirstKeySignature() {
		/* Make sure a key signature starts at the beginning of the score */
		KeySignatureEvent keyNode;
		int keyNodeCount = KeySignatureEvent.keyEvents.size();
		if (keyNodeCount == 0) {
			keyNode = new KeySignatureEvent(0, 0, 0, 1);
		} else {
			// Only for MIDI scores, a key at position 0 is inserted when the first signature
			// starts later. MusicXML scores keep their first signature where it is.
			if (keyNodeCount > 0 && ((KeySignatureEvent)KeySignatureEvent.keyEvents.get(0)).tick > 0 && !(isXmlScore)) {
				keyNode = new KeySignatureEvent(0, 0, 0, 1);
				// signatures and keys are parallel lists, so an insert at index 0 must be made in
				// both to keep indices aligned.
				KeySignatureEvent.keyEvents.add(0, keyNode);
				KeySignatureEvent.keyValues.add(0, Integer.valueOf(keyNode.key));
			}
		}
	}

	private void syncLineNodes() {
		/* Make sure a mark starts at the beginning; marks at the same position take the values of the following one */
		int lineNodeCount = TempoEvent.marks.size();
		if (lineNodeCount == 0) {
			new TempoEvent();
		} else {
			if (lineNodeCount > 0 && ((TempoEvent)TempoEvent.marks.get(0)).tick > 0) {
				TempoEvent.marks.add(0, new TempoEvent());
			}
		}

		TempoEvent lineNodeNext = null;
		// Walking backwards means a run of marks at one position takes the state, mode, value and
		// extent of the last mark in the run. For example, with positions 0, 480, 480, 480, the
		// first two marks at 480 copy the third.
		for (int k = lineNodeCount - 1; k >= 0; k--) {
			TempoEvent lineNode = (TempoEvent)(TempoEvent.marks.get(k));
			if (lineNodeNext != null && lineNodeNext.tick == lineNode.tick) {
				lineNode.setTempo(lineNodeNext.getTempo());
				lineNode.refresh();
				lineNode.mode	= lineNodeNext.mode;
				lineNode.value	= lineNodeNext.value;
				lineNode.extent	= lineNodeNext.extent;
			}
			lineNodeNext	= lineNode;
		}
	}


	final void saveVoiceStates()
	{

		boolean muted = false;
		int counter1 = 0; 
		/* Save each channel's track level and first controller value unless a track is highlighted */
		for(int ii = 0; ii < midiFile.getTracks().size(); ii++)
		{
			Track t = (Track)midiFile.getTracks().get(ii);
			if(t.notes != null 
					&& t.notes.size() > 0
					&& !( t.excluded )
					&& ( t.highlight )) {
								
				muted = true;
				break;
			}
		}
		
		if ( !muted )
		{
			// One slot is used per channel of each track that has notes and is not excluded.
			// trackLevels and controllerValues must therefore hold at least the sum of those
			// channel counts.
			int tIndex = 0;
			for(int ii = 0; ii < midiFile.getTracks().size(); ii++)
			{
				Track t = (Track)midiFile.getTracks().get(ii);
				if(t.notes != null 
						&& t.notes.size() > 0
						&& !( t.excluded )) {

					counter1 ++;
					for(int yy = 0; yy < t.channels.size(); yy++)
					{
						measureStartTicks[tIndex] = averageDuration(t);
						// Every channel slot of a track receives the same level and the track's
						// first controller value. controllerEvents must hold at least one event.
						channelIndexes[tIndex] = ((Controller)(t.controllerEvents.get(0))).data2;
						tIndex ++;
					}
						
				}
			}
		}
	}
	
	final void saveMuteStates()
	{

		boolean muted = false;
		int counter1 = 0; 
		/* Save mute flags per channel unless a track is soloed */
		for(int ii = 0; ii < midiFile.getTracks().size(); ii++)
		{
			Track t = (Track)midiFile.getTracks().get(ii);
			if(t.notes != null 
					&& t.notes.size() > 0
					&& !( t.excluded )
					&& ( t.muted )) {
								
				muted = true;
				break;
			}
		}
		
		if ( !muted )
		{
			int tIndex = 0;
			for(int ii = 0; ii < midiFile.getTracks().size(); ii++)
			{
				Track t = (Track)midiFile.getTracks().get(ii);
				if(t.notes != null 
						&& t.notes.size() > 0
						&& !( t.excluded )) {

					counter1 ++;
					// A track with two channels fills two consecutive slots with the same mute
					// flag. The slot order follows track order, and then channel order.
					for(int yy = 0; yy < t.channels.size(); yy++)
					{
						channelRowChecked[tIndex] = t.muted;
						if(debugLog)
			        	{
							System.out.println("Save Mute tIndex/value : " + tIndex + "/" + t.muted );
			        	}
						tIndex ++;
					}
						
				}
			}
		}
	}
	
	
	final void saveTrackStates()
	{
		/* Save mute flags per track unless a track is soloed */
		boolean muted = false;
		int counter1 = 0; 

		for(int ii = 0; ii < midiFile.getTracks().size(); ii++)
		{
			Track t = (Track)midiFile.getTracks().get(ii);
			if(t.notes != null 
					&& t.notes.size() > 0
					&& !( t.excluded )
					&& ( t.solo )) {
								
				muted = true;
				break;
			}
		}
		
		if ( !muted )
		{
			counter1 = 0; 

			for(int ii = 0; ii < midiFile.getTracks().size(); ii++)
			{
				Track t = (Track)midiFile.getTracks().get(ii);
				if(t.notes != null 
						&& t.notes.size() > 0
						&& !( t.excluded )) {

					counter1 ++;
					// Here there is one slot per qualifying track, not per channel. The third
					// qualifying track writes index 2, so trackMuteStates must hold the number of
					// qualifying tracks.
					channelSelected[counter1 - 1] = t.muted;
						
				}
			}
		}
	}

	// default settings
	protected static int defaultNoteSize = 10;

	protected static ArrayList cachedPages = new ArrayList();

	/**
	 * Multiplier applied to a cursor's duration under a fermata.
	 */
	static int fermataSetting = 2;
	public static int ticksPerQuarter = 480;	
	/**
	 * Multiplies every parsed duration, so while it is 0 every duration comes out 0.
	 */
	public static int durationScale = 0;

	/**
	 * Tie state is static, so an open tie carries over between calls and measures until it is
	 * closed.
	 */
	static boolean tiePending = false;
	static int tiedNoteNumber = 0;
	static int tiedNoteTick = 0;
	static int tiedNoteDuration = 0;
	int octaveShiftDirection = 0;
	
	PianoNote trillNote = null;

	ArrayList barList = null;
	ListView listView = null;

	CheckBox optionCheckBox;
	EditText composerInput;
	EditText labelInput;
	EditText numberInput = null;
	EditText valueInput;
	CheckBox extraCheckBox;
	CheckBox settingCheckBox;
	String pendingText = "";
	boolean fermataActive = false;
	boolean pendingFlag = false;
	boolean draggingFlag = false;
	boolean started = false;

	ItemList beam1 = null;
	ItemList beam2 = null;
	ItemList beam3 = null;
	ItemList beam4 = null;
	ItemList fastForwardButton = null;
	ItemList cursorState = null;
	ItemList cursorBackup = null;
	ItemList graceBeam4 = null;
	TempoEvent currentEvent = null;
	PianoNote previousNote = null;

	/**
	 * Each visible track with a staff adds baseHeight plus lyricHeight per non-empty lyric line. A
	 * visible track with directions adds another baseHeight, even without a staff. Example: a
	 * staff with two lyric lines and directions adds 2*baseHeight + 2*lyricHeight. midiFile must
	 * be set.
	 */
	public static int getTotalHeight() {
		int sum = 0;
		for (int i = 0; i < midiFile.tracks.size(); i++) {
			Track track = (Track) midiFile.tracks.get(i);
			if (track.staff != null && !track.hidden) {
				if (track.lyrics1.size() > 0) {
					sum += StaffRow.rowHeight + StaffRow.extraSpace;
				} else {
					sum += StaffRow.rowHeight;
				}
				if (track.lyrics2.size() > 0) {
					sum += StaffRow.extraSpace;
				}
				if (track.lyrics3.size() > 0) {
					sum += StaffRow.extraSpace;
				}
				if (track.lyrics4.size() > 0) {
					sum += StaffRow.extraSpace;
				}
			}
			if (track.directions.size() > 0 && !track.hidden) {
				sum += StaffRow.rowHeight;
			}
		}		
		return StaffSection.rowHeight + sum;
	}

	// Reads one MusicXML note element and adds its note, tie, slur, beam and lyric events to the current track.
	private void parseNote(int note, Node noteNode) {
		Node chordNode;
		Node restNode;
		Node notationsNode;
		// dirty is reset for every note.
		dirty = false;
		int tickSpan = computeTickSpan();
		// Notes past the end of the measure are skipped. Grace notes during a pending trill and
		// chord notes are kept, since chord notes sit at the previous note's tick.
		if ((cursorTick < measure_start + tickSpan)||
				(backupActive && ((findChildNode(noteNode, "grace")) != null))||
				((findChildNode(noteNode, "chord")) != null)) {
			Element noteElem = (Element) noteNode;
			Node pitchNode;
			boolean swGrace = false;			
			if ((findChildNode(noteNode, "grace")) != null) {
				swGrace = true;
			}
			int midiNote = 0;
			int stepIndex = 0;
			int upperOffset = 0;
			int lowerOffset = 0;
			if ((pitchNode = findChildNode(noteNode, "pitch")) != null) {
				String step = getChildText(pitchNode, "step");
				// The step must be non-empty, and a letter outside A to G counts as C. note is the
				// pitch class (C=0..B=11), and stepIndex is the diatonic index (C=0..B=6).
				switch (step.charAt(0)) {
			    case 'A':
			    	note = 9;
			    	stepIndex = 5;
			    	break;
			    case 'B':
			    	note = 11;
			    	stepIndex = 6;
			    	break;
			    case 'C':
			    	note = 0;
			    	stepIndex = 0;
			    	break;
			    case 'D':
			    	note = 2;
			    	stepIndex = 1;
			    	break;
			    case 'E':
			    	note = 4;
			    	stepIndex = 2;
			    	break;
			    case 'F':
			    	note = 5;
			    	stepIndex = 3;
			    	break;
			    case 'G':
			    	note = 7;
			    	stepIndex = 4;
			    	break;
			    default:
			    	stepIndex = 0;
			    	note = 0;
			    	break;
				}
				int indicator = 0;
				Node alterNode = findChildNode(pitchNode, "alter");
				// alter is truncated to an int, so 0.5 counts as 0. B sharp and C flat wrap the
				// pitch class, and indicator moves the octave to match: B#4 gives (5+1)*12+0 = 72,
				// and C flat 4 gives (5-1)*12+11 = 59.
				if (alterNode != null) {
					int alter = (int) Double.parseDouble(alterNode
						.getFirstChild().getNodeValue());
					if (note == 11 && alter > 0) {
						indicator = 1;
					}
					if (note == 0 && alter < 0) {
						indicator = -1;
					}
					// Only one wrap is applied, so alter is expected within -12..12.
					note = (byte) (note + alter);
					if (note > 11) {
						note = (byte) (note - 12);
					} else if (note < 0) {
						note = (byte) (note + 12);
					}
				}
				// Adding one puts C4 at MIDI 60: (4+1)*12+0.
				int octave = (int) Double
					.parseDouble(getChildText(pitchNode, "octave")) + 1;
				currentMidiNote = (octave + indicator) * 12 + note;
				// The offsets count diatonic steps, 7 per octave. A clef octave change of +1 or -1
				// shifts them by 7 the other way. Example: C4 with no change gives upper 4 and
				// lower 18.
				if (clefOctaveChange == -1) {
					upperOffset = (octave - 5) * 7 + stepIndex + 4 + 7;
					lowerOffset = (octave - 5) * 7 + stepIndex + 18 + 7;
				} else if (clefOctaveChange == 1) {
					upperOffset = (octave - 5) * 7 + stepIndex + 4 - 7;
					lowerOffset = (octave - 5) * 7 + stepIndex + 18 - 7;
				} else {
					upperOffset = (octave - 5) * 7 + stepIndex + 4;
					lowerOffset = (octave - 5) * 7 + stepIndex + 18;
				}
				if (keySignatureNode != null) {
					// The shift changes only the sounding pitch, not the staff offsets above. It
					// applies only after a key signature node has been seen.
					if(chromaticShift!=0) currentMidiNote += chromaticShift;
				}
				// The byte cast keeps the low 8 bits, so currentMidiNote is expected in 0..127.
				midiNote = (byte) currentMidiNote;
			}
			// Accidental codes are sharp 1, flat -1, natural -2, double-sharp -3 and flat-flat -4.
			// Any other value sets no keyOffset.
			int accidentalCode = 0;
			if (findChildNode(noteNode, "accidental") != null) {
				String accidental = getChildText(noteNode, "accidental");
				if (accidental.equals("sharp")) {
					accidentalCode = 1;
				} else if (accidental.equals("flat")) {
					accidentalCode = -1;
				} else if (accidental.equals("natural")) {
					accidentalCode = -2;
				} else if (accidental.equals("double-sharp")) {
					accidentalCode = -3;
				} else if (accidental.equals("flat-flat")) {
					accidentalCode = -4;
				}
			}
			Node staffNode = (findChildNode(noteNode, "staff"));
			int staff = 0;
			if (staffNode != null) {
				staff = (int) Double.parseDouble(staffNode.getFirstChild()
					.getNodeValue());
			}
			boolean doubled;
			// A chord note rewinds cursorTick by eighthCounter, the previous note's duration, so
			// it starts with that note. The advance at the end of the method moves the cursor
			// forward again.
			if ((chordNode = findChildNode(noteNode, "chord")) != null) {
				doubled = true;
				cursorTick -= eighthCounter;
			} else {
				doubled = false;
			}
			// Velocity comes from the dynamics at this tick and staff, or 100 if there are none.
			Dynamics dynamics = ((Track) parts.get(currentPart)).findDynamics(cursorTick,
				staff);
			int velocity = dynamics != null ? dynamics.velocity : 100;
			boolean dotted = false;
			// A chord note follows the previous note's dot. If that note's lengthCode is a
			// multiple of 10, the chord note is dotted even without a dot element. If the chord
			// note has a dot and the previous code is not such a multiple, scaleNoteLength is
			// applied to the previous note first.
			if ((findChildNode(noteNode, "dot")) != null) {
				if (!doubled || lastNote == null || lastNote.lengthCode % 10 == 0) {
					dotted = true;
				} else {
					scaleNoteLength(lastNote);
					dotted = true;
				}
			} else if (doubled && lastNote != null
				&& lastNote.lengthCode % 10 == 0) {
				dotted = true;
			}
			restNode = findChildNode(noteNode, "rest");
			Node voiceNode = findChildNode(noteNode, "voice");
			// The voice defaults to 1.
			int voice = voiceNode != null ? (int) Double.parseDouble(getChildText(noteNode, "voice")) : 1;
			Node durationNode = findChildNode(noteNode, "duration");
			int delta;
			int duration;
			if (durationNode != null) {
				// The cast binds before the multiply, so a fractional duration is truncated before
				// scaling. Example: 2 divisions with durationScale 240 give 480 ticks and a
				// note-off after 432.
				duration = (int) Double.parseDouble(durationNode.getFirstChild().getNodeValue()) * durationScale;
				delta = (int) (duration * 0.9);
			} else {
				delta = 0;
				duration = 0;
			}
			int trackNumber = ((Track) parts.get(currentPart)).channel;
			if (restNode == null) {
				if (lastNote != null) {
					previousNote = lastNote;
				}
				lastNote = new PianoNote(cursorTick, 0, trackNumber,
					midiNote, velocity);
				lastNote.track2 = voice;
				// its length in ticks, which a MIDI note gets from its note-off (computeNoteLength)
				lastNote.leftPosition = duration;
				// keyShift runs from 1 (C) to 7 (B).
				lastNote.keyShift = stepIndex + 1;
				if (swGrace) {
					lastNote.stemDirection = 1;
				}

				Node typeNode = findChildNode(noteNode, "type");
				if (typeNode != null) {
					lastNote.lengthCode = durationTicks(typeNode.getFirstChild().getNodeValue(), dotted);
				}
				lastNote.upperOffset = upperOffset;
				lastNote.lowerOffset = lowerOffset;
				
				if (accidentalCode != 0) {
					lastNote.keyOffset = accidentalCode;
				}
				// getElementsByTagName finds tie elements at any depth under the note. A tie start
				// while another is open first closes the open one at its tick plus 90% of its
				// duration. The starting note sets hasLyric, which suppresses its own note-off
				// further down.
				NodeList nodes = noteElem.getElementsByTagName("tie");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element tieElement = (Element) nodes.item(i);
					String stopstart = tieElement.getAttribute("type");
					if (stopstart.equals("start")) {
						if (tiePending) {
							((Track) parts.get(currentPart)).addEvent(
								new EightStepSettings(tiedNoteTick
									+ (int) (tiedNoteDuration * 0.9),
									0, trackNumber,
									tiedNoteNumber, 0));
							tiePending = false;
						}
						lastNote.hasLyric = true;
						tiePending = true;
						tiedNoteNumber = lastNote.data1;
						tiedNoteTick = lastNote.tick;
						tiedNoteDuration = duration;
					}					
					if (stopstart.equals("stop")) {
						lastNote.isRest = true;
						tiePending = false;
					}
				}
				// A note with no tie closes any tie still open.
				if (nodes.getLength() == 0 && tiePending) {
					((Track) parts.get(currentPart)).addEvent(
						new EightStepSettings(tiedNoteTick
							+ (int) (tiedNoteDuration * 0.9), 0,
							trackNumber, tiedNoteNumber,
							0));
					tiePending = false;
				}
				
				if ((notationsNode = findChildNode(noteNode, "notations")) != null) {
					Element notationsElement = (Element) notationsNode;
					Node ornamentsNode;
					Node turnNode;
					Node staccatoNode;
					Node accentNode;
					Node fermataNode;
					Node articulationsNode;
					if ((ornamentsNode = findChildNode(notationsNode, "ornaments")) != null) {
						if ((turnNode = findChildNode(ornamentsNode, "turn")) != null) {
							Element turnElem = (Element) turnNode;
							if ((turnElem.getAttribute("placement")).equals("above")) {
								lastNote.articulation = 1;
							} else {
								lastNote.articulation = 2;
							}
						}
					}
					NodeList slurnodes = notationsElement.getElementsByTagName("slur");
					for (int i = 0; i < slurnodes.getLength(); i++) {
						Element slurElem = (Element) slurnodes.item(i);
						int slurno = (int) Double.parseDouble((slurElem.getAttribute("number")));
						String position = null;
						if (slurElem.getAttributeNode("placement") != null) {
							position = slurElem.getAttribute("placement");
						}
						String actionstr = slurElem.getAttribute("type");
						// Each slur needs a numeric number attribute, because getAttribute returns
						// an empty string when it is missing and parseDouble rejects that. The
						// type maps start to 1, continue to 2 and stop to 3; anything else gives
						// 0.
						int actionid = 0;
						if (actionstr.equals("start"))
							actionid = 1;
						else if (actionstr.equals("continue"))
							actionid = 2;
						else if (actionstr.equals("stop"))
							actionid = 3;
						Articulation slurobj = new Articulation(slurno, actionid, position);
						lastNote.pendingNotes.add(slurobj);
					}
					if ((articulationsNode = findChildNode(notationsNode, "articulations")) != null) {
						if ((staccatoNode = findChildNode(articulationsNode, "staccato")) != null) {
							if (((Element) staccatoNode).getAttribute("placement").equals("above")) {
								lastNote.beamCount = 1;
							} else {
								lastNote.beamCount = 2;
							}
						}
						if ((accentNode = findChildNode(articulationsNode, "accent")) != null) {
							if (((Element) accentNode).getAttribute("placement").equals("above")) {
								lastNote.octaveShift = 1;
							} else {
								lastNote.octaveShift = 2;
							}
						}
					}
					if ((fermataNode = findChildNode(notationsNode, "fermata")) != null) {
						if (((Element) fermataNode).getAttribute("type").equals("upright")) {
							lastNote.pitchBend = 1;
						} else {
							lastNote.pitchBend = 2;
						}
					}
					Node technicalNode;
					Node fingeringNode;
					if ((technicalNode = findChildNode(notationsNode, "technical")) != null) {
						if ((fingeringNode = findChildNode(technicalNode, "fingering")) != null) {
							String fingering = getChildText(technicalNode, "fingering");
							if (fingering != null && !fingering.equals("")) {
								// The fingering is packed into velocity as finger*3+1 when above
								// and finger*3+2 otherwise. Example: finger 3 above gives 10.
								int fingering2 = (int) Double.parseDouble(fingering);
								if (((Element) fingeringNode).getAttribute("placement").equals("above")) {
									lastNote.velocity = fingering2 * 3 + 1;
								} else {
									lastNote.velocity = fingering2 * 3 + 2;
								}
							}
						}
					}
				}
				// Grace notes wait in GraceNotes.notes and are placed here when the next non-grace
				// note arrives. Each gets 15% of this note's duration when there are one or two,
				// and 10% for three or more. Anything above getNoteTicks(5, divisions) is cut to
				// half of that minus one. Example: one grace before a 480-tick note gets 72 ticks,
				// so the grace keeps its tick and this note starts 72 ticks later.
				if (!swGrace) {
					if (GraceNotes.notes.size() > 0) {
						backupTotal = 0;
						int noteCount = GraceNotes.notes.size();
						int graceTicks = 0;
						
						if (noteCount == 1) {
							PianoNote note4 = (PianoNote) GraceNotes.notes.get(0);
							graceTicks = (int) (duration * 0.15);
							int subdiv = 0, anchorNote = 1;
							if (backupActive) {
								subdiv = mapSubdivision(trillNote.lengthCode);
								double segmentSize = 1.0 / (subdiv * 2 + 2);
								// While a trill is pending, the trill note's length minus its own
								// earlier shift is split into subdiv*2+2 parts for one grace,
								// subdiv*2+3 for two or more, and subdiv*2+1 with no grace.
								// Example: 480 ticks, shift 0, subdiv 2 and one grace give 480/6 =
								// 80.
								graceTicks = (int) ((backupTicks - trillNote.accidental) * segmentSize);
								anchorNote = trillNote.data1 + computeNoteOffset(trillNote);
								note4.tick -= graceTicks * 1;
								note4.columnX = note4.tick;
							}
							int beatLength = getNoteTicks(5, divisions);
							if (graceTicks > beatLength)
								graceTicks = beatLength / 2 - 1;
							note4.stemDirection = graceTicks;
							note4.stemLength = 1;
							backupTotal += graceTicks;
							((Track) parts.get(currentPart)).notes.add(note4);

							int offDelta;
							if (backupActive) {
								offDelta = graceTicks;								
							} else {
								offDelta = (int) (graceTicks * 0.9);
							}
							((Track) parts.get(currentPart)).addEvent(note4);
							((Track) parts.get(currentPart)).addEvent(new EightStepSettings(note4.tick + offDelta, 0,
									trackNumber, note4.data1, 0));
							
							if (backupActive) {
								((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
									 trillNote.tick + graceTicks,
									0, trackNumber, trillNote.data1, 0));
								addRepeatBlocks(graceTicks, trackNumber,
										anchorNote, subdiv);
							}
							
							if (!backupActive) {
								lastNote.tick += backupTotal;
								lastNote.columnX = lastNote.tick;
								// accidental records how far this note was pushed. If the note
								// later carries a trill, that amount is subtracted from its length
								// before the trill is split.
								lastNote.accidental = backupTotal;
							}
							GraceNotes.clear();
							
						} else if (noteCount == 2) {
							graceTicks = (int) (duration * 0.15);
							int anchorNote = 1;
							int subdiv = 0;
							for (int i = 0; i < noteCount; i++) {
								PianoNote note4 = (PianoNote) GraceNotes.notes.get(i);
								if (backupActive) {
									subdiv = mapSubdivision(trillNote.lengthCode);
									double segmentSize = 1.0 / (subdiv * 2 + 3);
									graceTicks = (int) ((backupTicks - trillNote.accidental) * segmentSize);
									anchorNote = trillNote.data1
											+ computeNoteOffset(trillNote);
								}
								int beatLength = getNoteTicks(5, divisions);
								if (graceTicks > beatLength)
									graceTicks = beatLength / 2 - 1;
								int len_b = graceTicks;
								note4.stemDirection = len_b;
								note4.stemLength = noteCount - i;
								backupTotal += len_b;
								if (backupActive) {
									// In trill mode the graces are moved back before their parse
									// tick. With two graces of g ticks, the first starts 2g
									// earlier and the second g earlier, so they end where this
									// note begins.
									note4.tick -= len_b * (noteCount - i);
									note4.columnX = note4.tick;
								} else {
									// Without a trill the graces follow one another from the parse
									// tick. Two graces of 72 ticks sit at t and t+72, and the main
									// note moves to t+144.
									note4.tick += len_b * i;
									note4.columnX = note4.tick;
								}
								((Track) parts.get(currentPart)).notes.add(note4);
								
								int offDelta;
								if (backupActive) {
									offDelta = graceTicks;									
								} else {
									offDelta = (int) (graceTicks * 0.9);
								}
								((Track) parts.get(currentPart)).addEvent(note4);
								((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
										note4.tick + offDelta, 0,
										trackNumber,
										note4.data1, 0));
							}
							if (backupActive) {
								((Track) parts.get(currentPart)).addEvent(
										new EightStepSettings(trillNote.tick + graceTicks,
												0, trackNumber,
												trillNote.data1, 0));
								addRepeatBlocks(graceTicks,
										trackNumber,
										anchorNote, subdiv);
							}
							if (!backupActive) {
								lastNote.tick += backupTotal;
								lastNote.columnX = lastNote.tick;
								lastNote.accidental = backupTotal;
							}						
							GraceNotes.clear();
						}
						else {
							graceTicks = (int) (duration * 0.1);
							int anchorNote = 1;
							int subdiv = 0;

							for (int i = 0; i < noteCount; i++) {
								PianoNote note4 = (PianoNote) GraceNotes.notes.get(i);
								if (backupActive) {
									subdiv = mapSubdivision(trillNote.lengthCode);
									
									double segmentSize = 1.0 / (subdiv * 2 + 3);
									graceTicks = (int) ((backupTicks - trillNote.accidental) * segmentSize);
									anchorNote = trillNote.data1 + computeNoteOffset(trillNote);									
								}
								int beatLength = getNoteTicks(5, divisions);
								if (graceTicks > beatLength)
									graceTicks = beatLength / 2 - 1;
								int len_b = graceTicks;
								note4.stemDirection = len_b;
								note4.stemLength = noteCount - i;
								backupTotal += len_b;
								if (backupActive) {
									note4.tick -= len_b * (noteCount - i);
									note4.columnX = note4.tick;
								} else {
									note4.tick += len_b * i;
									note4.columnX = note4.tick;
								}
								((Track) parts.get(currentPart)).notes.add(note4);
								
								int offDelta;
								if (backupActive) {
									offDelta = graceTicks;									
								} else {
									offDelta = (int) (graceTicks * 0.9);
								}
								((Track) parts.get(currentPart)).addEvent(note4);
								((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
										note4.tick + offDelta, 0,
										trackNumber,
										note4.data1, 0));
							}
							if (backupActive) {
								((Track) parts.get(currentPart)).addEvent(
										new EightStepSettings(trillNote.tick + graceTicks,
												0, trackNumber,
												trillNote.data1, 0));
								addRepeatBlocks(graceTicks,
										trackNumber,
										anchorNote, subdiv);
							}
							if (!backupActive) {
								lastNote.tick += backupTotal;
								lastNote.columnX = lastNote.tick;
								lastNote.accidental = backupTotal;
							}
							GraceNotes.clear();
						}
						if (!backupActive) {
							insertMarker(cursorTick, noteCount,	backupTotal);
						}
						if (backupActive) {
							// In trill mode the marker goes back by the grace total, to where the
							// graces now start.
							insertMarker(cursorTick - backupTotal, noteCount, backupTotal);
							// Trill state is consumed by the first non-grace note that follows, so
							// a trill reaches over one note only.
							backupActive = false;
							trillNote = null;
							backupTicks = 0;
						}
					} else {						
						// With no grace notes, a positive grace shift recorded at this tick (by
						// another voice) delays the note and
						// is recorded in accidental, the same way a grace shift is.
						int offset = valueForKey(cursorTick);
						if(offset>0) {
							lastNote.tick += offset;
							lastNote.columnX = lastNote.tick;
							lastNote.accidental = offset;
						}
						else backupTotal = 0;

						if (backupActive) {
							int subdiv = mapSubdivision(trillNote.lengthCode);
							double segmentSize = 1.0 / (subdiv * 2 + 1);
							int step = (int) ((backupTicks - trillNote.accidental) * segmentSize);
							int anchorNote = trillNote.data1
									+ computeNoteOffset(trillNote);
							int trackId = ((Track) parts.get(currentPart)).channel;
							
							((Track) parts.get(currentPart)).addEvent(
									new EightStepSettings(trillNote.tick + step, 0,
											trackId, trillNote.data1, 0));
							addRepeatBlocks(step, trackId, anchorNote, subdiv);
							backupActive = false;
							trillNote = null;
							backupTicks = 0;
						}
					}
					
					((Track) parts.get(currentPart)).notes.add(lastNote);

					// A slur start or continue keeps the note-off at the full duration instead of
					// 90%.
					if(lastNote.pendingNotes.size()>0) {
						for(int i=0; i<lastNote.pendingNotes.size(); i++) {
							Articulation noteItem = (Articulation)lastNote.pendingNotes.get(i);
							if (noteItem.kind == 1 || noteItem.kind == 2) {
								delta = duration;
								break;
							}
						}
					}
					// beamCount is set by a staccato. Example for 480 ticks: plain 432, slurred
					// 480, staccato 240, slurred staccato 336.
					if (lastNote.beamCount > 0) {
						if (delta == duration)
							delta = (int)(duration * 0.7);
						else delta = (int)(duration * 0.5);
					}
					
					// A trill-mark sets dynamic to 1, which holds back this note's note-off. The
					// next non-grace note emits it together with the trill's repeats.
					notationsNode = findChildNode(noteNode, "notations");
					if (notationsNode != null) {
						Element notationsElem = (Element) notationsNode;
						Node ornamentsNode = findChildNode(notationsNode, "ornaments");
						if (ornamentsNode != null && findChildNode(ornamentsNode, "trill-mark") != null) {
							lastNote.dynamic = 1;
							backupActive = true;
							trillNote = lastNote;
							backupTicks = duration;								
						}
					}
					
					// The first fermata note after the last cursor adds a cursor to part 0 at its
					// tick, with the current cursor's duration times fermataSetting. The next note
					// without a fermata adds one that restores the saved duration. cachedPages and
					// cachedStaffs keep each new cursor alongside the one it replaced.
					if (lastNote.pitchBend > 0) {
						if (!fermataActive) {
							if (TempoEvent.cursors.size()>0) {
								if(lastNote.tick>((TempoEvent) TempoEvent.cursors.get(TempoEvent.cursors.size()-1)).tick) {
									fermataActive = true;
									
									currentEvent = TempoEvent.findAt(lastNote.tick);
									TempoEvent newEvent = new TempoEvent(lastNote.tick, 0, 
												(int) (currentEvent.duration() * 1.0 * fermataSetting));
									((Track) parts.get(0)).addCursor(newEvent);
									cachedPages.add(newEvent);
									cachedStaffs.add(currentEvent);
								}
							}
							else {
								fermataActive = true;
								// With no cursors yet, a default Cursor supplies the duration to
								// scale.
								currentEvent = new TempoEvent();
								TempoEvent newEvent = new TempoEvent(lastNote.tick, 0, 
											(int) (currentEvent.duration() * 1.0 * fermataSetting));
								((Track) parts.get(0)).addCursor(newEvent);
								cachedPages.add(newEvent);
								cachedStaffs.add(currentEvent);
							}
						}
					} else {
						if (fermataActive) {
							((Track) parts.get(0)).addCursor(new TempoEvent(lastNote.tick,
									0, currentEvent.duration()));
							fermataActive = false;
						}
					}

					// A tie-stop note is marked isRest and sends no new note-on, so the tied sound
					// carries on; the note-off below still ends it. While a shift is active, a
					// direction other than 1 or 2 adds no note at all.
					if (!lastNote.isRest) {
						if (octaveShiftActive) {
							if (octaveShiftDirection == 1) {
								int midiNoteShifted = midiNote + 12;
								if (midiNoteShifted > 127)
									midiNoteShifted = 127;
								((Track) parts.get(currentPart)).addEvent(new PianoNote(
										lastNote.tick, 0,
										trackNumber, midiNoteShifted,
										lastNote.data2));
							} else if (octaveShiftDirection == 2) {
								int midiNoteShifted = midiNote - 12;
								if (midiNoteShifted < 0)
									midiNoteShifted = 0;
								((Track) parts.get(currentPart)).addEvent(new PianoNote(
										lastNote.tick, 0,
										trackNumber, midiNoteShifted,
										lastNote.data2));
							}
						} else
							((Track) parts.get(currentPart)).addEvent(lastNote);
					}

					// The condition reduces to "no tie start and no trill", because those notes
					// get their note-off elsewhere. Both branches emit the note-off at
					// lastNote.tick + delta, moved by an octave and clamped to 0..127 while a
					// shift is active.
					if ((!lastNote.hasLyric && !lastNote.isRest
							|| lastNote.isRest && !lastNote.hasLyric)
							&& lastNote.dynamic == 0) {
						if (lastNote.articulation == 0) {
							if (octaveShiftActive) {
								if (octaveShiftDirection == 1) {
									midiNote += 12;
									if (midiNote > 127)
										midiNote = 127;
									((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
											lastNote.tick + delta, 0,
											trackNumber, midiNote,
											0));
								} else if (octaveShiftDirection == 2) {
									midiNote -= 12;
									if (midiNote < 0)
										midiNote = 0;
									((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
											lastNote.tick + delta, 0,
											trackNumber, midiNote,
											0));
								}
							} else {
								((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
										lastNote.tick + delta, 0,
										trackNumber, 
										midiNote, 0));
							}

						} else {
							if (octaveShiftActive) {
								if (octaveShiftDirection == 1) {
									midiNote += 12;
									if (midiNote > 127)
										midiNote = 127;
									((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
											lastNote.tick + delta, 0,
											trackNumber, midiNote,
											0));
								} else if (octaveShiftDirection == 2) {
									midiNote -= 12;
									if (midiNote < 0)
										midiNote = 0;
									((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
											lastNote.tick + delta, 0,
											trackNumber, midiNote,
											0));
								}
							} else {
								((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
										lastNote.tick + delta, 0,
										trackNumber, midiNote,
										0));
							}
						}
					}
					int articulation = lastNote.articulation;
				}
				
				// This also runs for grace notes, which skip the block above. A wavy-line only
				// sets draggingFlag.
				notationsNode = findChildNode(noteNode, "notations");
				if (notationsNode != null) {
					Element notationsElem = (Element) notationsNode;
					Node ornamentsNode = findChildNode(notationsNode, "ornaments");
					if (ornamentsNode != null) {
						if (findChildNode(ornamentsNode, "trill-mark") != null) {
							lastNote.dynamic = 1;
							backupActive = true;
							trillNote = lastNote;
							backupTicks = duration;								
						}
						//Waveline
						if (findChildNode(ornamentsNode, "wavy-line") != null) {
							draggingFlag = true;
						}
					}
				}					
				
				endingOpen = true;
			} else {
				// In a rest, lastNote still points at the previous note until it is replaced
				// below. Tie marks here therefore update that note, and a tie needs a note before
				// it.
				NodeList nodes = noteElem.getElementsByTagName("tie");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element tieElement = (Element) nodes.item(i);
					String stopstart = tieElement.getAttribute("type");
					if (stopstart.equals("start")) {
						if (tiePending) {
							((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
									tiedNoteTick + (int) (tiedNoteDuration * 0.9), 0,
									trackNumber, tiedNoteNumber, 0));
							tiePending = false;
						}
						lastNote.hasLyric = true;
						tiePending = true;
						tiedNoteNumber = lastNote.data1;
						tiedNoteTick = lastNote.tick;
						tiedNoteDuration = duration;
					}										
					if (stopstart.equals("stop")) {
						lastNote.isRest = true;
						tiePending = false;
					}
				}
				if (nodes.getLength() == 0 && tiePending) {
					((Track) parts.get(currentPart)).addEvent(new EightStepSettings(
							tiedNoteTick + (int) (tiedNoteDuration * 0.9), 0, 
							trackNumber, tiedNoteNumber, 0));
					tiePending = false;
				}

				// A rest becomes a note with midiNote 1 and velocity 100 in the note list. It is
				// never passed to addNote or addEvent, so it makes no sound.
				lastNote = new PianoNote(cursorTick, 0,
						 trackNumber, 
						 1, 100);
				
				lastNote.track2 = voice;
				
				lastNote.dotted = true;
								
				Node typeNode = findChildNode(noteNode, "type");
				if (typeNode != null) {
					lastNote.lengthCode = durationTicks(typeNode.getFirstChild().getNodeValue(), dotted);
				} else {
					// Without a type, the scaled duration picks the code. With ticksPerQuarter
					// 480, 1920 gives 1 and 240 gives 4; any other value leaves lengthCode
					// unchanged.
					if (duration == ticksPerQuarter * 4)
						lastNote.lengthCode = 1;
					else if (duration == ticksPerQuarter * 2)
						lastNote.lengthCode = 2;
					else if (duration == ticksPerQuarter)
						lastNote.lengthCode = 3;
					else if (duration == ticksPerQuarter / 2)
						lastNote.lengthCode = 4;
					else if (duration == ticksPerQuarter / 4)
						lastNote.lengthCode = 5;
					else if (duration == ticksPerQuarter / 8)
						lastNote.lengthCode = 6;
					else if (duration == ticksPerQuarter / 16)
						lastNote.lengthCode = 7;
				}
				
				// dirty is set only here, when chordMode is 2 and the rest runs past the measure
				// end.
				if (chordMode == 2) {
					if (cursorTick + duration > measure_start	+ computeTickSpan()) {
						dirty = true;
					}
				}

				// A rest that fills the whole span gets -1, overriding the code set above.
				if (duration == computeTickSpan()) {
					lastNote.lengthCode = -1;
				}
				
				((Track) parts.get(currentPart)).notes.add(lastNote);
				
				endingOpen = true;
				if (fermataActive) {
					((Track) parts.get(0)).addCursor(new TempoEvent(lastNote.tick, 0,
								currentEvent.duration()));
					fermataActive = false;
				}
			}

			// A lyric without a number counts as verse 1. Verses 1 to 4 go to lyrics1..lyrics4,
			// and only verse 1 is also passed to addLyric; other numbers are ignored. Each lyric
			// needs a text child.
			NodeList lyricNodes = noteElem.getElementsByTagName("lyric");
			for (int i = 0; i < lyricNodes.getLength(); i++) {
				Node lyricNode2 = lyricNodes.item(i);
				if (lyricNode2 != null) {
					Element lyricElem2 = (Element) lyricNode2;
					String number = lyricElem2.getAttribute("number");
					if (number.equals("")) {
						String text = getChildText(lyricNode2, "text");
						String syllabic = getChildText(lyricNode2, "syllabic");
						// Java requires every runtime to support UTF-8, so this catch is not
						// reached in practice.
						try {
							MeasureEvent newEvent = new MeasureEvent(lastNote.tick, 0, text.getBytes("UTF-8"));
							((Track) parts.get(currentPart)).lyrics1.add(newEvent);
							((Track) parts.get(currentPart)).addLyric(newEvent);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}		
					} else if (isNumeric(number)) {
						switch ((int) Double.parseDouble(number)) {
						case 1:
							String text = getChildText(lyricNode2, "text");
							String syllabic = getChildText(lyricNode2,	"syllabic");
							try {
								MeasureEvent newEvent = new MeasureEvent(lastNote.tick, 0, text.getBytes("UTF-8"));
								((Track) parts.get(currentPart)).lyrics1.add(newEvent);
								((Track) parts.get(currentPart)).addLyric(newEvent);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}		
							break;

						case 2:
							text = getChildText(lyricNode2, "text");
							syllabic = getChildText(lyricNode2, "syllabic");
							try {
								MeasureEvent newEvent = new MeasureEvent(lastNote.tick, 0, text.getBytes("UTF-8"));
								((Track) parts.get(currentPart)).lyrics2.add(newEvent);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}		
							break;

						case 3:
							text = getChildText(lyricNode2, "text");
							syllabic = getChildText(lyricNode2, "syllabic");
							try {
								MeasureEvent newEvent = new MeasureEvent(lastNote.tick, 0, text.getBytes("UTF-8"));
								((Track) parts.get(currentPart)).lyrics3.add(newEvent);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}		
							break;

						case 4:
							text = getChildText(lyricNode2, "text");
							syllabic = getChildText(lyricNode2, "syllabic");
							try {
								MeasureEvent newEvent = new MeasureEvent(lastNote.tick, 0, text.getBytes("UTF-8"));
								((Track) parts.get(currentPart)).lyrics4.add(newEvent);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			}			

			
			// clickCount keeps this note's start tick and eighthCounter its duration, so the next
			// chord note can rewind. Grace notes carry no duration in MusicXML and leave
			// cursorTick where it was.
			clickCount = cursorTick;
			cursorTick += duration;
			eighthCounter = duration;
			
			if (lastNote != null) {
				Node stemNode;
				// Stem down gives 1, up 0, none 2, and any other value 0.
				if ((stemNode = findChildNode(noteNode, "stem")) != null) {
					if (stemNode.getFirstChild().getNodeValue().equals("down")) {
						lastNote.channel4 = 1;
					} else if (stemNode.getFirstChild().getNodeValue().equals("up")) {
						lastNote.channel4 = 0;
					} else if (stemNode.getFirstChild().getNodeValue().equals("none")) {
						lastNote.channel4 = 2;
					} else {
						lastNote.channel4 = 0;
					}
				}
				if (staff > 0) {
					// sustainFlag holds the staff number.
					lastNote.sustainFlag = (int) Double.parseDouble(staffNode.getFirstChild()
						.getNodeValue());
				}
				// Beams are tracked per level 1..5 in separate lists: one set for notes with
				// stemDirection 0, another for grace notes. Grace beams use fastForwardButton,
				// cursorState, cursorBackup and graceBeam4 for levels 1..4 and have no level 5.
				NodeList beamNodes = noteElem.getElementsByTagName("beam");
				for (int i = 0; i < beamNodes.getLength(); i++) {
					Element beamElem = (Element) beamNodes.item(i);
					int beamno = (int) Double.parseDouble(beamElem
						.getAttribute("number"));
					String action = beamElem.getFirstChild().getNodeValue();
					if (action.equals("begin")) {
						lastNote.tied = true;
						switch (beamno) {
						case 1:
							if (lastNote.stemDirection == 0) {
								beam1 = new ItemList(beamno);
								beam1.items.add(lastNote);
								lastNote.linkedNotes.add(beam1);
							} else {
								fastForwardButton = new ItemList(beamno);
								fastForwardButton.items.add(lastNote);
								lastNote.linkedNotes.add(fastForwardButton);
							}
							break;
						case 2:
							if (lastNote.stemDirection == 0) {
								beam2 = new ItemList(beamno);
								beam2.items.add(lastNote);
								lastNote.linkedNotes.add(beam2);
							} else {
								cursorState = new ItemList(beamno);
								cursorState.items.add(lastNote);
								lastNote.linkedNotes.add(cursorState);
							}
							break;
						case 3:
							if (lastNote.stemDirection == 0) {
								beam3 = new ItemList(beamno);
								beam3.items.add(lastNote);
								lastNote.linkedNotes.add(beam3);
							} else {
								cursorBackup = new ItemList(beamno);
								cursorBackup.items.add(lastNote);
								lastNote.linkedNotes.add(cursorBackup);
							}
							break;
						case 4:
							if (lastNote.stemDirection == 0) {
								beam4 = new ItemList(beamno);
								beam4.items.add(lastNote);
								lastNote.linkedNotes.add(beam4);
							} else {
								graceBeam4 = new ItemList(beamno);
								graceBeam4.items.add(lastNote);
								lastNote.linkedNotes.add(graceBeam4);
							}
							break;
						case 5:
							if (lastNote.stemDirection == 0) {
								beam5 = new ItemList(beamno);
								beam5.items.add(lastNote);
								lastNote.linkedNotes.add(beam5);
							}
							break;
						}
					} else if (action.equals("continue")) {
						lastNote.tied = true;

						if (lastNote.stemDirection == 0) {
							// A continue normally extends the open beam, skipping a note at the
							// same tick as its last entry so a chord counts once. When beamState
							// is neither 0 nor 1 and the note sits at measure_start, a new list is
							// started instead.
							if (beamState == 0 || beamState == 1	|| measure_start != lastNote.tick) {
								switch (beamno) {
								case 1:
									if (beam1 != null
										&& lastNote.stemDirection == 0) {
										PianoNote prevNote = (PianoNote) beam1.items
											.get(beam1.items.size() - 1);
										if (lastNote.tick != prevNote.tick) {
											beam1.items.add(lastNote);
										}
									}
									break;
								case 2:
									if (beam2 != null
										&& lastNote.stemDirection == 0) {
										PianoNote prevNote = (PianoNote) beam2.items
											.get(beam2.items.size() - 1);
										if (lastNote.tick != prevNote.tick) {
											beam2.items.add(lastNote);
										}
									}
									break;
								case 3:
									if (beam3 != null
										&& lastNote.stemDirection == 0) {
										PianoNote prevNote = (PianoNote) beam3.items
											.get(beam3.items.size() - 1);
										if (lastNote.tick != prevNote.tick) {
											beam3.items.add(lastNote);
										}
									}
									break;
								case 4:
									if (beam4 != null
										&& lastNote.stemDirection == 0) {
										PianoNote prevNote = (PianoNote) beam4.items
											.get(beam4.items.size() - 1);
										if (lastNote.tick != prevNote.tick) {
											beam4.items.add(lastNote);
										}
									}
									break;
								case 5:
									if (beam5 != null
										&& lastNote.stemDirection == 0) {
										PianoNote prevNote = (PianoNote) beam5.items
											.get(beam5.items.size() - 1);
										if (lastNote.tick != prevNote.tick) {
											beam5.items.add(lastNote);
										}
									}
									break;
								}
							} else {
								switch (beamno) {
								case 1:
									if (lastNote.stemDirection == 0) {
										beam1 = new ItemList(beamno);
										beam1.items.add(lastNote);
										lastNote.linkedNotes.add(beam1);
									}
									break;
								case 2:
									if (lastNote.stemDirection == 0) {
										beam2 = new ItemList(beamno);
										beam2.items.add(lastNote);
										lastNote.linkedNotes.add(beam2);
									}
									break;
								case 3:
									if (lastNote.stemDirection == 0) {
										beam3 = new ItemList(beamno);
										beam3.items.add(lastNote);
										lastNote.linkedNotes.add(beam3);
									}
									break;
								case 4:
									if (lastNote.stemDirection == 0) {
										beam4 = new ItemList(beamno);
										beam4.items.add(lastNote);
										lastNote.linkedNotes.add(beam4);
									}
									break;
								case 5:
									if (lastNote.stemDirection == 0) {
										beam5 = new ItemList(beamno);
										beam5.items.add(lastNote);
										lastNote.linkedNotes.add(beam5);
									}
									break;
								}
							}
						} else {
							switch (beamno) {
							case 1:
								if (fastForwardButton != null
									&& lastNote.stemDirection > 0) {
									fastForwardButton.items.add(lastNote);
								}
								break;
							case 2:
								if (cursorState != null
									&& lastNote.stemDirection > 0) {
									cursorState.items.add(lastNote);
								}
								break;
							case 3:
								if (cursorBackup != null
									&& lastNote.stemDirection > 0) {
									cursorBackup.items.add(lastNote);
								}
								break;
							case 4:
								if (graceBeam4 != null
									&& lastNote.stemDirection > 0) {
									graceBeam4.items.add(lastNote);
								}
								break;
							}
						}
					} else if (action.equals("end")) {
						// An end appends without the same-tick check.
						lastNote.tied = true;

						switch (beamno) {
						case 1:
							if (lastNote.stemDirection == 0) {
								if (beam1 != null
									&& lastNote.stemDirection == 0) {
									beam1.items.add(lastNote);
								}
							} else {
								if (fastForwardButton != null
									&& lastNote.stemDirection > 0) {
									fastForwardButton.items.add(lastNote);
								}
							}
							break;
						case 2:
							if (lastNote.stemDirection == 0) {
								if (beam2 != null
									&& lastNote.stemDirection == 0) {
									beam2.items.add(lastNote);
								}
							} else {
								if (cursorState != null
									&& lastNote.stemDirection > 0) {
									cursorState.items.add(lastNote);
								}
							}
							break;
						case 3:
							if (lastNote.stemDirection == 0) {
								if (beam3 != null
									&& lastNote.stemDirection == 0) {
									beam3.items.add(lastNote);
								}
							} else {
								if (cursorBackup != null
									&& lastNote.stemDirection > 0) {
									cursorBackup.items.add(lastNote);
								}
							}
							break;
						case 4:
							if (lastNote.stemDirection == 0) {
								if (beam4 != null
									&& lastNote.stemDirection == 0) {
									beam4.items.add(lastNote);
								}
							} else {
								if (graceBeam4 != null
									&& lastNote.stemDirection > 0) {
									graceBeam4.items.add(lastNote);
								}
							}
							break;
						case 5:
							if (lastNote.stemDirection == 0) {
								if (beam5 != null
									&& lastNote.stemDirection == 0) {
									beam5.items.add(lastNote);
								}
							}
							break;
						}
					} else if (action.equals("backward hook")) {
						// A backward hook sets isLast and a forward hook sets isFirst; neither
						// joins a beam list.
						lastNote.tied = true;
						lastNote.isLast = true;
					} else if (action.equals("forward hook")) {
						lastNote.tied = true;
						lastNote.isFirst = true;
					}
				}
		
				notationsNode = findChildNode(noteNode, "notations");
				if (notationsNode != null) {
					if ((findChildNode(notationsNode, "arpeggiate")) != null) {
						lastNote.inChord = true;
					}
					Node tiedNode = findChildNode(notationsNode, "tied");
					if (tiedNode != null) {
						String tied = ((Element) tiedNode).getAttribute("type");
						if (tied.compareToIgnoreCase("start") == 0 || tied.compareToIgnoreCase("end") != 0) {
						}
					}
				}
				
				// Grace notes are held here until the next non-grace note places them.
				if (swGrace) {
					GraceNotes.notes.add(lastNote);
				}
			}
			NodeList nodes = noteElem.getElementsByTagName("direction");
			for (int i = 0; i < nodes.getLength(); i++) {
				nodes.item(i);
			}
		}
	}

	int savedFermata;
	EditText editPPP;
	EditText editFirst;
	EditText editMP;
	EditText editF;
	EditText editFFF;
	EditText editFFFF;
	EditText channelEdit;
	CheckBox checkX1;
	CheckBox checkX;
	CheckBox checkX3;
	protected static String volumeLevels = "025,035,045,055,065,075,090,100,100,100";
	protected static int playState;
	String barLabel;

	Dialog dialogF = null;

	protected static MidiWriter metronomeSequencer;
	protected static boolean isAutoScroll = true;
	Dialog currentDialog;

	CheckBox checkDynaAll;

	EditText editK = null;
	RadioButton playInOutPos1;
	RadioButton playInOutPos2;

	boolean editMode = false;
	int editIndex = 0;
	int editValue = 0;
	boolean editPending = false;
	SelectionInfo selectionInfo = null;

	// length settings used by rangeTicks()
	int beatCount = 0;
	int measureMultiplier = 0;
	int noteDivision = 0;

	// file browser state
	String parentPath = null;
	String previousBrowsePath = "/";
	CheckBox fileOptionCheck;
	List filePaths = null;
	String lastPath = "/";
	private TextView parentDirText;
	private TextView pathText;

	boolean useSimpleLayout = false;
	int initialNoteIndex = 0;

	protected EditText firstInputEdit;
	protected EditText secondInputEdit;
	protected RadioButton firstOptionRadio;
	protected RadioButton secondOptionRadio;

	protected boolean beatsEnabled;
	protected boolean countInEnabled;
	protected boolean previewEnabled;

	private View.OnClickListener playCancelListener;
	private View.OnClickListener dori1CancelListener;
	private View.OnClickListener dori2CancelListener;
	private View.OnClickListener dori1InListener;
	private View.OnClickListener dori1OutListener;
	private View.OnClickListener dori2InListener;
	private View.OnClickListener dori2OutListener;
	private View.OnClickListener playInListener;
	private View.OnClickListener playOutListener;

	/**
	 * Each entry has the form "key:value;extra". This returns the sum of the value fields for keys
	 * in start..end, both ends included. For example, "480:2;7" adds 2 for start 0, end 960. An
	 * entry without ':' or ';', or with non-numeric fields, throws.
	 */
	protected static int sumDurationsInRange(int start, int end) {

		int beatCnt = 0;
		int i = 0;
		for (; i < lookupEntries.size(); i++) {
			String line = (String) lookupEntries.get(i);
			int dividePosA = line.indexOf(":");
			int dividePosB = line.indexOf(";");
			int tickKey = Integer.parseInt(line.substring(0, dividePosA));

			if (tickKey >= start) {
				if (tickKey <= end) {
					beatCnt += Integer.parseInt(line.substring(dividePosA + 1,
							dividePosB));
				}
			}
		}
		return beatCnt;
	}

	// value stored after ';' in the entry whose key equals the given one
	protected static int valueForKey(int key) {

		int value = 0;
		for (int i = 0; i < lookupEntries.size(); i++) {
			String line = (String) lookupEntries.get(i);
			int dividePosA = line.indexOf(":");
			int dividePosB = line.indexOf(";");
			if (Integer.parseInt(line.substring(0, dividePosA)) == key) {
				value = Integer.parseInt(line.substring(dividePosB + 1,
						line.length()));
				break;
			}
		}
		return value;
	}
	RowTextAdapter adapterHolder;

	ScoreRenderer optionBox;
	ScoreRenderer currentMeasurePos;
	private int sessionStartIndex;
	private int sessionEndIndex;

	/**
	 * The beats == 3 test must come before beats % 3, since 3 % 3 is 0. 8-based meters that are
	 * not a multiple of 3 (such as 5/8), and beat types other than 2, 4 and 8, keep the previous
	 * beatUnit.
	 */
	protected static void setDurationType(int timeSig) {

		int beats = TimeSignatureEvent.getBeats(timeSig);
		int type = TimeSignatureEvent.getBeatType(timeSig);

		if (type == 8) {

			if (beats == 3)
				beatUnit = NoteType.EIGHTH;
			else if (beats % 3 == 0)
				beatUnit = NoteType.DOTQUARTER;
		} else if (type == 2) {
			beatUnit = NoteType.HALF;
		} else if (type == 4) {
			if (beats == 3)
				beatUnit = NoteType.QUARTER;
			else if (beats % 3 == 0)
				beatUnit = NoteType.DOTQUARTER;
			else
				beatUnit = NoteType.QUARTER;
		}
		return;
	}

	/**
	 * The measure length: beats of 1/beatType each, with divisions per quarter; a beat type of 4
	 * gives one durationScale per unit. For example, beat type 8, beats 3, divisions 4 and scale
	 * 480 give 3*4/2*480 = 2880. Because the division runs before the multiply, an odd product
	 * loses half a unit. Any other beat type ignores beats.
	 */
	private int computeTickSpan() {
		return beatType == 1 ? beats * divisions * 4 * durationScale
				: beatType == 2 ? beats * divisions * 2 * durationScale
				: beatType == 4 ? beats * divisions * 1 * durationScale
				: beatType == 8 ? beats * divisions / 2 * durationScale
				: beatType == 16 ? beats * divisions / 4 * durationScale
				: divisions * 4 * durationScale;
	}

	/**
	 * Codes 1 to 6 run from 4 times down to 1/8 of durationScale per count. For example, code 4
	 * with count 2 and scale 480 gives 480. Unknown codes get the code-6 length.
	 */
	private int getNoteTicks(int noteType, int count) {
		int ticks;
		switch (noteType) {
		case 1:
			ticks = durationScale * count * 4;
			break;
		case 2:
			ticks = durationScale * count * 2;
			break;
		case 3:
			ticks = durationScale * count;
			break;
		case 4:
			ticks = durationScale * count / 2;
			break;
		case 5:
			ticks = durationScale * count / 4;
			break;
		case 6:
			ticks = durationScale * count / 8;
			break;
		case 20:
			ticks = durationScale * count * 3;
			break;
		case 30:
			ticks = durationScale * count + count / 2;
			break;
		case 40:
			ticks = durationScale * count / 2 + count / 4;
			break;
		case 50:
			ticks = durationScale * count / 4 + count / 8;
			break;
		case 60:
			ticks = durationScale * count / 8 + count / 16;
			break;
		default:
			ticks = durationScale * count / 8;
			break;
		}
		return ticks;
	}

	/**
	 * An empty string counts as numeric. Signs and decimal points make it non-numeric, and
	 * Character.isDigit also accepts non-ASCII digits.
	 */
	private boolean isNumeric(String text) {
		boolean result = false;
		char[] chars = text.toCharArray();
		for (char c : chars) {
			if (!Character.isDigit(c)) {
				return result;
			}
		}
		result = true;
		return result;
	}

	final void showMusicXmlOptions() {

		// This keeps the value that was active before it is overwritten from preferences below.
		savedFermata = fermataSetting;
		// Create an alert
		AlertDialog.Builder popup = new AlertDialog.Builder(PlayMidi.this);
		boolean isKorean = Locale.getDefault().getLanguage().equals("ko");
		String cancelText, applyText;
		if (isKorean) {
			popup.setTitle("MusicXml 재생 옵션");
			cancelText = "취소";
			applyText = "적용";
		} else {
			popup.setTitle("MusicXml Play Options");
			cancelText = "Cancel";
			applyText = "Apply";

		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View settingsLayout = inflater.inflate(R.layout.dynamics,
				(ViewGroup) findViewById(R.id.dynamics));

		popup.setView(settingsLayout);
		editPPPP = (EditText) settingsLayout.findViewById(R.id.editPPPP);
		editPPP = (EditText) settingsLayout.findViewById(R.id.editPPP);
		albumEdit = (EditText) settingsLayout.findViewById(R.id.editPP);
		editFirst = (EditText) settingsLayout.findViewById(R.id.editP);
		editMP = (EditText) settingsLayout.findViewById(R.id.editMP);
		editFFFF = (EditText) settingsLayout.findViewById(R.id.editFFFF);
		editFFF = (EditText) settingsLayout.findViewById(R.id.editFFF);
		composerInput = (EditText) settingsLayout.findViewById(R.id.editFF);
		editF = (EditText) settingsLayout.findViewById(R.id.editF);
		editMF = (EditText) settingsLayout.findViewById(R.id.editMF);
		channelEdit = (EditText) settingsLayout.findViewById(R.id.editAll);

		checkDynaAll = (CheckBox) settingsLayout.findViewById(R.id.checkDynaAll);
		checkDynaDefault = (CheckBox) settingsLayout
				.findViewById(R.id.checkDynaDefault);

		checkW = (CheckBox) settingsLayout.findViewById(R.id.checkX1);
		checkX = (CheckBox) settingsLayout.findViewById(R.id.checkX2);
		checkX3 = (CheckBox) settingsLayout.findViewById(R.id.checkX3);

		fermataSetting = prefs.getInt("xml_fermata", 2);
		// A stored value other than 1, 2 or 3 leaves all three boxes unchecked.
		if (fermataSetting == 1)
			checkW.setChecked(true);
		else if (fermataSetting == 2)
			checkX.setChecked(true);
		else if (fermataSetting == 3)
			checkX3.setChecked(true);

		checkW.setOnClickListener(new CheckboxWListener(this));
		checkX.setOnClickListener(new CheckboxX2Listener(this));
		checkX3.setOnClickListener(new CheckboxYListener(this));

		// The ten comma-separated levels fill the fields from PPPP up to FFFF in order. Fewer than
		// ten fields throws here.
		String[] strValues = volumeLevels.split(",");
		editPPPP.setText(strValues[0]);
		editPPP.setText(strValues[1]);
		albumEdit.setText(strValues[2]);
		editFirst.setText(strValues[3]);
		editMP.setText(strValues[4]);
		editMF.setText(strValues[5]);
		editF.setText(strValues[6]);
		composerInput.setText(strValues[7]);
		editFFF.setText(strValues[8]);
		editFFFF.setText(strValues[9]);
		channelEdit.setText("100");
		checkDynaAll.setChecked(false);


		checkDynaAll.setOnClickListener(new ApplyValueToAllListener(this));
		
		checkDynaDefault.setOnClickListener(new SetDefaultPercentsListener(this));
		

		
		channelEdit.setOnTouchListener(new FillDefaultPercentListener(this));
		channelEdit.addTextChangedListener(new ChannelTextWatcher(this));

		editPPPP.setOnTouchListener(new FillPercentsExceptQListener(this));

		editPPP.setOnTouchListener(new FillPercentsExceptRListener(this));

		albumEdit.setOnTouchListener(new FillPercentsExceptSListener(this));

		editFirst.setOnTouchListener(new FillPercentsExceptTListener(this));

		editMP.setOnTouchListener(new FillPercentsExceptUListener(this));

		editMF.setOnTouchListener(new FillPercentsExceptVListener(this));

		editF.setOnTouchListener(new FillDefaultsExceptWTouchListener(this));

		composerInput
				.setOnTouchListener(new FillDefaultsExceptXTouchListener(this));

		editFFF.setOnTouchListener(new FillDefaultsExceptYTouchListener(this));

		editFFFF.setOnTouchListener(new FillDefaultsExceptZTouchListener(this));

		editPPPP.addTextChangedListener(new EditPPPPTextWatcher(this));

		popup.setPositiveButton("OK", new DismissDialogListener4(this));
		popup.setNegativeButton("Cancel", new CancelDialogListener3(this));

		editPPP.addTextChangedListener(new EditPPPTextWatcher(this));
		albumEdit.addTextChangedListener(new EditPPTextWatcher(this));
		editFirst.addTextChangedListener(new EditPTextWatcher(this));
		editMP.addTextChangedListener(new EditMPTextWatcher(this));
		editMF.addTextChangedListener(new EditMFTextWatcher(this));
		editF.addTextChangedListener(new EditFTextWatcher(this));
		composerInput.addTextChangedListener(new EditFFTextWatcher(this));
		editFFF.addTextChangedListener(new EditFFFTextWatcher(this));
		editFFFF.addTextChangedListener(new EditFFFFTextWatcher(this));

		popup.setPositiveButton(applyText, new SettingsSaveDialogListener(this));

		popup.setNegativeButton(cancelText, new NegativeDialogListener(this));

		// The back key cannot dismiss this dialog, so it closes only through one of its buttons.
		popup.setCancelable(false);

		// Show the alert
		AlertDialog opt = popup.create();
		opt.show();
	}

	private void showPlayInOutDialog(int sessionStart, int sessionEnd) {

		// The play position is saved because it is overwritten below to read measures.
		initialNoteIndex = scoreView.currentNoteIndex;
		optionBox = scoreView.findBarAt(sessionStart, sessionEnd);
		sessionStartIndex = sessionStart;
		sessionEndIndex = sessionEnd;
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupLayout;
			if (useSimpleLayout) {
				popupLayout = inflater.inflate(R.layout.popup_layout_simple,
						(ViewGroup) findViewById(R.id.popup_element));
			} else {
				popupLayout = inflater.inflate(R.layout.popup_layout,
						(ViewGroup) findViewById(R.id.popup_element));
			}
			playInOutPos1 = (RadioButton) popupLayout.findViewById(R.id.play_inout_pos1);
			playInOutPos2 = (RadioButton) popupLayout.findViewById(R.id.play_inout_pos2);
			Button playInButton = (Button) popupLayout.findViewById(R.id.playInButton);
			Button playOutButton = (Button) popupLayout.findViewById(R.id.playOutButton);
			Button dori1InButton = (Button) popupLayout.findViewById(R.id.dori1InButton);
			Button dori1OutButton = (Button) popupLayout.findViewById(R.id.dori1OutButton);
			Button dori2InButton = (Button) popupLayout.findViewById(R.id.dori2InButton);
			Button dori2OutButton = (Button) popupLayout.findViewById(R.id.dori2OutButton);
			Button playCancelButton = (Button) popupLayout.findViewById(R.id.playCancel);
			Button dori1CancelButton = (Button) popupLayout.findViewById(R.id.dori1Cancel);
			Button dori2CancelButton = (Button) popupLayout.findViewById(R.id.dori2Cancel);
			(useSimpleLayout ? (CheckBox) popupLayout.findViewById(R.id.verboseLayout)
					: (CheckBox) popupLayout.findViewById(R.id.simpleLayout))
					.setOnClickListener(new VerboseDialogCheckListener(this));
			String currentPosText;
			String touchedPosText;
			// currentMeasure() reads playPosition, so the value saved on entry is put back before
			// asking for the playing measure.
			if (scoreView.isNoteOnCurrentPage(scoreView.currentPage)) {
				scoreView.currentNoteIndex = initialNoteIndex;
				currentMeasurePos = scoreView.updateCurrentBar();
				if (Locale.getDefault().getLanguage().equals("ko")) {
					currentPosText = "현재 연주위치 " + currentMeasurePos.instanceId + " 마디";
					touchedPosText = "눌러진 " + optionBox.instanceId + " 마디의 시작";
				} else {
					currentPosText = "Cur. Pos. on Measure " + currentMeasurePos.instanceId;
					touchedPosText = "Beg/End of Touched Measure " + optionBox.instanceId;
				}
			} else {
				// Without a current position on the page, only the touched-measure option can be
				// chosen.
				playInOutPos1.setEnabled(false);
				if (Locale.getDefault().getLanguage().equals("ko")) {
					currentPosText = "현재 연주위치가 없습니다.";
					touchedPosText = "눌러진 " + optionBox.instanceId + " 마디의 시작";
				} else {
					currentPosText = "No Cur. Pos. on this Page";
					touchedPosText = "Beg/End of Touched Measure " + optionBox.instanceId;
				}
			}
			// The dialog opens with playPosition at the touched measure's start and that option
			// preselected.
			scoreView.currentNoteIndex = optionBox.slotCount;
			currentMeasurePos = scoreView.updateCurrentBar();
			playInOutPos1.setChecked(false);
			playInOutPos2.setChecked(true);
			playInOutPos1.setText(currentPosText);
			playInOutPos2.setText(touchedPosText);
			playInOutPos1.setOnClickListener(new ViewModeAListener(this));
			playInOutPos2.setOnClickListener(new ViewModeBListener(this));
			String closeText = Locale.getDefault().getLanguage().equals("ko") ? "닫기" : "Close";
			playInButton.setOnClickListener(playInListener);
			playOutButton.setOnClickListener(playOutListener);
			dori1InButton.setOnClickListener(dori1InListener);
			dori1OutButton.setOnClickListener(dori1OutListener);
			dori2InButton.setOnClickListener(dori2InListener);
			dori2OutButton.setOnClickListener(dori2OutListener);
			playCancelButton.setOnClickListener(playCancelListener);
			dori1CancelButton.setOnClickListener(dori1CancelListener);
			dori2CancelButton.setOnClickListener(dori2CancelListener);
			currentDialog = new AlertDialog.Builder(this).setView(popupLayout)
					.setNegativeButton(closeText, new ResetViewDialogListener(this)).create();
			if (Locale.getDefault().getLanguage().equals("ko")) {
				currentDialog.setTitle("구간 시작과 끝");
			} else {
				currentDialog.setTitle("Play In/Out");
			}
			currentDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Folder browser of external storage from the last listed folder: a folder row browses into
	 * it, ".." goes up, and Open opens the .mid file picked last (barLabel) in a new player.
	 */
	protected void showFileDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pathText = new TextView(this);
		parentDirText = new TextView(this);
		parentDirText.setTextSize(20);
		parentDirText.setOnClickListener(new BackClickListener(this));
		fileListView = new ListView(this);
		fileListView.setOnItemClickListener(fileItemClickListener);
		fileOptionCheck = new CheckBox(this);
		fileOptionCheck.setText(Locale.getDefault().getLanguage().equals("ko") ? "높은음/낮은음 자리표 분리" : "Split Treble/Bass");
		layout.addView(pathText);
		layout.addView(parentDirText);
		layout.addView(fileListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		layout.addView(fileOptionCheck);
		barLabel = null;
		listFolder(prefs.getString("last_folder_path", Environment.getExternalStorageDirectory().toString()));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Locale.getDefault().getLanguage().equals("ko") ? "파일 열기" : "Open File");
		builder.setView(layout);
		builder.setPositiveButton(Locale.getDefault().getLanguage().equals("ko") ? "열기" : "Open", new MidiFileToggleListener(this));
		builder.setNegativeButton(Locale.getDefault().getLanguage().equals("ko") ? "취소" : "Cancel", new EmptyDialogNoticeListener(this));
		currentDialog = builder.create();
		currentDialog.show();
	}

	/**
	 * Opens the .mid file picked in the file dialog as an external file, the way the start screen
	 * opens one, with the treble/bass split option given.
	 */
	protected void openMidiFile(boolean splitOption) {
		if (barLabel == null || !barLabel.matches("(?i:.*\\.mid)"))
			return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastPath", currentPath);
		editor.putBoolean("expand_treble_bass", splitOption);
		editor.commit();
		MspMain.listExternal = true;
		Intent intent = new Intent(appContext, PlayMidi.class);
		intent.putExtra("com.dranolix.midipracticeplayer.midifile", barLabel);
		MidiActivity.finishAll();
		startActivity(intent);
	}

	// Lists the sub folders and .mid files of the given folder below external storage
	void listFolder(String path) {

		rootPath = Environment.getExternalStorageDirectory().toString();
		// Any path not containing the external storage root is replaced by the root, so listing
		// never starts outside it.
		if (!path.contains(rootPath)) {
			path = rootPath;
		}
		currentPath = path;
		lastPath = path;
		fileNames = new ArrayList();
		filePaths = new ArrayList();
		File folder = new File(path);
		File[] files = folder.listFiles();
		if (path.equals(rootPath)) {
			pathText.setText("Path : ./");
		} else {
			pathText.setText("Path : " + path.substring(rootPath.length() + 1, path.length()) + "/");
		}
		// A parent is offered only below the root, so ".." cannot lead above it.
		if (!path.equals(rootPath)) {
			parentDirText.setText("..");
			parentPath = folder.getParent();
		}
		// The folder is remembered in preferences only when it could be listed.
		if (files != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("last_folder_path", currentPath);
			editor.commit();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory() && file.canRead()) {
					// Folders whose names start with "." are skipped, and folder names get a
					// trailing "/" for display.
					if (!file.getName().startsWith(".")) {
						if (!file.getName().endsWith("/")) {
							fileNames.add(file.getName() + "/");
						}
						filePaths.add(file.getPath());
					}
				} else if (file.getName().matches("(?i:.*\\.mid)")) {
					fileNames.add(file.getName());
					filePaths.add(file.getPath());
				}
			}
		}
		filePaths = MspMain.sortWithPaths(fileNames, filePaths);
		adapterHolder = new RowTextAdapter(this, this, R.layout.row, fileNames);
		fileListView.setAdapter(adapterHolder);
	}

	SeekBar beat1SeekBar;
	SeekBar beat2SeekBar;
	SeekBar beat3SeekBar;
	SeekBar beat4StrongSeekBar;
	SeekBar beat4SeekBar;
	SeekBar beat5SeekBar;
	SeekBar beat6SeekBar;
	// volume variables
	protected int beat1Volume2;
	protected int beat2Volume2;
	protected int beat3Volume2;
	protected int beat4Volume2;
	protected int beat4StrongVolume2;
	protected int beat5Volume2;

	// controls
	CheckBox beat1Check;
	CheckBox beat2Check;
	CheckBox beat3Check;
	CheckBox beat4StrongCheck;
	CheckBox beat4Check;
	CheckBox beat5Check;
	CheckBox beat6Check;

	Spinner beat1SoundSpinner;
	Spinner beat2SoundSpinner;
	Spinner beat3SoundSpinner;
	Spinner beat4StrongSoundSpinner;
	Spinner beat4SoundSpinner;
	Spinner beat5SoundSpinner;
	Spinner beat6SoundSpinner;

	protected void syncControlsFromFields() {
		
		// Initialize All Controls
	    beat1SoundSpinner.setSelection(beat1Note - 33);
	    beat2SoundSpinner.setSelection(beat2Note - 33);
	    beat3SoundSpinner.setSelection(beat3Note - 33);
	    beat4StrongSoundSpinner.setSelection(beat4StrongNote - 33);
	    beat4SoundSpinner.setSelection(beat4Note - 33);
	    beat5SoundSpinner.setSelection(beat5Note - 33);
	    beat6SoundSpinner.setSelection(beat6Note - 33);

		beat1SeekBar.setProgress(beat1DefaultVolume);
		beat2SeekBar.setProgress(beat2DefaultVolume);
		beat3SeekBar.setProgress(beat3DefaultVolume);
		beat4StrongSeekBar.setProgress(beat4StrongDefaultVolume);
		beat4SeekBar.setProgress(beat4DefaultVolume);
		beat5SeekBar.setProgress(beat5DefaultVolume);
		beat6SeekBar.setProgress(beat6DefaultVolume);
	}
	
	protected void buildPlayback() {

		metronomeSequencer = new MidiWriter();
		Track metroTrack = new Track();
		metroTrack.isPreview = true;
		TempoEvent tempo = new TempoEvent();
		tempo.setBpm(90.0f);
		metroTrack.addEvent(tempo);

		int tickCounter = 0;
		// This writes three passes over the beat rows. Each checked row takes the next 480-tick
		// slot, so unchecked rows leave no gap between clicks.
		for (int measure = 0; measure < 3; measure++) {
			if (beat1Check.isChecked()) {
				// A seek bar at 0 is sent as velocity 1, because a note-on with velocity 0 acts as
				// a note-off in MIDI.
				int velocity1 = beat1SeekBar.getProgress() == 0 ? 1 : beat1SeekBar.getProgress();
				// Channel 9 is the MIDI percussion channel, and the pitch is the spinner position
				// plus 33.
				metroTrack.addNote(9, beat1SoundSpinner
						.getSelectedItemPosition()
						+ 33, velocity1, tickCounter * 480, 30);
				tickCounter++;
			}

			if (beat2Check.isChecked()) {

				int velocity2 = beat2SeekBar.getProgress() == 0 ? 1
						: beat2SeekBar.getProgress();
				metroTrack.addNote(9, beat2SoundSpinner
						.getSelectedItemPosition()
						+ 33, velocity2, tickCounter * 480, 30);
				tickCounter++;
			}
			if (beat3Check.isChecked()) {

				int velocity3 = beat3SeekBar.getProgress() == 0 ? 1
						: beat3SeekBar.getProgress();
				metroTrack.addNote(9, beat3SoundSpinner
						.getSelectedItemPosition()
						+ 33, velocity3, tickCounter * 480, 30);
				tickCounter++;
			}
			// A checked beat4Strong row replaces beat4. The two never both sound in one pass.
			if (beat4StrongCheck.isChecked()) {

				int velocity4s = beat4StrongSeekBar.getProgress() == 0 ? 1
						: beat4StrongSeekBar.getProgress();
				metroTrack.addNote(9, beat4StrongSoundSpinner
						.getSelectedItemPosition()
						+ 33, velocity4s, tickCounter * 480, 30);
				tickCounter++;
			} else {
				if (beat4Check.isChecked()) {
					int velocity4 = beat4SeekBar.getProgress() == 0 ? 1
							: beat4SeekBar.getProgress();
					metroTrack.addNote(9, beat4SoundSpinner
							.getSelectedItemPosition()
							+ 33, velocity4, tickCounter * 480, 30);
					tickCounter++;
				}
			}
			if (beat5Check.isChecked()) {

				int velocity5 = beat5SeekBar.getProgress() == 0 ? 1
						: beat5SeekBar.getProgress();
				metroTrack.addNote(9, beat5SoundSpinner
						.getSelectedItemPosition()
						+ 33, velocity5, tickCounter * 480, 30);
				tickCounter++;
			}
			if (beat6Check.isChecked()) {

				int velocity6 = beat6SeekBar.getProgress() == 0 ? 1
						: beat6SeekBar.getProgress();
				metroTrack.addNote(9, beat6SoundSpinner
						.getSelectedItemPosition()
						+ 33, velocity6, tickCounter * 480, 30);
				tickCounter++;
			}

		}
		// updateTrackCount follows every track add so the file header matches the track list.
		metronomeSequencer.tracks.add(metroTrack);
		metronomeSequencer.updateTrackCount();

		savePreviewFile();
		scoreView.loadPreviewFile("");
		scoreView.restartPlayback();

	}

	public void addSequence(int d) {

		parts.add(Track.create());

	}

	/**
	 * The steps 1, -4, 3, -2, 5, 0, -5, 2, -3, 4, -1, 6 form a closed cycle back to 1. -6 joins
	 * the cycle at 1, and any other value maps to 0.
	 */
	protected int nextFermataStep(int fermataStep) {

		if (fermataStep == 1) {
			return -4;
		} else if (fermataStep == -4) {
			return 3;
		} else if (fermataStep == 3) {
			return -2;
		} else if (fermataStep == -2) {
			return 5;
		} else if (fermataStep == 5) {
			return 0;
		} else if (fermataStep == 0) {
			return -5;
		} else if (fermataStep == -5) {
			return 2;
		} else if (fermataStep == 2) {
			return -3;
		} else if (fermataStep == -3) {
			return 4;
		} else if (fermataStep == 4) {
			return -1;
		} else if (fermataStep == -1) {

			return 6;
		}
		else if (fermataStep == 6) {
			return 1;
		} else if (fermataStep == -6) {
			return 1;
		}

		return 0;

	}

	protected void buildNoteEvents() {

		// Nothing is built when a solo (metronome) track is already there, saved in the file or
		// built before, so calling this again does not add a second metronome track.
		if (hasSoloTrack())
			return;

		Track track = new Track();
		track.isMetronome = true;
		track.disabled = track.excluded = track.hidden = track.solo = true;
		track.closeTrack();
		track.isDrum = true;
		track.events = new ArrayList();

		// A controller event on channel 9 is placed at tick 0, before any click.
		track.addEvent(new Controller(0, 9, 118, 98));

		int quarterLen = midiFile.getDivision();
		int tickOffset = 0;

		while (true) {
			// The next measure's start comes from the time signature at the current offset.
			// measureTicks must be positive, or the loop never advances.
			int nextOffset = tickOffset + computeNoteLength(TimeSignatureEvent.forTick(tickOffset));
			int beats = TimeSignatureEvent.getBeats(tickOffset);
			int beatType = TimeSignatureEvent.getBeatType(tickOffset);

			for (int i = 0; i < beats; i++) {

				int pitch = beatNote(i);
				int velocity;

				// In 9/8 and 12/8 the accent is chosen per group of three, so i = 0..2 all use
				// beatVolumeOf(0).
				if (isAutoScroll) {
					if (beats != 9 && beats != 12)
						velocity = beatVolumeOf(i);
					else
						velocity = beatVolumeOf(i / 3);
				} else {
					beatVolumeOf(i);
					velocity = 1;

				}

				// In 2-based meters each beat is a half note, two quarters apart.
				if (beatType == 2) {
					if (beats == 6) {
						// In any 6-beat meter the fourth beat (i == 3) uses the beat4Strong sound
						// and default volume instead of the per-beat pitch.
						if (i == 3) {
							beat4StrongVolume2 = beat4StrongDefaultVolume;
							if (isAutoScroll)
								track.addNoteAt(9, beat4StrongNote,
										beat4StrongVolume2, tickOffset
												+ quarterLen * i * 2,
										quarterLen / 4);
							else
								track.addNoteAt(9, beat4StrongNote, 1,
										tickOffset + quarterLen * i * 2,
										quarterLen / 4);

						} else {
							track.addNoteAt(9, pitch, velocity, tickOffset
									+ quarterLen * i * 2, quarterLen / 4);

						}

					} else {
						track.addNoteAt(9, pitch, velocity, tickOffset
								+ quarterLen * i * 2, quarterLen / 4);
					}
				}

				if (beatType == 4) {
					if (beats == 6) {
						if (i == 3) {
							beat4StrongVolume2 = beat4StrongDefaultVolume;
							if (isAutoScroll)
								track.addNoteAt(9, beat4StrongNote,
										beat4StrongDefaultVolume, tickOffset
												+ quarterLen * i, quarterLen / 4);
							else
								track.addNoteAt(9, beat4StrongNote, 1,
										tickOffset + quarterLen * i,
										quarterLen / 4);

						} else {
							track.addNoteAt(9, pitch, velocity, tickOffset
									+ quarterLen * i, quarterLen / 4);

						}

					} else {
						track.addNoteAt(9, pitch, velocity, tickOffset
								+ quarterLen * i, quarterLen / 4);
					}
				}

				// In 8-based meters each beat is an eighth, half a quarter apart. For example,
				// with quarterLen 480, beat i = 3 of 6/8 sits at tickOffset + 720.
				if (beatType == 8) {
					// In 9/8 and 12/8 only every third eighth sounds, which gives 3 or 4 clicks
					// per measure.
					if (beats == 9 || beats == 12) {
						if (i % 3 == 0)
							track.addNoteAt(9, pitch, velocity, tickOffset
									+ quarterLen * i / 2, quarterLen / 4);

					}

					else if (beats == 6) {
						if (i == 3) {
							beat4StrongVolume2 = beat4StrongDefaultVolume;
							if (isAutoScroll)
								track.addNoteAt(9, beat4StrongNote,
										beat4StrongDefaultVolume, tickOffset
												+ quarterLen * i / 2,
										quarterLen / 4);
							else
								track.addNoteAt(9, beat4StrongNote, 1,
										tickOffset + quarterLen * i / 2,
										quarterLen / 4);

						} else {
							track.addNoteAt(9, pitch, velocity, tickOffset
									+ quarterLen * i / 2, quarterLen / 4);

						}

					} else {

						track.addNoteAt(9, pitch, velocity, tickOffset
								+ quarterLen * i / 2, quarterLen / 4);

					}
				}
			}

			// The loop stops only after writing a measure whose end passes MidiFile.totalTicks, so
			// the last written measure may run past the end. A measure ending exactly at
			// totalTicks does not stop it, so one more measure starting at totalTicks is also
			// written.
			if (nextOffset > midiFile.getMaxLength()) {
				track.closeTrack();
				midiFile.tracks.add(track);
				midiFile.updateTrackCount();
				return;
			}
			tickOffset = nextOffset;
		}
	}
	protected static int		defaultScale		= 10;

	/**
     * Holds JumpMarker entries: repeat backs, first endings, da capo, dal segno, fine and to coda.
     */
	protected static ArrayList	events				= new ArrayList();
	protected static boolean	redrawOnApply		= true;

	CheckBox                    checkN, checkO, checkL;

	protected ArrayList			bars, auxNoteList;
	Button						okButton;

	protected int beat6Volume2;

	CheckBox					autoRewindBox;
	int							countM				= 0;
	int							countA				= 0;

	boolean						scaleFormatting		= false;
	
	int							countE				= 0;
	
	PianoNote                   bucketF             = null;
	boolean						pedalLatch			= false;

	private View.OnClickListener previewClickListener;
	private View.OnClickListener saveDefaultClickListener;

	/**
	 * Steps through twelve values by adding 5 and wrapping into -5..6, e.g. 6 + 5 = 11 becomes -1.
	 * After twelve calls the value is back where it started. Any value outside the cycle restarts
	 * at 0.
	 */
	protected int cycleKey(int key) {
		int	changedKey;
		switch	(key) {
		case 1: 	changedKey = 6;		break;
		case 6:		changedKey = -1;	break;
		case -1:	changedKey = 4;		break;
		case 4:		changedKey = -3;	break;
		case -3:	changedKey = 2;		break;
		case 2:		changedKey = -5;	break;
		case -5:	changedKey = 0;		break;
		case 0:		changedKey = 5;		break;
		case 5:		changedKey = -2;	break;
		case -2:	changedKey = 3;		break;
		case 3:		changedKey = -4;	break;
		case -4:	changedKey = 1;		break;
		default:	changedKey = 0;		break;
		}
		return	changedKey;	
	}

	// Writes the current beat volumes into the notes of the metronome track
	protected void applyMetronomeVolumes() {
		// Stops at the first track flagged as the metronome track.
		Track	track		= null;
		int			resolution	= midiFile.getResolution();
		for (int i = 0; i < midiFile.getTracks().size(); i++) {
			track = (Track) midiFile.getTracks().get(i);
			if	(track.isMetronome)
				break;
		}
		// noteIndex only moves forward across bars, so bars in channelList and metronome notes
		// must both be in tick order.
		int		noteIndex	= 0;
		for (int k = 0; k < channelList.size(); k++) {
			ScoreRenderer	peers	= (ScoreRenderer) channelList.get(k);
			int		start	= peers.startTick;
			int		beats	= TimeSignatureEvent.beatCount(peers.startTick);
			int		unit	= TimeSignatureEvent.beatUnit(peers.startTick);
			// Skips metronome notes that lie before this bar's start tick.
			while	(((PianoNote) track.notes.get(noteIndex)).columnX < peers.startTick) {
				noteIndex++;
				if	(noteIndex >= track.notes.size())
					break;
			}
			if	(noteIndex >= track.notes.size())
				break;
			// Expects one metronome note per beat, starting at noteIndex. A note changes only if
			// its tick is exactly the expected beat tick, so off-grid notes keep their old volume.
			for (int beat = 0; beat < beats && noteIndex + beat < track.notes.size(); beat++) {
				PianoNote	note	= (PianoNote) track.notes.get(noteIndex + beat);
				// in a 6-beat bar the 4th beat uses the strong beat volume
				if	(unit == 2) {
					if	(beats == 6) {
						if	(beat == 3) {
							if	(note.columnX == resolution * 3 * 2 + start)
								note.data2 = beat4StrongVolume2;
						}
						else if	(note.columnX == beat * resolution * 2 + start)
							note.data2 = beatVolumeOf(beat);
					}
					else if	(note.columnX == beat * resolution * 2 + start)
						note.data2 = beatVolumeOf(beat);
				}
				if	(unit == 4) {
					if	(beats == 6) {
						if	(beat == 3) {
							if	(note.columnX == resolution * 3 + start)
								note.data2 = beat4StrongVolume2;
						}
						else if	(note.columnX == beat * resolution + start)
							note.data2 = beatVolumeOf(beat);
					}
					else if	(note.columnX == beat * resolution + start)
						note.data2 = beatVolumeOf(beat);
				}
				// In eighths, beats are resolution / 2 apart, e.g. 240 at 480. With 9 or 12
				// eighths the click falls on every third eighth, beat * 720 at 480.
				if	(unit == 8) {
					if	(beats != 9 && beats != 12) {
						if	(beats == 6) {
							if	(beat == 3) {
								if	(note.columnX == resolution * 3 / 2 + start)
									note.data2 = beat4StrongVolume2;
							}
							else if	(note.columnX == beat * resolution / 2 + start)
								note.data2 = beatVolumeOf(beat);
						}
						else if	(note.columnX == beat * resolution / 2 + start)
							note.data2 = beatVolumeOf(beat);
					}
					else if	(note.columnX == beat * 3 * resolution / 2 + start)
						note.data2 = beatVolumeOf(beat);
				}
			}
		}
		saveMidiFile();
		scoreView.loadMidiFile("");
	}

	// Writes the current beat sounds and volumes into the notes of the metronome track
	protected void applyMetronome() {
		Track	track		= null;
		int			resolution	= midiFile.getResolution();
		for (int i = 0; i < midiFile.getTracks().size(); i++) {
			track = (Track) midiFile.getTracks().get(i);
			if	(track.isMetronome)
				break;
		}
		// With no metronome notes, the user gets a message and nothing is changed.
		if	(track.notes.size() != 0) {
			int		noteIndex	= 0;
			for (int k = 0; k < channelList.size(); k++) {
				ScoreRenderer	peers	= (ScoreRenderer) channelList.get(k);
				int		start	= peers.startTick;
				int		beats	= TimeSignatureEvent.beatCount(peers.startTick);
				int		unit	= TimeSignatureEvent.beatUnit(peers.startTick);
				while	(((PianoNote) track.notes.get(noteIndex)).columnX < peers.startTick) {
					noteIndex++;
					if	(noteIndex >= track.notes.size())
						break;
				}
				if	(noteIndex >= track.notes.size())
					break;
				for (int beat = 0; beat < beats; beat++) {
					// These results are discarded; the values are fetched again below for notes
					// that match.
					beatSoundOf(beat);
					beatVolumeAt(beat);
					if	(noteIndex + beat >= track.notes.size())
						break;
					PianoNote	note	= (PianoNote) track.notes.get(noteIndex + beat);
					if	(unit == 2) {
						if	(beats == 6) {
							if	(beat == 3) {
								if	(note.columnX == resolution * 3 * 2 + start) {
									// With 49 spinner entries, the program ranges from 33 to 81.
									note.data1 = beat4StrongSoundSpinner.getSelectedItemPosition() + 33;
									// A zero slider is raised to 1, so a beat's volume stays in
									// 1..127.
									beat4StrongVolume2 = beat4StrongSeekBar.getProgress() == 0? 1: beat4StrongSeekBar.getProgress();
									note.data2 = beat4StrongVolume2;
								}
							}
							else if	(note.columnX == beat * resolution * 2 + start) {
								note.data1 = beatSoundOf(beat);
								note.data2 = beatVolumeAt(beat);
							}
						}
						else if	(note.columnX == beat * resolution * 2 + start) {
							note.data1 = beatSoundOf(beat);
							note.data2 = beatVolumeAt(beat);
						}
					}
					if	(unit == 4) {
						if	(beats == 6) {
							if	(beat == 3) {
								if	(note.columnX == resolution * 3 + start) {
									note.data1 = beat4StrongSoundSpinner.getSelectedItemPosition() + 33;
									beat4StrongVolume2 = beat4StrongSeekBar.getProgress() == 0? 1: beat4StrongSeekBar.getProgress();
									note.data2 = beat4StrongVolume2;
								}
							}
							else if	(note.columnX == beat * resolution + start) {
								note.data1 = beatSoundOf(beat);
								note.data2 = beatVolumeAt(beat);
							}
						}
						else if	(note.columnX == beat * resolution + start) {
							note.data1 = beatSoundOf(beat);
							note.data2 = beatVolumeAt(beat);
						}
					}
					if	(unit == 8) {
						if	(beats != 9 && beats != 12) {
							if	(beats == 6) {
								if	(beat == 3) {
									if	(note.columnX == resolution * 3 / 2 + start) {
										note.data1 = beat4StrongSoundSpinner.getSelectedItemPosition() + 33;
										beat4StrongVolume2 = beat4StrongSeekBar.getProgress() == 0? 1: beat4StrongSeekBar.getProgress();
										note.data2 = beat4StrongVolume2;
									}
								}
								else if	(note.columnX == beat * resolution / 2 + start) {
									note.data1 = beatSoundOf(beat);
									note.data2 = beatVolumeAt(beat);
								}
							}
							else if	(note.columnX == beat * resolution / 2 + start) {
								note.data1 = beatSoundOf(beat);
								note.data2 = beatVolumeAt(beat);
							}
						}
						else if	(note.columnX == beat * 3 * resolution / 2 + start) {
							note.data1 = beatSoundOf(beat);
							note.data2 = beatVolumeAt(beat);
						}
					}
				}
			}
			saveMidiFile();
			// redrawOnApply lets callers apply without redrawing the score.
			if	(redrawOnApply)
				scoreView.loadMidiFile("");
			return;
		}
		showMessage("Not Available", "can not apply metronome for this music\nPls. wait for update");
	}

	/**
	 * Marks the current bar when an event's channel lies in its line range. Marks the previous bar
	 * when the channel lies in the tick span of the current section's bars. Expects currentPhrase
	 * to be a valid index and the bar to have at least one line.
	 */
	protected boolean		markActiveBars(int currentPhrase) {
		boolean		found	= false;
		
		Page	currentBar  = (Page) bars.get(currentPhrase);
		StaffSection   currentSection = (StaffSection) currentBar.lines.get(0);
		
		Page	prevBar;
		
		if	((currentPhrase-1) >= 0)
			prevBar	= (Page) bars.get(currentPhrase-1);
		else
			prevBar	= null;

		for (int i = 0; i < events.size(); i++)    {
			Note	event = (Note) events.get(i);
			if	((event.channel >= currentBar.lineIndex) && (event.channel < currentBar.lineCount)) {
				currentBar.highlighted= true;
				currentBar.selected = true;
				found	= true;
			}
			
			if	((prevBar != null) && (event.channel >= ((ScoreRenderer) channelList.get(currentSection.startBar)).startTick && event.channel < ((ScoreRenderer) channelList.get(currentSection.endBar)).endTick))	{
				prevBar.highlighted= true;
				prevBar.selected = true;
				// Runs once per matching event, so prevBar can be added to auxNoteList more than
				// once.
				auxNoteList.add(prevBar);
				found	= true;
			}				
		}
		return found;
   }

	/**
	 * BASS_ChannelFlags changes only the bits in the mask (8192 here). Checked clears that bit,
	 * unchecked sets it.
	 */
	public void EffectsClicked(View view)    {
	    boolean checked = ((CheckBox) view).isChecked();
	   if (checked) {
	      	BASS.BASS_ChannelFlags(midiStream, 0, 8192);
	    }
	    else  {
	    	BASS.BASS_ChannelFlags(midiStream, 8192, 8192);
	    }
	}

    /**
     * Any size not listed returns 0.
     */
    protected int mapSubdivision (int beatSize) {
    	int		result	= 0;
    	switch	(beatSize)	{
    	case    1:	result	= 15;	break;
    	case    2:	result	= 5;	break;
    	case    3:	result	= 2;	break;
    	case    4:	result	= 1;	break;
    	case    8:	result	= 30;	break;
    	case    10:	result	= 15;	break;
    	case    20:	result	= 7;	break;
    	case    30:	result	= 3;	break;
    	case    40:	result	= 2;	break;
    	}
    	return	result;
    }

	protected void showMetronomeWarning() {
		String okMsg		= "OK";
		String titleMsg	= "Notification";
		String	noticeMsg	= "Metronome may not work for midi from live recording";
		String optionMsg	= "Metronome may not work normally for midi from live recording";

		// Korean strings replace the English ones only when the default locale language is "ko".
		if (Locale.getDefault().getLanguage().equals("ko")) {
			okMsg			= "확인";
			titleMsg		= "알림";
			noticeMsg		= "라이브 레코딩으로 만든 미디 파일엔 메트로놈을 적용하지 않습니다.";
			optionMsg		= "라이브 레코딩으로 만든 미디 파일엔 메트로놈이 의미없이 작동됩니다.";
		}
		// midiFilePath must be set before this is called. Paths containing "ms-019" get the plain
		// message; all others get a dialog whose OK goes to StopDialogListener.
		if (midiFilePath.contains("ms-019"))
			showMessage(titleMsg, noticeMsg);
		else {
			AlertDialog	message = new AlertDialog.Builder(this).create();
			message.setTitle(titleMsg);
			message.setMessage(optionMsg);
			message.setButton(okMsg, new StopDialogListener(this));
			message.setIcon(R.drawable.icon);
			message.show();
		}
	}

	protected void showMetronomeSetup() {
		int			defaultVolume	=	1;
		String		cancel			= 	"Cancel";
		String		ok				=	"OK";
		String		preview			=	"Preview";
		String		title			=	"Setup Metronome";
		
		if (Locale.getDefault().getLanguage().equals("ko")) {
	        title	= "메트로놈 설정";
	        cancel	= "취소";
	        ok		= "확인";
	        preview	= "미리듣기";
		}

		AlertDialog.Builder      builder     = new AlertDialog.Builder(this);
        builder.setTitle(title);

        LayoutInflater      layoutInflater	= (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View                v1Layout 		= layoutInflater.inflate(R.layout.metronome,(ViewGroup) findViewById(R.id.metronome));
        builder.setView(v1Layout);

        beat1Check			= (CheckBox) v1Layout.findViewById(R.id.bit1stCheck);
        beat2Check			= (CheckBox) v1Layout.findViewById(R.id.bit2ndCheck);
        beat3Check			= (CheckBox) v1Layout.findViewById(R.id.bit3rdCheck);
        beat4StrongCheck	= (CheckBox) v1Layout.findViewById(R.id.bit4thStrongCheck);
        beat4Check			= (CheckBox) v1Layout.findViewById(R.id.bit4thCheck);
        beat5Check			= (CheckBox) v1Layout.findViewById(R.id.bit5thCheck);
        beat6Check			= (CheckBox) v1Layout.findViewById(R.id.bit6thCheck);

 
        beat1SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit1stSpinner);
        beat2SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit2ndSpinner);
        beat3SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit3rdSpinner);
        beat4StrongSoundSpinner		= (Spinner) v1Layout.findViewById(R.id.bit4thStrongSpinner);
        beat4SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit4thSpinner);
        beat5SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit5thSpinner);
        beat6SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit6thSpinner);

        beat1SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit1stSeekBar);
        beat2SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit2ndSeekBar);
        beat3SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit3rdSeekBar);
        beat4StrongSeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit4thStrongSeekBar);
        beat4SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit4thSeekBar);
        beat5SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit5thSeekBar);
        beat6SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit6thSeekBar);

        okButton        = (Button) v1Layout.findViewById(R.id.saveToMetroDefault);
        
		List<String>	spinnerItems	= new ArrayList<String>();

		// Takes the first 49 PercussionKey constants, so the enum must have at least 49 entries.
		// Spinner position i maps to the i-th constant.
		for	(int	i = 0; i < 49; i++) {
			spinnerItems.add(String.format("%s", PercussionKey.values()[i]));
		}

		ArrayAdapter<String>	spinnerAdapter	= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItems);

		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		beat1SoundSpinner.setAdapter(spinnerAdapter);
		beat2SoundSpinner.setAdapter(spinnerAdapter);
		beat3SoundSpinner.setAdapter(spinnerAdapter);
		beat4StrongSoundSpinner.setAdapter(spinnerAdapter);
		beat4SoundSpinner.setAdapter(spinnerAdapter);
		beat5SoundSpinner.setAdapter(spinnerAdapter);
		beat6SoundSpinner.setAdapter(spinnerAdapter);
		
		// Slider progress spans 0..127.
		beat1SeekBar.setMax(127);
		beat2SeekBar.setMax(127);
		beat3SeekBar.setMax(127);
		beat4StrongSeekBar.setMax(127);
		beat4SeekBar.setMax(127);
		beat5SeekBar.setMax(127);
		beat6SeekBar.setMax(127);
		
		// With no saved beat settings, the controls are filled from the fields. Otherwise,
		// declining the change returns before any dialog is built.
		if	(!isAutoScroll) {
				syncControlsFromFields();
		}
		else {
			if	(!syncControlsToBeats())
				return;
		}
		
		beat1Sound		= beat1SoundSpinner.getSelectedItemPosition();
		beat2Sound		= beat2SoundSpinner.getSelectedItemPosition();
		beat3Sound		= beat3SoundSpinner.getSelectedItemPosition();
		beat4Sound		= beat4SoundSpinner.getSelectedItemPosition();
		beat4StrongSound	= beat4StrongSoundSpinner.getSelectedItemPosition();
		beat5Sound		= beat5SoundSpinner.getSelectedItemPosition();
		beat6Sound		= beat6SoundSpinner.getSelectedItemPosition();
		
		beat1Volume		= beat1SeekBar.getProgress() == 0? 1: beat1SeekBar.getProgress();
		beat2Volume		= beat2SeekBar.getProgress() == 0? 1: beat2SeekBar.getProgress();
		beat3Volume		= beat3SeekBar.getProgress() == 0? 1: beat3SeekBar.getProgress();
		beat4Volume		= beat4SeekBar.getProgress() == 0? 1: beat4SeekBar.getProgress();
		beat4StrongVolume	= beat4StrongSeekBar.getProgress() == 0? 1: beat4StrongSeekBar.getProgress();
		beat5Volume		= beat5SeekBar.getProgress() == 0? 1: beat5SeekBar.getProgress();
		// defaultVolume is 1, so this matches the zero-to-1 rule of the other beats.
		beat6Volume		= beat6SeekBar.getProgress() != 0? beat6SeekBar.getProgress(): defaultVolume;

		// The slot holds the listener set in saveDefaultClickListener; if it is still null, the
		// button does nothing.
		okButton.setOnClickListener(saveDefaultClickListener);

		builder.setPositiveButton(ok, new ApplySettingsListener(this));
		builder.setNeutralButton(preview, new NoOpDialogListener2(this));
		builder.setNegativeButton(cancel, new StopPlaybackListener(this));
		
		AlertDialog			dialog		=  builder.create();
		
		dialog.show();
		currentDialog = dialog;
		
        ((AlertDialog) currentDialog).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(previewClickListener);
	}

	protected void removeFileSettings() {
		// A file's settings live under three keys: fileKey plus "T", "M" and "G". Each removal is
		// committed on its own.
		prefs.edit().remove(fileKey+"T").commit();
		prefs.edit().remove(fileKey+"M").commit();
		prefs.edit().remove(fileKey+"G").commit();
	}
    
    /**
     * Builds a tag-plus-three-digit record, e.g. "A100B080C064D064E064G064H127IT". The final T or
     * F is the auto-scroll flag. Volumes must stay within 0..999 to keep the fixed width that the
     * loader reads.
     */
    protected void saveMetronomeSettings() {
		String		str1A,	str1B,	str1C,	str1D,	str2E,	str3G,	str4H,	str5I;
		
		str1A	= String.format("A%03d", beatVolumeOf(0));
		str1B	= String.format("B%03d", beatVolumeOf(1));
		str1C	= String.format("C%03d", beatVolumeOf(2));
		str1D	= String.format("D%03d", beatVolumeOf(3));
		str2E	= String.format("E%03d", beatVolumeOf(4));
		str3G	= String.format("G%03d", beatVolumeOf(5));
		str4H	= String.format("H%03d", beat4StrongVolume2);
		str5I	= isAutoScroll?"I"+"T":"I"+"F";
		
		String str	= str1A+str1B+str1C+str1D+str2E+str3G+str4H+str5I;
		
		SharedPreferences.Editor editor	= prefs.edit();
		editor.putString(fileKey+"M",	str);
		editor.commit();
    }

	protected void loadMetronomeSettings() {
		String	str	= prefs.getString(fileKey+"M", "");
		// With nothing stored, only the six beat defaults are reset; beat4StrongVolume2 and
		// isAutoScroll keep their current values.
		if	(str.equals("")) {
			resetBeatDefault(0);
			resetBeatDefault(1);
			resetBeatDefault(2);
			resetBeatDefault(3);
			resetBeatDefault(4);
			resetBeatDefault(5);
		}
		else {
			int	posA	= str.lastIndexOf("A");
			beat1Volume2	= Integer.parseInt(str.substring(posA+1, posA+4));
			int	posB	= str.lastIndexOf("B");
			beat2Volume2	= Integer.parseInt(str.substring(posB+1, posB+4));
			int	posC	= str.lastIndexOf("C");
			beat3Volume2	= Integer.parseInt(str.substring(posC+1, posC+4));
			int	posD	= str.lastIndexOf("D");
			beat4Volume2	= Integer.parseInt(str.substring(posD+1, posD+4));
			int	posE	= str.lastIndexOf("E");
			beat5Volume2	= Integer.parseInt(str.substring(posE+1, posE+4));
			int	posG	= str.lastIndexOf("G");
			beat6Volume2	= Integer.parseInt(str.substring(posG+1, posG+4));
			int	posH	= str.lastIndexOf("H");
			beat4StrongVolume2	= Integer.parseInt(str.substring(posH+1, posH+4));
			// Only the last character is checked, so any ending other than "T" turns auto-scroll
			// off.
			if	(str.substring(str.length()-1, str.length()).equals("T"))
				isAutoScroll	= true;
			else
				isAutoScroll	= false;
		}
	}
    	
	/**
	 * Each marker that is set adds a letter and five zero-padded digits: the index of its note in
	 * noteList, which loadFileSettings reads back, e.g. "P00480".
	 */
	protected void saveBarMarks() {
		String		strP = "", strQ = "",		 strR = "", strS = "", strT = "", strU = "", strX = "", strY = "";
		
		if (Page.repeatStartMarker != null) 
			strP = String.format("P%05d", Page.repeatStartMarker.noteIndex);
		if (Page.repeatEndMarker != null)
			strQ = String.format("Q%05d", Page.repeatEndMarker.noteIndex);
		if (Page.volta1StartMarker != null)
			strR = String.format("R%05d", Page.volta1StartMarker.noteIndex);
		if (Page.volta1EndMarker != null)
			strS = String.format("S%05d", Page.volta1EndMarker.noteIndex);
		if (Page.volta2StartMarker != null)
			strT = String.format("T%05d", Page.volta2StartMarker.noteIndex);
		if (Page.volta2EndMarker != null)
			strU = String.format("U%05d", Page.volta2EndMarker.noteIndex);
		
		// Bar highlights and tempo are saved only after a change. Otherwise the record holds only
		// the marker fields.
		if (hasChanged) {
			String bpmStr = bpmView.getText().toString();
			// Reads the number after "=" in the tempo label, e.g. "=120" gives "X120". A label
			// without a number there throws NumberFormatException.
			strX = String.format("X%03d", Integer.parseInt(bpmStr.substring(bpmStr.indexOf("=")+1)));
			String marks = "";
			for (int i = 0; i < events.size(); i++)    {
	            Note	event = (Note) events.get(i);
	            // Events with program 1 or 5 add no letter. Every other event adds Z if
	            // highlighted and F if not, so the marks line up with those events in order.
	            if (event.program == 1) {
	            }
	            else if (event.program == 5)  {
	            }
	            else {
	            	if (event.highlight)	
		            	marks += "Z";
	            	else
		            	marks += "F";
	            }
			}
			// The record ends with a space after the Y marks.
			strY = "Y" + marks + " ";
		}
		
		String s	= strP+strQ+strR+strS+strT+strU+strX+strY;
		SharedPreferences.Editor editor	= prefs.edit();
		editor.putString(fileKey+"G",	s);
		editor.commit();
   }
	/**
     * Holds SignMarker entries: repeat starts, second endings, segno and coda destinations.
     */
	protected static ArrayList midiNumberList = new ArrayList<>();
	protected static boolean isChecked = false;
	EditText editSecond;
	CheckBox checkBox;
	Spinner extraMeasureSpinner;
	Spinner channelSpinner;
	ImageButton buttonR; 
	ImageButton buttonS;
ImageButton closeButton;
protected static boolean isGridVisible = true;
String[] optionNames;
protected TextView headerLabel;
TextView footerLabel;
CheckBox checkT;
ImageButton	iconButtonK;
ImageButton	iconButtonL;
ImageButton	iconButtonM;

ImageButton	iconButtonN;
boolean flagL = false;

protected boolean flagN = false;
int bandBQ = 3;
int fallbackFontHandle = 0;

public View.OnClickListener clickListenerGr;
public View.OnClickListener clickListenerGs;

	/**
	 * Restores per-file settings saved under fileKey + "G": repeat and volta markers, and, only
	 * when hasChanged is set, tempo and per-event highlight flags. Needs prefs, noteList, bars and
	 * scoreView to be ready before it is called.
	 */
	protected void loadFileSettings()  {
		String recall_keyname = null;
  		// Nothing is restored unless the file was opened as configured.
  		if(!xmlPrefixed)
  			return;
   		recall_keyname = fileKey + "G";
   		String recall_value = prefs.getString(recall_keyname, "");
   		// An empty stored value means no settings were saved for this file, and nothing is
   		// changed.
   		if(!recall_value.equals("")){
   		int beginIndex;
   		int slotIndex;
   		int recall_tick =0;
   		// each marker is a letter followed by a five-digit index into noteList
   		beginIndex = recall_value.indexOf("P");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
  			// The five characters after the letter are the index. For example, "P00012" gives
  			// slotIndex = begin+1 and an end of begin+6, so the substring is "00012" and the index
  			// is 12. A non-digit here makes parseInt throw NumberFormatException.
  			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
  			// The index must be below noteList.size(). The note's columnX, not the index, is what
  			// locates the page and the staff.
  			final int recall_column = ((PianoNote)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final StaffSection tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				// Start markers (P, R, T) are built as ChannelEvent with the column passed twice.
				// End markers (Q, S, U) are built as ProgramEvent.
				ChannelEvent m3B = new ChannelEvent(recall_page, tmpBarRange , null, recall_column, recall_column, recall_tick);
				// The Page marker fields are static and are assigned only when their letter is
				// present. A missing letter leaves whatever value the field already had.
				Page.repeatStartMarker = m3B;
   		}
   		beginIndex = recall_value.indexOf("Q");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
   			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
   			final int recall_column = ((PianoNote)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final StaffSection tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				ProgramEvent m3E = new ProgramEvent(recall_page, tmpBarRange , null, recall_column, recall_tick);
				Page.repeatEndMarker = m3E;
   		}
   		beginIndex = recall_value.indexOf("R");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
   			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
   			final int recall_column = ((PianoNote)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final StaffSection tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				ChannelEvent me1B = new ChannelEvent(recall_page, tmpBarRange , null, recall_column, recall_column, recall_tick);
				Page.volta1StartMarker = me1B;
   		}
		beginIndex = recall_value.indexOf("S");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
   			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
   			final int recall_column = ((PianoNote)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final StaffSection tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				ProgramEvent me1E = new ProgramEvent(recall_page, tmpBarRange , null, recall_column, recall_tick);
				Page.volta1EndMarker = me1E;
   		}
		beginIndex = recall_value.indexOf("T");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
   			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
   			final int recall_column = ((PianoNote)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final StaffSection tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				ChannelEvent me2B = new ChannelEvent(recall_page, tmpBarRange , null, recall_column, recall_column, recall_tick);
				Page.volta2StartMarker = me2B;
   		}
		beginIndex = recall_value.indexOf("U");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
   			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
   			final int recall_column = ((PianoNote)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final StaffSection tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				ProgramEvent me2E = new ProgramEvent(recall_page, tmpBarRange , null, recall_column, recall_tick);
				Page.volta2EndMarker = me2E;

   		}
   		// Tempo and highlight flags are restored only when hasChanged is true. Markers are
   		// restored either way.
   		if(hasChanged) {
   		beginIndex = recall_value.indexOf("X");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
   			// The tempo value is exactly three characters. For example, "X120" gives "120", which
   			// is passed to changeTempo as a string.
   			beginIndex = beginIndex + 4;
  			String tapValue = recall_value.substring(slotIndex, beginIndex);
  			cuePending = true;
  			changeTempo(null,tapValue);
 		}
   		// one T/F flag per event, events with program 1 or 5 have none
   		beginIndex = recall_value.indexOf("Y");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
   			// Everything after "Y" up to the end of the string is read as flags, so the Y section
   			// has to come last.
   			String subValue = recall_value.substring(slotIndex);
   			int j = 0;	//offset into subValue
   			for(int idx=0;idx<events.size();idx++){
   				Note jm = (Note)events.get(idx);
   				if(jm.program == 1 || jm.program == 5) continue;
   				// This reads one character per counted event. Any character other than "F",
   				// including a blank, sets highlight to true. The string needs at least as many
   				// characters as there are events whose program is not 1 or 5.
   				String aChunk = subValue.substring(j,j+1).trim();
   				if(aChunk.equals("F")){
   					jm.highlight = false;
   				}
   				else {
   					jm.highlight = true;
   				}
   				j++;
   			}
   		}
        return;
  		}
  		}
  		return;
	}
	/**
	 * Back-press dialog shown when per-file settings exist. The layout and text match
	 * showAskSaveBeforeExitDialog, but the listeners differ.
	 */
	protected void showSaveSettingsExitDialog() {
	    AlertDialog.Builder dialogButton = new AlertDialog.Builder(PlayMidi.this);
	    final String str_ok, str_ng;
	    if(Locale.getDefault().getLanguage().equals("ko")) {
	    	dialogButton.setTitle("닫기전 사용자 설정 저장");
	    str_ok = "저장후 닫기";
	    str_ng = "저장않고 닫기";
	    }
	    else{
	    	dialogButton.setTitle("Save Settings per file");
	    str_ok = "Save & Exit";
	    str_ng = "Exit Without Save";
	    }
	    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View layout = inflater.inflate(R.layout.file_save, (ViewGroup)findViewById(R.id.fileSave));
	    dialogButton.setView(layout);
	    TextView loggerText = (TextView)layout.findViewById(R.id.fileSaveText);
	    TextView loggerPath = (TextView)layout.findViewById(R.id.fileSavePath);
	    if(Locale.getDefault().getLanguage().equals("ko")) 
	    loggerPath.setText("수정본 저장후 다음에 열때 \n원본/수정본을 선택할수 있습니다.");
	    else
	    loggerPath.setText("After save, You can select\noriginal/configured when open again");
	    
	    final String dialogContent;
	    if(Locale.getDefault().getLanguage().equals("ko")) 
	    	{
	    	dialogContent = "백 버튼이 눌려 닫는중..\n변경내용이 있습니다.\n저장후 닫거나 저장않고 닫거나\n닫지 않으려면 백 버튼을 다시 누르세요";  
			}
		else {
		dialogContent = "You pressed back button\nAnd about to exit\nBut exists Settings per file.\n\nOptions are Save-and-Exit,\nExit-without-save OR\nCancel this dialog By\nTouching Back button again";
			}
		loggerText.setText(dialogContent);
	    dialogButton.setPositiveButton(str_ok, new EmptyDialogClickListener(this));
	    dialogButton.setNegativeButton(str_ng, new ResetFlagsAndBackListener(this));
	    currentDialog = dialogButton.create();
	    // getButton only returns the button after show(). Replacing its OnClickListener means
	    // clickListenerGr handles the tap instead of EmptyDialogClickListener, and the dialog is
	    // not dismissed automatically.
	    currentDialog.show();
	   ((AlertDialog) currentDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(clickListenerGr);
	}

	/**
	 * Back-press dialog shown when the score has been modified.
	 */
	protected void showAskSaveBeforeExitDialog() {
	    AlertDialog.Builder dialogButton = new AlertDialog.Builder(PlayMidi.this);
	    final String str_ok, str_ng;
	    if(Locale.getDefault().getLanguage().equals("ko")) {
	    	dialogButton.setTitle("닫기전 저장 확인");
	    str_ok = "저장후 닫기";
	    str_ng = "저장않고 닫기";
	    }
	    else{
	    	dialogButton.setTitle("Ask Save before exit");
	    str_ok = "Save & Exit";
	    str_ng = "Exit Without Save";
	    }
	    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View layout = inflater.inflate(R.layout.file_save, (ViewGroup)findViewById(R.id.fileSave));
	    dialogButton.setView(layout);
	    TextView loggerText = (TextView)layout.findViewById(R.id.fileSaveText);
	    TextView loggerPath = (TextView)layout.findViewById(R.id.fileSavePath);
	    if(Locale.getDefault().getLanguage().equals("ko")) 
	    loggerPath.setText("수정본 저장후 다음에 열때 \n원본/수정본을 선택할수 있습니다.");
	    else
	    loggerPath.setText("After save, You can select\noriginal/modified when open again");
	    
	    final String dialogContent;
	    if(Locale.getDefault().getLanguage().equals("ko")) 
	    	{
	    	dialogContent = "백 버튼이 눌려 닫는중..\n변경내용이 있습니다.\n저장후 닫거나 저장않고 닫거나\n닫지 않으려면 백 버튼을 다시 누르세요";  
			}
		else {
		dialogContent = "You pressed back button\nAnd about to exit\nBut exists modified.\n\nOptions are Save-and-Exit,\nExit-without-save OR\nCancel this dialog By\nTouching Back button again";
			}
		loggerText.setText(dialogContent);
	    dialogButton.setPositiveButton(str_ok, new EmptyDialogAlertListener(this));
	    dialogButton.setNegativeButton(str_ng, new ResetFlagsAndExitListener(this));
	    currentDialog = dialogButton.create();
	    // As above, clickListenerGr takes over the positive button, so EmptyDialogAlertListener is
	    // not reached through that button.
	    currentDialog.show();
	   ((AlertDialog) currentDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(clickListenerGr);
	}
/**
 * Save-only dialog. The negative button cancels instead of exiting.
 */
protected void showSaveModifiedDialog() {
		        AlertDialog.Builder dialogButton = new AlertDialog.Builder(PlayMidi.this);
		        final String actionOk, actionNg;
		        if(Locale.getDefault().getLanguage().equals("ko")) {
		        	dialogButton.setTitle("수정본 저장");
		        actionOk = "저장";
		        actionNg = "취소";
		        }
		        else{
		        	dialogButton.setTitle("Save Modified");
		        actionOk = "Save";
		        actionNg = "Cancel";
		        }
		        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        final View layout = inflater.inflate(R.layout.file_save, (ViewGroup)findViewById(R.id.fileSave));
		        dialogButton.setView(layout);
		        TextView loggerText = (TextView)layout.findViewById(R.id.fileSaveText);
		        TextView loggerPath = (TextView)layout.findViewById(R.id.fileSavePath);
		        if(Locale.getDefault().getLanguage().equals("ko")) 
	            loggerText.setText("수정본으로 저장합니다.");
		       else
		            loggerText.setText("Save modified.");
		        if(Locale.getDefault().getLanguage().equals("ko")) 
		 	    loggerPath.setText("수정본 저장후 다음에 열때 원본/수정본을 선택할수 있습니다.");
		 	    else
		 	    loggerPath.setText("After save, You can select\noriginal/modified when open again");
		        dialogButton.setPositiveButton(actionOk, new EmptyDialogOptionListener(this));
		        dialogButton.setNegativeButton(actionNg, new ResetFlagsListener(this));
		        currentDialog = dialogButton.create();
		        // clickListenerGs replaces the positive button's handler, so EmptyDialogOptionListener
		        // is bypassed and the dialog stays open unless that listener closes it.
		        currentDialog.show();
		    ((AlertDialog) currentDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(clickListenerGs);
		        }
	
   /**
    * Lists .sf2 files in soundfontdir on external storage for slot 0. Does nothing while
    * applyOnClose is false.
    */
   public  void OpenFontClicked(View view)  {
	   if (!applyOnClose) return;
	   String dialogTitle;
	   if(Locale.getDefault().getLanguage().equals("ko")) 
		   dialogTitle = "Choose a soundfont to use";
	   else
		   dialogTitle = "Choose a soundfont to use";
	// read directory and build a list of files for the dialog
	    File soundfontDir = new File(Environment.getExternalStorageDirectory().toString() + "/soundfontdir");
       // listFiles returns null when the directory is missing or unreadable, so an empty array is
       // used and the dialog shows no items.
       File[] files = soundfontDir.listFiles();
       if (files == null) files = new File[0];
        ArrayList<String> fileNames = new ArrayList<String>();
        for (int i=0; i < files.length; i++) {
            File f = files[i];
            // The match is case-sensitive and checks only the ending, so "x.SF2" is skipped.
            if (f.getName().endsWith("sf2")) {
                fileNames.add(f.getName());
            }
        }
        // convert list to array
        optionNames = new String[fileNames.size()];
        // optionNames is rebuilt on every call, and its order is the order of the dialog items.
        for (int i=0; i < fileNames.size(); i++) {
            optionNames[i] = (String) fileNames.get(i);
        }
 // display the files in a dialog
    new AlertDialog.Builder(this).setTitle(dialogTitle).setItems(optionNames,new SoundFontSlot0Listener(PlayMidi.this))
    		.show();
    }

/**
 * Same as OpenFontClicked, except the choice goes to SoundFontSlot1Listener. Both methods share
 * optionNames.
 */
public  void OpenFontClicked1(View view)  {
	   if (!applyOnClose) return;
	   String dialogTitle;
	   if(Locale.getDefault().getLanguage().equals("ko")) 
		   dialogTitle = "Choose a soundfont to use";
	   else
		   dialogTitle = "Choose a soundfont to use";
	// read directory and build a list of files for the dialog
	    File soundfontDir = new File(Environment.getExternalStorageDirectory().toString() + "/soundfontdir");
       File[] files = soundfontDir.listFiles();
       if (files == null) files = new File[0];
        ArrayList<String> fileNames = new ArrayList<String>();
        for (int i=0; i < files.length; i++) {
            File f = files[i];
            if (f.getName().endsWith("sf2")) {
                fileNames.add(f.getName());
            }
        }
        // convert list to array
        optionNames = new String[fileNames.size()];
        for (int i=0; i < fileNames.size(); i++) {
            optionNames[i] = (String) fileNames.get(i);
        }

    new AlertDialog.Builder(this).setTitle(dialogTitle).setItems(optionNames,new SoundFontSlot1Listener(PlayMidi.this))
    		.show();
    }  
    /**
     * midiFilePath must be non-null. Paths ending in "mid" (any case) get the original-file
     * wording with the checkbox hidden. Any other path gets the modified-file wording with the
     * checkbox shown.
     */
    protected void showDeleteFileDialog(){
       AlertDialog.Builder dialogButton = new AlertDialog.Builder(appContext);

       final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       final View layout = inflater.inflate(R.layout.ask_delete, (ViewGroup)findViewById(R.id.fileDelete));
       dialogButton.setView(layout);
       TextView loggerText = (TextView)layout.findViewById(R.id.fileDeleteText);
       checkT = (CheckBox)layout.findViewById(R.id.deleteOriginalToo);
       final String dialogContent, actionOk, actionNg;
       if(Locale.getDefault().getLanguage().equals("ko"))
       	{
       actionOk = "삭제";
       actionNg = "취소";
       	// The regex is case-insensitive and requires at least one character before "mid", so
       	// "Song.MID" matches.
       	if (midiFilePath.matches("(?i:.*\\.mid)")) {
        	dialogButton.setTitle("원본 퍼알 삭제");
        	dialogContent = "정말 삭제하시겠습니까 ?\n\n수정본도 함께 삭제됩니다.\n"+
        						"수정본만 삭제하려면 수정본을 열어 삭제하십시요.";   
        	checkT.setVisibility(View.INVISIBLE);
        } else {
        	dialogButton.setTitle("수정본 퍼알 삭제");
        	dialogContent = "정말 삭제하시겠습니까 ?\n\n"+ "원본도 함께 삭제하려면 아래에 체크하세요.";
        	checkT.setVisibility(View.VISIBLE);
        	}
       	}
		else {
       actionOk = "Delete";
       actionNg = "CANCEL";
       	if (midiFilePath.matches("(?i:.*\\.mid)")) {
        	dialogButton.setTitle("Delete Original");
        	dialogContent = "Are you sure Deleting file ?\n\nModified version will be deleted together\n"+		
        					"If you want to delete only modified,\nthen open modified and delete.";
        	checkT.setVisibility(View.INVISIBLE);
        } else {
        	dialogButton.setTitle("Delete Modified");
        	dialogContent = "Are you sure Deleting file ?\n\n"+"If want to delete Original together\nthen check below";
        	checkT.setVisibility(View.VISIBLE);
        	}
		}
       loggerText.setText(dialogContent);
       dialogButton.setPositiveButton(actionOk, new DeleteFileListener(this));
       dialogButton.setNegativeButton(actionNg, new EmptyDialogCloseListener(this));

       dialogButton.show();
		
	}
    protected void emailScorePage() 
    {
    	String subject;
    	String chooseTitle;
    	if(Locale.getDefault().getLanguage().equals("ko")) 
        	{
    		// currentPage is zero-based, so page index 0 appears as "Page-1" in the subject.
    		subject = "미디플레이어-" + getFileBaseName() + "-페이지-"+(scoreView.currentPage+1);
    		chooseTitle = "악보 메일로 보내기";
        	}
    	else
    	{
    		subject = "MidiPlayer-" + getFileBaseName() + "-Page-"+(scoreView.currentPage+1);
        	chooseTitle =  "Email a score page";
    	}
    	// The exported image is shared as a file Uri through ACTION_SEND, and the user picks the
    	// target app in a chooser.
    	File file = scoreView.exportCurrentPage();
		Uri urlFile = Uri.fromFile(file);
		   Intent shareIntent = new Intent(Intent.ACTION_SEND); 
		   shareIntent.setType("image/*");
		   shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		   shareIntent.putExtra(Intent.EXTRA_STREAM, urlFile);  
		   startActivity(Intent.createChooser(shareIntent,chooseTitle));
		    
	}
    
    protected void showMenuDialog() {
	  	AlertDialog.Builder dialogButton = new AlertDialog.Builder(this);
	  	if(Locale.getDefault().getLanguage().equals("ko")) 
        dialogButton.setTitle("메뉴");
        else
        dialogButton.setTitle("Menu");
	  	// listExternal decides both the item array and which listener receives the choice.
	  	if(MspMain.listExternal)
	     dialogButton.setItems(R.array.run_menu_external, new MainMenuDialogListener(PlayMidi.this));
	  	else
	  	 dialogButton.setItems(R.array.run_menu, new OptionsMenuDialogListener(PlayMidi.this));
	    dialogButton.setNegativeButton("Cancel", new EmptyDialogChoiceListener(this));
	    dialogButton.show();
   	}
    /**
     * The player's settings screen (preferences1). Its Back runs SettingsLoadTask, which reads the
     * settings back into the player before returning to the score.
     */
    protected void showSettingsDialog() {
    	SettingsActivity.variant = 1;
    	startActivity(new Intent(this, SettingsActivity.class));
    }
    /**
     * Shows the scrolling usage hint unless removeBanner is set, and resets bandBQ to 3.
     */
    protected void showHintText() {
    	if(removeBanner)
    		return; 
    	 if(Locale.getDefault().getLanguage().equals("ko")) 
    	  statusText.setText("조표부근을 두번 두드려 트랙을 색상으로 강조합니다.  악보크기 변경은 도구메뉴를 보세요. 현재 속도 또는 퍼센트 를 눌러 템포변경을 합니다.");
            else
          statusText.setText("Highligt Track with Color by Double-Tap around Clef area. Change score size easily (see tool button) also Change tempo by touching tempo value or percent");
	     // Selecting the TextView is what starts a marquee scroll when the view is set to
	     // ellipsize as a marquee.
	     statusText.setSelected(true);
	    bandBQ = 3;
    }
    /**
     * The inverse of disableToolbar. Both methods must cover the same set of controls, or one
     * control stays stuck.
     */
    protected void enableToolbar() {
    	bpmImage.setEnabled(true);
    	bpmView.setEnabled(true);
    	headerLabel.setEnabled(true);
    	footerLabel.setEnabled(true);
    	closeButton.setEnabled(true);
    	// Alpha 0 makes the grey filter invisible, which clears the dimming that disableToolbar
    	// applied.
    	iconButtonK.setColorFilter(Color.argb(0, 155, 155, 155));
        iconButtonK.setEnabled(true);
    	iconButtonL.setColorFilter(Color.argb(0, 155, 155, 155));
        iconButtonL.setEnabled(true);
        iconButtonN.setColorFilter(Color.argb(0, 155, 155, 155));
        iconButtonN.setEnabled(true);
        iconButtonM.setColorFilter(Color.argb(0, 155, 155, 155));
        iconButtonM.setEnabled(true);	
    }
    protected void disableToolbar() {
    	bpmImage.setEnabled(false);
    	bpmView.setEnabled(false);
    	headerLabel.setEnabled(false);
    	footerLabel.setEnabled(false);
    	closeButton.setEnabled(false);
    	// Alpha 200 lays most of a grey tint over the icon to show it is disabled.
    	iconButtonK.setColorFilter(Color.argb(200, 155, 155, 155));
        iconButtonK.setEnabled(false);
    	iconButtonL.setColorFilter(Color.argb(200, 155, 155, 155));
        iconButtonL.setEnabled(false);
        iconButtonN.setColorFilter(Color.argb(200, 155, 155, 155));
        iconButtonN.setEnabled(false);
        iconButtonM.setColorFilter(Color.argb(200, 155, 155, 155));
        iconButtonM.setEnabled(false);	
    }
  	/**
	 * Computed once at class initialisation from Page's static fields; it is the height limit for
	 * fitting the score.
	 */
  	protected static int defaultBankIndex = Page.pageHeight - Page.leftOffset - 1;
    protected static boolean autoScroll2 = true;
    protected static boolean inPlaybackMode = false;
    protected static boolean isNewlyCreated = false;
	/**
	 * 0 while stopped and 1 while playing, as set by togglePlayback.
	 */
	protected static int interactionMode;
	protected static int hiddenStaffCount = 0;

	int indexI;
	int counterGM, counterGP;
	protected ArrayList eventListDS = new ArrayList();
	EditText titleInput;
	EditText nameInput;
	EditText noteInput;
	CheckBox optionCheck;
	int currentItem = 0;
	ArrayAdapter instrumentAdapter;

	PianoNote bucketQ = null;
	
	boolean flagB = false;
	boolean flagL2 = false;
	// spinner variables--------------------------
	boolean flagBt = false;
	boolean flagBu = false;
	int defaultFontHandle;
	boolean changedFlag;
	boolean fitToWidth;
	protected boolean flagFa;
	protected boolean flagFb;
	protected boolean flagFc;
	protected boolean flagFd;

	BASSMIDI.BASS_MIDI_FONT[] fontHandles = new BASSMIDI.BASS_MIDI_FONT[]{new BASSMIDI.BASS_MIDI_FONT(), new BASSMIDI.BASS_MIDI_FONT()};  // num soundfonts
    
    public void loadSoundFonts()
	{
	    // Nothing is loaded, and the adapter is not rebuilt, unless applyOnClose is set.
	    if (applyOnClose)
	    {
	    	BASS.BASS_GetVersion();

           	if (!defaultSoundFont.equals(""))
           	{
           		// load the 1st (main) SoundFont
           		int soundFont1 = BASSMIDI.BASS_MIDI_FontInit(Environment.getExternalStorageDirectory().toString() + "/soundfontdir/" + defaultSoundFont, 0);	
				// On failure fontHandles[0] and instrumentNames keep whatever an earlier load left
				// in them.
				if (soundFont1 == 0)
				{
		            if (debugLog) System.out.println("Can't load the file0 : " + defaultSoundFont);
		    		Toast.makeText(getBaseContext(), "Can't load the soundfont1 : " + defaultSoundFont, Toast.LENGTH_LONG).show();	// show a popup message for error
				}
				else
				{
					fontHandles[0].font = soundFont1;
					// A preset of -1 maps every preset in the font, starting at bank 0.
					fontHandles[0].preset = -1;
					fontHandles[0].bank = 0;
					
					// The handle from the previous load is freed before being replaced, so
					// repeated calls do not keep old fonts open.
					BASSMIDI.BASS_MIDI_FontFree(defaultFontHandle);
					defaultFontHandle = soundFont1;
					
					// load preset names from Soundfont and convert them into Midi bank Names as new list
					BASSMIDI.BASS_MIDI_FONTINFO info = new BASSMIDI.BASS_MIDI_FONTINFO();  
					BASSMIDI.BASS_MIDI_FontGetInfo(soundFont1, info); 
					int[] list = new int[info.presets];
					BASSMIDI.BASS_MIDI_FontGetPresets(soundFont1, list);
					
					int index = 0, bank = 0, preset = 0;
					String name = "";
					// instrumentNames must already hold at least 128 entries, or set() throws.
					// Index moves through the preset list only when a bank-0 preset equals slot i;
					// unmatched bank-0 slots get the "[nnn] -" placeholder.
					for (int i = 0; i < 128; i++) 		// load number of GM names equal to App Internal GM Names (128)
					{
						if (index < info.presets)
						{
							// Each preset entry packs bank and preset number; bits 16–23 give the
							// bank and the low 8 bits the preset, so 0x00010005 means bank 1,
							// preset 5.
							bank = (list[index] & 0xFF0000) >> 16;
							preset = list[index] & 0xFF;
							name = BASSMIDI.BASS_MIDI_FontGetPreset(soundFont1, preset, bank);
						}
						if (bank == 0)
						{
							if (preset == i)
							{
								// The "[%03d] " prefix is always 6 characters ("[005] "), which
								// the second font's loop relies on when it strips it.
								instrumentNames.set(i, String.format("[%03d] %s", preset, name));
								index++;
							} else 
							{
								instrumentNames.set(i, String.format("[%03d] -", i));	// Fill the remaining Soundfont Names list with blank Instrument
							}
						}
					}
				}

		    }
	        // load 2nd soundFont as a background soundFont, (if Available: Otherwise the 1st will load as background too)
		    if (!fallbackSoundFont.equals(""))
		    {
				String fontPath = Environment.getExternalStorageDirectory().toString() + "/soundfontdir/" + fallbackSoundFont;
				File file = new File(fontPath);
				if (!file.exists()) 
				{
					// The field is static, so this switch to the main font also holds for later
					// calls.
					fallbackSoundFont = defaultSoundFont;
					fontPath = Environment.getExternalStorageDirectory().toString() + "/soundfontdir/" + fallbackSoundFont;
				}
				
				//load the 2nd Soundfont names
				int soundFont2 = BASSMIDI.BASS_MIDI_FontInit(fontPath, 0);		// loads the file from the External SD Card path										
				if (soundFont2 == 0)
				{
		            if (debugLog) System.out.println("Can't load the file1 : " + fallbackSoundFont);
		    		Toast.makeText(getBaseContext(), "Can't load the soundfont2 : " + fallbackSoundFont, Toast.LENGTH_LONG).show();	// show a popup message for error
				}
				else
				{
					fontHandles[1].font = soundFont2;
					fontHandles[1].preset = -1;
					fontHandles[1].bank = 0;

					// Same release-and-replace as for the first font, tracked in fallbackFontHandle.
					BASSMIDI.BASS_MIDI_FontFree(fallbackFontHandle);
					fallbackFontHandle = soundFont2;

					// load preset names from Soundfont and convert them into Midi bank Names as new list
					BASSMIDI.BASS_MIDI_FONTINFO info = new BASSMIDI.BASS_MIDI_FONTINFO();  
					BASSMIDI.BASS_MIDI_FontGetInfo(soundFont2, info); 
					int[] list = new int[info.presets];
					BASSMIDI.BASS_MIDI_FontGetPresets(soundFont2, list);
					
					int index = 0, bank = 0, preset = 0, i = 0;
					String name = "";
					for (i = 0; i < 128; i++) 		// load number of GM names equal to App Internal GM Names (128)
					{
						if (index < info.presets)
						{
							bank = (list[index] & 0xFF0000) >> 16;
							preset = list[index] & 0xFF; 
							name = BASSMIDI.BASS_MIDI_FontGetPreset(soundFont2, preset, bank);
						}
						// Only bank-0 presets that match a slot are merged; slots with no match
						// keep the first font's text.
						if (bank == 0)
						{
							if (preset == i)
							{
								String entry = "-";
		    					// Keeps the first font's name after the 6-character prefix and
		    					// appends the second, so "[005] Piano" becomes "[005]
		    					// Piano||Strings". A slot holding only the prefix gets "-"
		    					// instead.
		    					if (instrumentNames.get(i).toString().length() > 6)
		    						entry = instrumentNames.get(i).toString().substring(6, instrumentNames.get(i).toString().length());
								instrumentNames.set(i, String.format("[%03d] %s||%s", preset, entry, name));
								index++;
							}
						}
					}
				}
		    }
           	
            // Handle 0 sets the default fonts for streams created later; the second call applies
            // the same pair to the current stream. Entry 0 comes first in the array, so it takes
            // priority and entry 1 acts as the background font.
            BASSMIDI.BASS_MIDI_StreamSetFonts(0, fontHandles, 2);
            BASSMIDI.BASS_MIDI_StreamSetFonts(midiStream, fontHandles, 2);  // set the soundfonts on the stream
            BASS.BASS_ChannelFlags(midiStream, 0, 8192);
          
            instrumentAdapter = new ArrayAdapter(appContext, android.R.layout.simple_spinner_item, instrumentNames);
            instrumentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    }
	}

	protected void buildScore() 
	{
		// Build elements in the Score
		if (!shrinkToFit(false))
		{
			selectTracksToHide(hiddenStaffCount);
		    midiFile.computeTickSeconds();
		}
		collectStaffs();
		resetPlayback();
		if (debugLog) System.out.println("Create Measure done");
		
		// Build Time for the notes
		computeNoteTimes();
		if (debugLog) System.out.println("Build Time done");
		
		setDurationType(0); 
		
		// Place the Measure into the Score
		float scale = getInitialTempo();
		int spacing = getMicrosPerBeat();
		// Scale and spacing are stored on Cursor before placeMeasures runs.
		TempoEvent.scale = scale;
		TempoEvent.spacing = spacing;
		midiFile.computeTickSeconds();
		Page.resetPageCount();
		buildScoreLayout(Page.staffHeight);
		if (debugLog) System.out.println("Place Measure done");

		loadOptions();
		loadPlayerPreferences();
		
		if (!isAutoScroll)
		{
			if (fillIncomplete)
			{
				applyRepeat(false);
			} else {
				clearPlayedNotes(false);
			}
		} else 
		{
			saveMidiFile();
		}
		
		if (!applyOnClose) preparePlayer("");
		if (debugLog) System.out.println("Prepare Finished");
	
		loadTransposeSettings();
	
		scoreView.setPages(bars); 					//  pass score elements/page objects to custom view for display
		scoreView.setOnTouchListener(this);
		scoreView.hostActivity = this;
		scoreView.scoreKey = fileKey;
		scoreView.setNoteList(noteList);
		scoreView.scorePath = midiFilePath;		// 	Pass the File Path to the Score
		scoreView.setTimeline(midiFile);		//	Pass Midi File Object to Score
		scoreView.horizontalBar = horizontalBar;

		loadFileSettings();
		scoreView.resetRepeatSigns();
		updateRepeatFlags();
		computeSplitIndex();
		
		isNewlyCreated = false;
		loadSoundFonts();		// for building the initial Midi Bank list
		showColorHint();
	}

    protected void reloadScore()
    {
    	if (!shrinkToFit(false))
    	{
	    	reloadScore2();
    	} else 
    	{
        	// The current note's column is read before the page lists are replaced;
        	// currentNoteIndex must be a valid index into noteList.
        	savedTick = ((PianoNote) noteList.get(scoreView.currentNoteIndex)).columnX;
    		clearRepeatData();
	        eventListDS = new ArrayList();
	    	auxNoteList = new ArrayList();
	        bars = new ArrayList();
	        // Page and section counters restart so that placeMeasures numbers the new layout from
	        // the beginning.
	        Page.resetPageCount();
	        StaffSection.resetCount();
	    	buildScoreLayout(Page.staffHeight);
	    		    	
	    	scoreView.pages = bars;   				//  ArrayList of score elements
	    	applyScoreSettings();
	    	scoreView.goToPage(scoreView.currentPage);
	    	isChecked = false;
    	}
    }

	protected boolean confirmPendingChange()
	{
		// In playback mode this always returns true, without asking shrinkToFit.
		boolean doubleRGB = true;
		if (inPlaybackMode)
		{
			findSoloNoteSize();
		} else 
		{
			doubleRGB = shrinkToFit(true);
		}
		return doubleRGB;
	}
	
	/**
	 * The sum starts at -1, which is what an empty track returns. Durations 10 and 20 give
	 * round(29/2) = 15.
	 */
	protected int averageDuration(Track track)
	{
		int total = -1;
		for (int i = 0; i < track.velocityEvents.size(); i++) total = total + ((PianoNote) track.velocityEvents.get(i)).data2;
		if (track.velocityEvents.size() > 0) total = (int) Math.round((1.0 * total)/track.velocityEvents.size());
		return total;
	}
	
	/**
	 * Returns a code, not ticks: 1–6 from whole to 32nd, times ten when dotted (dotted quarter =
	 * 30). Any other string, including a different case, gives 0.
	 */
	public int durationTicks(String noteType, boolean isDotted)
	{
		int duration = 0;
		if (noteType.equals("whole"))			// whole
		{ duration = (isDotted ? 10 : 1);	} 
		else if (noteType.equals("half"))		// half
		{ duration = (isDotted ? 20 : 2);	} 
		else if (noteType.equals("quarter"))	// quarter
		{ duration = (isDotted ? 30 : 3);	} 
		else if (noteType.equals("eighth"))	// eighth
		{ duration = (isDotted ? 40 : 4);	} 
		else if (noteType.equals("16th"))		// 16th
		{ duration = (isDotted ? 50 : 5); } 
		else if (noteType.equals("32nd"))		// 32nd
		{ duration = (isDotted ? 60 : 6); }
		return duration;
	}
		
	/**
	 * Positive keys give sharps and negative keys flats, so -3 gives "bbb" and 0 gives "".
	 */
	protected String accidentalString(KeySignatureEvent keysig)
	{
		int i;
		String output = "";
		if (keysig.currentKey > 0) 
		{
			for (i = 0; i < keysig.currentKey; i++)
			{	output = output + "#"; }
		}
		else
		{
			for (i = 0; i < keysig.currentKey*(-1); i++)
			{	output = output + "b"; }
		}
		return output;
	}
	
	/**
	 * Searches direct children only and returns the trimmed text of the first match whose first
	 * child is text, or "" if none matches.
	 */
	protected String getChildText(Node node, String targetname)
	{
		int z;
		String result = "";
		NodeList children = node.getChildNodes();
	    for (z = 0; z < children.getLength(); z++)
	    {
	    	Node child = children.item(z);
	        if (child.getNodeName().equals(targetname) && child.getFirstChild() != null && child.getFirstChild().getNodeType() == Node.TEXT_NODE)
	        {
	        	result = child.getFirstChild().getNodeValue().trim();
	        	break;
	        }
	    }
		return result;
	}
	
	/**
	 * Static fields outlive the activity instance, so they are put back here along with the
	 * instance state.
	 */
	public void resetState()
	{
		bucketQ = null;
		lastNote = null;
		flagB = false;	cuePending = false;	flagL2 = false;
		interactionMode = 0;
		indexI = 0;
		counterGM = 0;
		hiddenStaffCount = 0;
		fitToWidth = false;
		changedFlag = false;
		MidiFile.resetState();
		Page.resetPageCount();
		StaffSection.resetCount();
		ScoreRenderer.resetCount();
		auxNoteList = new ArrayList();
		bars = new ArrayList();
		dirty2 = false; changed = false; showChords = false; showTempo = false;
        flagFa = false; flagFb = false; flagFc = false; flagFd = false;
		fillIncomplete = false;
		inPlaybackMode = false;
		selectedIndex = 0;
		autoScroll2 = true;
		// Same expression as the field initializer, recomputed from the current Page values.
		defaultBankIndex = Page.pageHeight - Page.leftOffset - 1;
	}

  	protected void toggleTrack(int track)
  	{
  		// toggle the state of selected track for displaying or deleting of the notes
  		if (!highlightOnlyDisplay)
  		{
  			applyMuteAtPosition(midiFile.findTrackIndex(track));
  			if (!applyOnClose)
			{
				updatePlayback(false);
				saveMidiFile();
				scoreView.loadMidiFile("");
			}
  		}
  		Track targetTrack = midiFile.findTrackByIndex(track);
  		targetTrack.shaded = !targetTrack.shaded;
  		scoreView.refreshPage(true);
  		if (interactionMode == 1)
  		{
  			statusText.setSelected(false);
  			statusText.setText("");
  		}
  	}
  	
  	/**
  	 * Every stored entry must contain ':' and ';' with integers around them, or parsing throws.
  	 */
  	protected void insertMarker(int index, int startPos, int stopPos)
  	{
  		// Add/update the marker; entries are stored as "index:startPos;stopPos"
  		boolean update = false;
  		boolean newMarker = false;
  		int updateIndex = 0;
  		int target = 0;

  		for (int z = 0; z < lookupEntries.size(); z++)
	    {
			String currentEntry = (String) lookupEntries.get(z);
			int separator = currentEntry.indexOf(":");
			int rangeEnd = currentEntry.indexOf(";");
			int entryIndex = Integer.parseInt(currentEntry.substring(0, separator));
	  		if (entryIndex == index)
	  		{
	  			// An existing entry is replaced only when its start is below startPos. Otherwise
	  			// scanning goes on, and a second entry with the same index may be appended.
	  			if (Integer.parseInt(currentEntry.substring(separator + 1, rangeEnd)) < startPos)
	  			{
	  				update = true;
	  				updateIndex = z;
	  				break;
	  			}
			}
	  		// The first entry with a larger index stops the scan and places the new entry at the
	  		// position before it (0 when it is the first entry).
	  		if (entryIndex > index)
  			{
	  			target = (z > 0) ? z - 1 : 0;
	  			newMarker = true;
	  			break;
  			}
	    }
  		if (newMarker)
    	{ 
  			lookupEntries.add(target, Integer.toString(index) + ":" + Integer.toString(startPos) + ";" + Integer.toString(stopPos)); 
    	} else 
    	{
    		if (update)
    		{
    			lookupEntries.set(updateIndex, Integer.toString(index) + ":" + Integer.toString(startPos) + ";" + Integer.toString(stopPos));
    		} else 
    		{
    			lookupEntries.add(Integer.toString(index) + ":" + Integer.toString(startPos) + ";" + Integer.toString(stopPos));
    		}
    	}
  	}
  	

	/**
	 * trillNote must be set. For tick 100 and newStart 10, a=1 adds on 110, off 119, on 120, off
	 * 129; a=2 adds 130, 139, 140, 149. Each off lands one tick before the next on. A repeatCount
	 * of 0 or less adds nothing.
	 */
	protected void addRepeatBlocks(int newStart, int node2, int staff, int repeatCount)
	{
		// adds alternating pairs of note-on/note-off events after trillNote, each step newStart ticks apart
		for (int a=1;a<repeatCount+1;a++)
		{
			((Track) parts.get(currentPart)).addEvent(new PianoNote(trillNote.tick + (newStart*(2*a-1)), 0, node2, staff, trillNote.data2));
			((Track) parts.get(currentPart)).addEvent(new EightStepSettings(trillNote.tick + (newStart*(2*a) - 1), 0, node2, staff, 0));
			((Track) parts.get(currentPart)).addEvent(new PianoNote(trillNote.tick + (newStart*(2*a)), 0, node2, trillNote.data1, trillNote.data2));
			((Track) parts.get(currentPart)).addEvent(new EightStepSettings(trillNote.tick + (newStart*(2*a+1) - 1), 0, node2, trillNote.data1, 0));
		}
	}
    EditText fromBarEdit;
    EditText toBarEdit;
    EditText transposeEdit;
    String filePath;
    // general variables
    String currentTitle;
    CheckBox muteCheck;
    EditText nameEdit = null;
    int maxChord = 0;
    boolean tempoPending = false;
    int octaveShiftType = 0;
    PianoNote ornamentNote = null;
    boolean ornamentPending = false;
    int ornamentSpan = 0;
    boolean layoutReady = false;
    protected static boolean scoreLoaded = false;
    int countM2 = 0;
    protected boolean scoreReady = false;
    boolean beam1Held = false;
    int measure_start = 0;
    int clicks = 0;
    int eighth = 0;
    boolean measureEnd = false;

    protected void parseMeasures(int partIndex, Node part) {
        // A tempo still pending from the previous part is cleared, not written at this part's
        // ticks.
        if (tempoPending) {
            tempoPending = false;
        }
        previousNote = null;
        lastNote = null;
        clefOctaveChange = 0;
        boolean staffTwo = false;
        // The counter is advanced before any lookup, so with currentPart starting at 0 the first
        // part writes into parts[1]. parts[0] receives only the shared tempo and time-signature
        // events.
        currentPart++;
        keySignatureNode = null;
        chromaticShift = 0;
        divisions = 0;
        beats = 0;
        beatType = 0;
        measure_start = 0;
        clickCount = 0;
        eighthCounter = 0;
        cursorTick = 0;
        beamState = 0;
        PianoNote.resetAll();

        NodeList measureList = ((Element) part).getElementsByTagName("measure");

        int clef = 0;
        int measureCount = -1;

        for (int y = 0; y < measureList.getLength(); y++) // cycle through measures
        {
            // Tick at which this measure began. Dynamics and words placed exactly here are muted.
            countM = cursorTick;

            // Each held beam survives one measure boundary only. Its flag is consumed here, so it
            // is cleared at the next boundary unless set again.
            if (!beam1Held) beam1 = null;
            else beam1Held = false;
            if (!leftBarlineFlag) beam2 = null;
            else leftBarlineFlag = false;
            if (!leftEndingFlag) beam3 = null;
            else leftEndingFlag = false;
            if (!rightEndingFlag) beam4 = null;
            else rightEndingFlag = false;
            if (!repeatRightFlag) beam5 = null;
            else repeatRightFlag = false;

            fastForwardButton = null;
            cursorState = null;
            cursorBackup = null;
            graceBeam4 = null;

            PianoNote.allNotes.size();
            Node measure = measureList.item(y);
            pastMeasureEnd = false;

            NodeList elements = measure.getChildNodes();

            int thisBarline = 0;

            for (int z = 0; z < elements.getLength(); z++) // cycle through measure contents
            {
                Node staffDetails = elements.item(z);
                // measureCount goes from -1 to 0 on the first element and back to -1 after each
                // barline.
                if (measureCount == -1) measureCount++;

                if (staffDetails.getNodeName().equals("attributes"))
                {
                    if (findChildNode(staffDetails, "staves") != null)
                    {
                        String stravNumber = getChildText(staffDetails, "staves");
                        // Once a part has more than one staff, staffTwo stays true for the rest of
                        // the part.
                        if (!stravNumber.equals("") && (int) Double.parseDouble(stravNumber) > 1) staffTwo = true;
                    }

                    // Each attributes element replaces the transpose node, but chromaticShift
                    // keeps its last value when transpose is absent.
                    keySignatureNode = findChildNode(staffDetails, "transpose");

                    if (keySignatureNode != null)
                    {
                        String trans = getChildText(keySignatureNode, "chromatic");
                        if (!trans.equals(""))
                        {
                            // The track stores the negated chromatic value.
                            chromaticShift = (int) Double.parseDouble(trans);
                            ((Track) parts.get(currentPart)).transposeShift = -chromaticShift;
                        }
                    }

                    Node clef1 = findChildNode(staffDetails, "clef");

                    if (clef1 != null)
                    {
                        // A clef with no number attribute gets 0. With two staves it is then not
                        // recorded in either staff list.
                        String numCheck = ((Element) clef1).getAttribute("number").trim();
                        int numVal;
                        if (!numCheck.equals("")) numVal = (int) Double.parseDouble(numCheck);
                        else numVal = 0;

                        String sign = getChildText(clef1, "sign");
                        String line = getChildText(clef1, "line");

                        if (findChildNode(clef1, "clef-octave-change") != null)
                        {
                            clefOctaveChange = (int) Double.parseDouble(getChildText(clef1, "clef-octave-change"));
                        }
                        else clefOctaveChange = 0;

                        int clefVal2;
                        if (!line.equals("")) clefVal2 = (int) Double.parseDouble(line);
                        else clefVal2 = 0;
                        // An unknown sign leaves clef as it was. The last clef seen in the part
                        // becomes track.clefIndex.
                        if (sign.equals("G")) clef = 0;
                        if (sign.equals("F")) clef = 1;
                        if (sign.equals("C")) clef = 2;

                        if (staffTwo)
                        {
                            if (numVal > 0)
                            {
                                if (numVal == 1)
                                {
                                    Clef clefVal = new Clef(cursorTick, sign, clefVal2);
                                    clefVal.staffOffset = clefOctaveChange;
                                    ((Track) parts.get(currentPart)).upperClefs.add(clefVal);
                                }
                                if (numVal == 2)
                                {
                                    Clef clefVal = new Clef(cursorTick, sign, clefVal2);
                                    clefVal.staffOffset = clefOctaveChange;
                                    ((Track) parts.get(currentPart)).lowerClefs.add(clefVal);
                                }
                            }
                        }
                        else
                        {
                            Clef clefVal = new Clef(cursorTick, sign, clefVal2);
                            clefVal.staffOffset = clefOctaveChange;
                            ((Track) parts.get(currentPart)).clefs.add(clefVal);
                        }
                    }

                    // The second clef is recorded only for a two-staff part with a staff number.
                    Node clef2 = findSecondChildNode(staffDetails, "clef");

                    if (clef2 != null)
                    {
                        String numCheck = ((Element) clef2).getAttribute("number").trim();
                        int numVal;
                        if (!numCheck.equals("")) numVal = (int) Double.parseDouble(numCheck);
                        else numVal = 0;

                        String sign = getChildText(clef2, "sign");
                        String line = getChildText(clef2, "line");

                        if (findChildNode(clef2, "clef-octave-change") != null)
                        {
                            clefOctaveChange = (int) Double.parseDouble(getChildText(clef2, "clef-octave-change"));
                        }
                        else clefOctaveChange = 0;

                        int clefVal2;
                        if (!line.equals("")) clefVal2 = (int) Double.parseDouble(line);
                        else clefVal2 = 0;
                        if (sign.equals("G")) clef = 0;
                        if (sign.equals("F")) clef = 1;
                        if (sign.equals("C")) clef = 2;

                        if (staffTwo && numVal > 0)
                        {
                            if (numVal == 1)
                            {
                                Clef clefVal = new Clef(cursorTick, sign, clefVal2);
                                clefVal.staffOffset = clefOctaveChange;
                                ((Track) parts.get(currentPart)).upperClefs.add(clefVal);
                            }
                            if (numVal == 2)
                            {
                                Clef clefVal = new Clef(cursorTick, sign, clefVal2);
                                clefVal.staffOffset = clefOctaveChange;
                                ((Track) parts.get(currentPart)).lowerClefs.add(clefVal);
                            }
                        }
                    }

                    Node key = findChildNode(staffDetails, "key");

                    if (key != null)
                    {
                        // fifths must be present and numeric, or parseDouble throws.
                        int num = (int) Double.parseDouble(getChildText(key, "fifths"));

                        if (keySignatureNode != null && chromaticShift != 0)
                        {
                            num = stepPosition(num, chromaticShift);
                        }

                        // Negative fifths are stored as an unsigned byte, as in a MIDI
                        // key-signature meta event: -3 becomes 253.
                        if (num < 0) num = num + 256;
                        ((Track) parts.get(currentPart)).addEvent(new KeySignatureEvent(cursorTick, 0, num, 0));
                    }

                    Node divisionCheck = findChildNode(staffDetails, "divisions");
                    if (divisionCheck != null)
                    {
                        // A divisions value of 0 makes the following division throw
                        // ArithmeticException.
                        divisions = (int) Double.parseDouble(divisionCheck.getFirstChild().getNodeValue());
                        // Example: 480 ticks per quarter with divisions 24 gives durationScale 20,
                        // so one division spans 20 ticks.
                        durationScale = ticksPerQuarter / divisions;
                        // raise the resolution when it is not a multiple of the divisions
                        if (ticksPerQuarter % divisions > 0)
                        {
                            int baseCalc;
                            // Raises the resolution to divisions * 6 * 2^k, the first such value
                            // of at least 480. Example: divisions 7 gives 42, 84, 168, 336, 672,
                            // so ticksPerQuarter becomes 672 and durationScale 96. With divisions
                            // 100 the loop never runs and the result is 600.
                            for (baseCalc = divisions * 3 * 2; baseCalc < 480; baseCalc *= 2) {}
                            // ticksPerQuarter is static, so the new resolution holds for every
                            // later part, while ticks already emitted keep the scale in force when
                            // they were made.
                            ticksPerQuarter = baseCalc;
                            durationScale = ticksPerQuarter / divisions;
                        }
                        if (ticksPerQuarter % divisions > 0) System.out.println("Resolution Calc Error : ");
                    }

                    Node timeCheck = findChildNode(staffDetails, "time");
                    if (timeCheck != null)
                    {
                        String beatsTest2 = getChildText(timeCheck, "beats");
                        String beatTypeTest2 = getChildText(timeCheck, "beat-type");
                        // A time signature is emitted only when both beats and beat-type are
                        // present. It always goes to parts[0].
                        if (!beatsTest2.equals("") && !beatTypeTest2.equals(""))
                        {
                            beats = (int) Double.parseDouble(beatsTest2);
                            beatType = (int) Double.parseDouble(beatTypeTest2);
                            ((Track) parts.get(0)).addEvent(new TimeSignatureEvent(cursorTick, 0, beats, beatType, 24, 8));
                        }
                    }
                }

                if (staffDetails.getNodeName().equals("sound"))
                {
                    String tempoCheck = ((Element) staffDetails).getAttribute("tempo").trim();

                    if (!tempoCheck.equals(""))
                    {
                        // The value is truncated to an int first. Tempo 120 gives 500000
                        // microseconds per quarter, and tempo 0 throws ArithmeticException.
                        int bpm2 = (int) Double.parseDouble(tempoCheck);
                        // Note 60000000 = microseconds per minute for tempo conversion
                        ((Track) parts.get(0)).addEvent(new TempoEvent(cursorTick, 0, 60000000 / bpm2));
                    }
                }

                if (staffDetails.getNodeName().equals("barline"))
                {
                    // 1 = left, 2 = right
                    int barlineLocation = ((Element) staffDetails).getAttribute("location").equals("left") ? 1 : 2;
                    boolean isDuplicate = false;
                    // Track.barlines is static and shared by all parts, so a barline repeated in
                    // several parts at the same tick and side is recorded once.
                    for (int q = 0; q < Track.barlines.size(); q++)
                    {
                        if (((Marker) Track.barlines.get(q)).tick == cursorTick && ((Marker) Track.barlines.get(q)).location == barlineLocation)
                        {
                            isDuplicate = true;
                            break;
                        }
                    }
                    // The barline tick is noted even for a duplicate, so dynamics at this tick are
                    // still muted.
                    thisBarline = cursorTick;
                    measureCount = -1;

                    if (!isDuplicate)
                    {
                        if (((Element) staffDetails).getAttribute("location").equals("left")) barlineLocation = 1;
                        else barlineLocation = 2;
                        String barStyle = "";
                        if (findChildNode(staffDetails, "bar-style") != null) barStyle = getChildText(staffDetails, "bar-style");
                        String ending = "";
                        String endingType = "";
                        Node barline = findChildNode(staffDetails, "ending");
                        if (barline != null)
                        {
                            ending = ((Element) barline).getAttribute("number").trim();
                            endingType = ((Element) barline).getAttribute("type").trim();
                        }

                        Marker thisBarline1 = new Marker(cursorTick, barlineLocation);
                        thisBarline1.barStyle = barStyle;
                        if (!ending.equals("") && !endingType.equals(""))
                        {
                            // Ending numbers other than 1 and 2 are ignored. A list such as "1, 2"
                            // makes parseDouble throw. Codes: 1 start, 2 stop, 3 any other type.
                            if ((int) Double.parseDouble(ending) == 1)
                            {
                                if (endingType.equals("start"))
                                {
                                    thisBarline1.firstEnding = 1;
                                    events.add(new Note(cursorTick, 0, 1));
                                }
                                else if (endingType.equals("stop")) thisBarline1.firstEnding = 2;
                                else thisBarline1.firstEnding = 3;
                            }
                            if ((int) Double.parseDouble(ending) == 2)
                            {
                                if (endingType.equals("start"))
                                {
                                    thisBarline1.secondEnding = 1;
                                    midiNumberList.add(new SignMarker(cursorTick, 0, 1));
                                }
                                else if (endingType.equals("stop")) thisBarline1.secondEnding = 2;
                                else thisBarline1.secondEnding = 3;
                            }
                        }

                        Node repeat = findChildNode(staffDetails, "repeat");
                        int repType;
                        boolean repActive;

                        if (repeat != null)
                        {
                            repActive = true;
                            if (((Element) repeat).getAttribute("direction").equals("forward"))
                            {
                                repType = 1;  // repeat start
                                midiNumberList.add(new SignMarker(cursorTick, 0, 0));
                            }
                            else
                            {
                                repType = 2;
                                // A backward repeat closing a first ending gets jump type 2; any
                                // other backward repeat gets 0. This relies on the ending being
                                // read before the repeat.
                                if (thisBarline1.firstEnding == 2) events.add(new Note(cursorTick, 0, 2));
                                else events.add(new Note(cursorTick, 0, 0));
                            }
                        }
                        else
                        {
                            repType = 0;
                            repActive = false;
                        }

                        thisBarline1.hasRepeat = repActive;
                        thisBarline1.repeatType = repType;

                        Track.barlines.add(thisBarline1);
                    }
                }

                // These are reset for every child element, so staff and offset never carry over
                // between directions.
                String test = "";
                int staffNo = 0;
                int offset = 0;
                if (staffDetails.getNodeName().equals("direction"))
                {
                    String dynLine = ((Element) staffDetails).getAttribute("placement");

                    // Placement codes: 1 above, 2 below, 0 absent or other.
                    int dynLinePlacement = dynLine.equals("above") ? 1 : 0;
                    if (dynLine.equals("below")) dynLinePlacement = 2;

                    // A direction with no staff element goes to staff 1 in a two-staff part and to
                    // staff 0 otherwise.
                    if (findChildNode(staffDetails, "staff") != null)
                    {
                        String staffNoTest = getChildText(staffDetails, "staff");
                        if (!staffNoTest.equals("")) staffNo = (int) Double.parseDouble(staffNoTest);
                    }
                    else if (staffTwo)
                    {
                        staffNo = 1;
                    }
                    else
                    {
                        staffNo = 0;
                    }

                    if (findChildNode(staffDetails, "offset") != null)
                    {
                        String offsetTest = getChildText(staffDetails, "offset");
                        // The offset is truncated before scaling, so 1.5 at scale 20 gives 20
                        // ticks.
                        offset = (int) Double.parseDouble(offsetTest) * durationScale;
                    }

                    // getElementsByTagName also returns nested direction-type elements, in
                    // document order.
                    NodeList directionList = ((Element) staffDetails).getElementsByTagName("direction-type");

                    for (int dir = 0; dir < directionList.getLength(); dir++)
                    {
                        Node directionNode = directionList.item(dir);
                        if (directionNode != null)
                        {
                            Node wedge = findChildNode(directionNode, "octave-shift");

                            if (wedge != null)
                            {
                                String octaveShiftCheck = ((Element) wedge).getAttribute("type");

                                int octaveShiftNumber = 0;

                                // Shift codes: 1 down, 2 up, 3 stop, 4 continue, 0 other. Active
                                // state and type persist across measures until a stop.
                                if (octaveShiftCheck.equals("down"))
                                {
                                    octaveShiftNumber = 1;
                                    octaveShiftActive = true;
                                    octaveShiftDirection = 1;
                                }
                                else if (octaveShiftCheck.equals("up"))
                                {
                                    octaveShiftNumber = 2;
                                    octaveShiftActive = true;
                                    octaveShiftDirection = 2;
                                }
                                else if (octaveShiftCheck.equals("stop"))
                                {
                                    octaveShiftNumber = 3;
                                    octaveShiftActive = false;
                                    octaveShiftDirection = 0;
                                }
                                else if (octaveShiftCheck.equals("continue")) octaveShiftNumber = 4;

                                PositionInfo octaveShiftInfo = new PositionInfo(cursorTick + offset, octaveShiftNumber);

                                ((Track) parts.get(currentPart)).octaveShifts.add(octaveShiftInfo);
                            }

                            Node wedge2 = findChildNode(directionNode, "wedge");

                            if (wedge2 != null)
                            {
                                String wedgeCheck = ((Element) wedge2).getAttribute("type");
                                String wedgeSpread = ((Element) wedge2).getAttribute("spread");
                                int wedgeType = 0;

                                if (wedgeCheck.equals("crescendo")) wedgeType = 1;
                                else if (wedgeCheck.equals("diminuendo")) wedgeType = 2;
                                else if (wedgeCheck.equals("stop")) wedgeType = 3;

                                Hairpin wedge1 = new Hairpin(cursorTick + offset, wedgeType);
                                if (!wedgeSpread.equals(""))
                                {
                                    double widthCalc = Double.parseDouble(wedgeSpread);

                                    // The spread is rounded to the nearest whole number, so 7.5
                                    // gives 8.
                                    widthCalc = Math.round(widthCalc);

                                    wedge1.spread = (int) widthCalc;
                                }

                                // default opening for diminuendo hairpins without a spread
                                if (wedge1.type == 2 && wedge1.spread == 0)
                                {
                                    wedge1.spread = 15;
                                }

                                wedge1.placement = dynLinePlacement;

                                ((Track) parts.get(currentPart)).hairpins.add(wedge1);
                            }

                            Node wedge3 = findChildNode(directionNode, "dynamics");

                            Dynamics dyn1;

                            if (wedge3 != null)
                            {
                                NodeList dynList = wedge3.getChildNodes();
                                // The first child element's tag name is taken as the marking, so a
                                // child f yields "f". Text nodes start with '#' and are passed
                                // over.
                                for (int dc = 0; dc < dynList.getLength(); dc++)
                                {
                                    test = dynList.item(dc).getNodeName();

                                    if (test != null && !test.equals("") && !test.startsWith("#")) {
                                        break; // Dynamic value in "test"
                                    }
                                }
                                if (test != null && !test.equals("")) {
                                    dyn1 = new Dynamics(2, cursorTick, test);
                                    dyn1.offset = dynLinePlacement;
                                    dyn1.repeat = staffNo;
                                    // A marking at the barline tick or at the measure's first tick
                                    // is created muted.
                                    if (thisBarline == dyn1.ticks) dyn1.muted = true;
                                    if (countM == dyn1.ticks) dyn1.muted = true;
                                }
                                else dyn1 = null;
                            }
                            else dyn1 = null;

                            // Words, segno and coda are checked in turn, each replacing dyn1, so
                            // only the last found in one direction-type is kept. Segno and coda
                            // reuse the text left in test.
                            if (findChildNode(directionNode, "words") != null)
                            {
                                test = getChildText(directionNode, "words");

                                dyn1 = new Dynamics(1, cursorTick, test);
                                dyn1.offset = dynLinePlacement;
                                dyn1.repeat = staffNo;
                                if (thisBarline == dyn1.ticks) dyn1.muted = true;
                                if (countM == dyn1.ticks) dyn1.muted = true;
                            }

                            if (findChildNode(directionNode, "segno") != null)
                            {
                                dyn1 = new Dynamics(3, cursorTick, test);
                                dyn1.offset = dynLinePlacement;
                                dyn1.repeat = staffNo;
                                if (thisBarline == dyn1.ticks) dyn1.muted = true;
                                if (countM == dyn1.ticks) dyn1.muted = true;
                            }

                            if (findChildNode(directionNode, "coda") != null)
                            {
                                dyn1 = new Dynamics(4, cursorTick, test);
                                dyn1.offset = dynLinePlacement;
                                dyn1.repeat = staffNo;
                                if (thisBarline == dyn1.ticks) dyn1.muted = true;
                                if (countM == dyn1.ticks) dyn1.muted = true;
                            }

                            // Staff 1 or 2 goes into that staff's list and into the combined list.
                            // Any higher staff number is dropped.
                            if (dyn1 != null)
                            {
                                // Make sure a dynamic was found
                                if (staffNo == 0)
                                {
                                    ((Track) parts.get(currentPart)).dynamics.add(dyn1);
                                }
                                else if (staffNo == 1)
                                {
                                    ((Track) parts.get(currentPart)).dynamicsUpper.add(dyn1);

                                    ((Track) parts.get(currentPart)).dynamics.add(dyn1);
                                }
                                else if (staffNo == 2)
                                {
                                    ((Track) parts.get(currentPart)).dynamicsLower.add(dyn1);

                                    ((Track) parts.get(currentPart)).dynamics.add(dyn1);
                                }
                            }
                        }
                    }

                    Node soundNode = findChildNode(staffDetails, "sound");
                    if (soundNode != null)
                    {
                        Element d = (Element) soundNode;

                        String soundDiv = d.getAttribute("divisions").trim();
                        int soundDiv2;  // divisions setting

                        if (!soundDiv.equals("")) soundDiv2 = (int) Double.parseDouble(soundDiv);
                        else soundDiv2 = 0;

                        String bpmText2 = d.getAttribute("tempo").trim();

                        if (!bpmText2.equals(""))
                        {
                            int bpm3 = (int) Double.parseDouble(bpmText2);

                            ((Track) parts.get(0)).addEvent(new TempoEvent(cursorTick, 0, 60000000 / bpm3));
                        }

                        // Sound attributes add at most one marker per tick and type. Jump types: 0
                        // repeat back, 1 first ending, 2 repeat back from first ending, 3 dal
                        // segno, 4 da capo, 5 fine, 6 to coda.
                        if (!d.getAttribute("dacapo").trim().equals(""))
                        {
                            boolean gotLoc = false;
                            for (int daLoc = 0; daLoc < events.size(); daLoc++)
                            {
                                if (((Note) events.get(daLoc)).channel == cursorTick && ((Note) events.get(daLoc)).program == 4) gotLoc = true;
                            }
                            if (!gotLoc) events.add(new Note(cursorTick, 0, 4));
                        }

                        String segno = d.getAttribute("segno").trim();

                        if (!segno.equals(""))
                        {
                            boolean gotLoc = false;
                            // Sign types: 0 repeat start, 1 second ending, 4 segno, 5 coda.
                            for (int segLoc = 0; segLoc < midiNumberList.size(); segLoc++)
                            {
                                if (((SignMarker) midiNumberList.get(segLoc)).tick == cursorTick && ((SignMarker) midiNumberList.get(segLoc)).type == 4) gotLoc = true;
                            }
                            if (!gotLoc)
                            {
                                SignMarker sm = new SignMarker(cursorTick, 0, 4);
                                sm.label = segno;
                                sm.divisions = soundDiv2;  // segno divisions setting
                                midiNumberList.add(sm);
                            }
                        }

                        String dalsegno = d.getAttribute("dalsegno").trim();
                        if (!dalsegno.equals(""))
                        {
                            boolean gotLoc = false;
                            for (int daLoc = 0; daLoc < events.size(); daLoc++)
                            {
                                if (((Note) events.get(daLoc)).channel == cursorTick && ((Note) events.get(daLoc)).program == 3) gotLoc = true;
                            }
                            if (!gotLoc)
                            {
                                Note dalSegnoMarker = new Note(cursorTick, 0, 3);
                                dalSegnoMarker.label = dalsegno;       // compared with the segno destination
                                dalSegnoMarker.divisions = soundDiv2;
                                events.add(dalSegnoMarker);
                            }
                        }

                        String tocoda = d.getAttribute("tocoda").trim();

                        if (!tocoda.equals(""))
                        {
                            boolean gotLoc = false;
                            for (int toCoLoc = 0; toCoLoc < events.size(); toCoLoc++)
                            {
                                if (((Note) events.get(toCoLoc)).channel == cursorTick && ((Note) events.get(toCoLoc)).program == 6) gotLoc = true;
                            }
                            if (!gotLoc)
                            {
                                Note toCodaMarker = new Note(cursorTick, 0, 6);
                                toCodaMarker.label = tocoda;
                                toCodaMarker.divisions = soundDiv2;
                                events.add(toCodaMarker);
                            }
                        }

                        String coda = d.getAttribute("coda").trim();
                        if (!coda.equals(""))
                        {
                            boolean gotLoc = false;
                            for (int coLoc = 0; coLoc < midiNumberList.size(); coLoc++)
                            {
                                if (((SignMarker) midiNumberList.get(coLoc)).tick == cursorTick && ((SignMarker) midiNumberList.get(coLoc)).type == 5) gotLoc = true;
                            }
                            if (!gotLoc)
                            {
                                SignMarker sm = new SignMarker(cursorTick, 0, 5);
                                sm.label = coda;
                                sm.divisions = soundDiv2;  // coda divisions setting
                                midiNumberList.add(sm);
                            }
                        }

                        if (!d.getAttribute("fine").trim().equals(""))
                        {
                            boolean gotLoc = false;
                            for (int fineLoc = 0; fineLoc < events.size(); fineLoc++)
                            {
                                if (((Note) events.get(fineLoc)).channel == cursorTick && ((Note) events.get(fineLoc)).program == 5) gotLoc = true;
                            }
                            if (!gotLoc)
                            {
                                Note fineMarker = new Note(cursorTick, 0, 5);
                                events.add(fineMarker);
                            }
                        }

                        d.getAttribute("dynamics").trim();
                    }
                }

                if (staffDetails.getNodeName().equals("backup"))
                {
                    // The grace and ornament placement runs before the cursor moves back, because
                    // it uses the cursor of the voice that just ended.
                    if (backupActive)
                    {
                        // place the pending grace notes around the ornamented note
                        if (GraceNotes.notes.size() > 0)
                        {
                            int channel = ((Track) parts.get(currentPart)).channel;
                            backupTotal = 0;
                            int graceCount = GraceNotes.notes.size();
                            if (graceCount == 1)
                            {
                                int steps = 0;
                                PianoNote grace = (PianoNote) GraceNotes.notes.get(0);
                                int span = 0;
                                int mainPitch = 1;
                                if (backupActive)
                                {
                                    steps = mapSubdivision(trillNote.lengthCode);
                                    // The ornament span is shared among the trill steps and the
                                    // grace note. Example: span 480, offset 0, steps 2 gives 480 *
                                    // 1/6 = 80 ticks.
                                    span = (int) ((backupTicks - trillNote.accidental) * (1.0 / (steps * 2 + 2)));
                                    mainPitch = trillNote.data1 + computeNoteOffset(trillNote);
                                    grace.tick -= span;
                                    grace.columnX = grace.tick;
                                }
                                int graceLen = getNoteTicks(5, divisions);
                                // The grace length is capped at getNoteTicks(5, divisions), or at
                                // the span if that is shorter.
                                if (span <= graceLen) graceLen = span;
                                grace.stemDirection = graceLen;
                                grace.stemLength = 1;
                                backupTotal += graceLen;
                                ((Track) parts.get(currentPart)).notes.add(grace);
                                int offLen = backupActive ? graceLen : (int) (graceLen * 0.9);
                                ((Track) parts.get(currentPart)).addEvent(grace);
                                ((Track) parts.get(currentPart)).addEvent(new EightStepSettings(offLen + grace.tick, 0, channel, grace.data1, 0));
                                if (backupActive)
                                {
                                    ((Track) parts.get(currentPart)).addEvent(new EightStepSettings(trillNote.tick + graceLen, 0, channel, trillNote.data1, 0));
                                    addRepeatBlocks(graceLen, channel, mainPitch, steps);
                                }
                                GraceNotes.clear();
                            }
                            else if (graceCount == 2)
                            {
                                int steps = 0;
                                int graceLen = 0;
                                int mainPitch = 1;
                                for (int n = 0; n < graceCount; n++)
                                {
                                    PianoNote grace = (PianoNote) GraceNotes.notes.get(n);
                                    int span;
                                    if (backupActive)
                                    {
                                        steps = mapSubdivision(trillNote.lengthCode);
                                        // With two grace notes the divisor is steps * 2 + 3.
                                        // Example: 480 with steps 2 gives 68 ticks.
                                        span = (int) ((backupTicks - trillNote.accidental) * (1.0 / (steps * 2 + 3)));
                                        mainPitch = trillNote.data1 + computeNoteOffset(trillNote);
                                    }
                                    else
                                    {
                                        span = graceLen;
                                    }
                                    graceLen = getNoteTicks(5, divisions);
                                    // With two grace notes and an ornament, the grace length is
                                    // always the span, uncapped by getNoteTicks.
                                    if (backupActive || span <= graceLen) graceLen = span;
                                    grace.stemDirection = graceLen;
                                    grace.stemLength = graceCount - n;
                                    backupTotal += graceLen;
                                    if (backupActive)
                                    {
                                        // Each grace is moved back by (graceCount - n) * graceLen.
                                        // With graceLen 60 the first moves back 120 and the second
                                        // 60, so they keep their written order before the
                                        // ornament.
                                        grace.tick -= (graceCount - n) * graceLen;
                                        grace.columnX = grace.tick;
                                    }
                                    else
                                    {
                                        grace.tick += graceLen * n;
                                        grace.columnX = grace.tick;
                                    }
                                    ((Track) parts.get(currentPart)).notes.add(grace);
                                    int offLen = backupActive ? graceLen : (int) (graceLen * 0.9);
                                    ((Track) parts.get(currentPart)).addEvent(grace);
                                    ((Track) parts.get(currentPart)).addEvent(new EightStepSettings(offLen + grace.tick, 0, channel, grace.data1, 0));
                                }
                                if (backupActive)
                                {
                                    ((Track) parts.get(currentPart)).addEvent(new EightStepSettings(trillNote.tick + graceLen, 0, channel, trillNote.data1, 0));
                                    addRepeatBlocks(graceLen, channel, mainPitch, steps);
                                }
                                GraceNotes.clear();
                            }
                            else
                            {
                                int steps = 0;
                                int graceLen = 0;
                                int mainPitch = 1;
                                for (int n = 0; n < graceCount; n++)
                                {
                                    PianoNote grace = (PianoNote) GraceNotes.notes.get(n);
                                    int span;
                                    if (backupActive)
                                    {
                                        steps = mapSubdivision(trillNote.lengthCode);
                                        // With three or more graces the divisor is steps * 2 +
                                        // graceCount + 1. Example: 480 with steps 2 and three
                                        // graces gives 60 ticks, capped by getNoteTicks.
                                        span = (int) ((backupTicks - trillNote.accidental) * (1.0 / (steps * 2 + graceCount + 1)));
                                        mainPitch = trillNote.data1 + computeNoteOffset(trillNote);
                                    }
                                    else
                                    {
                                        span = graceLen;
                                    }
                                    graceLen = getNoteTicks(5, divisions);
                                    if (span <= graceLen) graceLen = span;
                                    grace.stemDirection = graceLen;
                                    grace.stemLength = graceCount - n;
                                    backupTotal += graceLen;
                                    if (backupActive)
                                    {
                                        grace.tick -= (graceCount - n) * graceLen;
                                        grace.columnX = grace.tick;
                                    }
                                    else
                                    {
                                        grace.tick += graceLen * n;
                                        grace.columnX = grace.tick;
                                    }
                                    ((Track) parts.get(currentPart)).notes.add(grace);
                                    int offLen = backupActive ? graceLen : (int) (graceLen * 0.9);
                                    ((Track) parts.get(currentPart)).addEvent(grace);
                                    ((Track) parts.get(currentPart)).addEvent(new EightStepSettings(offLen + grace.tick, 0, channel, grace.data1, 0));
                                }
                                if (backupActive)
                                {
                                    ((Track) parts.get(currentPart)).addEvent(new EightStepSettings(trillNote.tick + graceLen, 0, channel, trillNote.data1, 0));
                                    addRepeatBlocks(graceLen, channel, mainPitch, steps);
                                }
                                GraceNotes.clear();
                            }
                            if (!backupActive)
                            {
                                insertMarker(cursorTick, graceCount, backupTotal);
                            }
                            if (backupActive)
                            {
                                // The shift starts backupTotal ticks before the cursor, the ticks
                                // taken by the graces. The ornament state is then cleared so a
                                // later backup does not place it again.
                                insertMarker(cursorTick - backupTotal, graceCount, backupTotal);
                                backupActive = false;
                                trillNote = null;
                                backupTicks = 0;
                            }
                        }
                        else
                        {
                            // backupTotal is kept only while a grace shift is recorded at the cursor tick.
                            if (valueForKey(cursorTick) <= 0)
                            {
                                backupTotal = 0;
                            }
                            if (backupActive)
                            {
                                int steps = mapSubdivision(trillNote.lengthCode);
                                // Without grace notes the divisor is steps * 2 + 1. Example: span
                                // 480 with steps 3 gives 68 ticks.
                                int span = (int) ((backupTicks - trillNote.accidental) * (1.0 / (steps * 2 + 1)));
                                int mainPitch = trillNote.data1 + computeNoteOffset(trillNote);
                                int channel = ((Track) parts.get(currentPart)).channel;
                                ((Track) parts.get(currentPart)).addEvent(new EightStepSettings(trillNote.tick + span, 0, channel, trillNote.data1, 0));
                                addRepeatBlocks(span, channel, mainPitch, steps);
                                backupActive = false;
                                trillNote = null;
                                backupTicks = 0;
                            }
                        }
                    }
                    // A deferred tempo is written at the cursor before the backup moves it;
                    // currentEvent must be set whenever tempoPending is true.
                    if (tempoPending)
                    {
                        ((Track) parts.get(0)).addEvent(new TempoEvent(cursorTick, 0, currentEvent.getTempo()));
                        tempoPending = false;
                    }
                    String duration = getChildText(staffDetails, "duration");
                    // The duration is truncated to an int before scaling, so 1.5 divisions at
                    // scale 20 moves back 20 ticks, not 30.
                    cursorTick = cursorTick - (int) Double.parseDouble(duration) * durationScale;
                    // After a backup only dynamics at tick 0 can match the barline-tick muting.
                    thisBarline = 0;
                }

                if (staffDetails.getNodeName().equals("forward"))
                {
                    // As with backup, a fractional duration is truncated before scaling.
                    cursorTick += durationScale * (int) Double.parseDouble(getChildText(staffDetails, "duration"));
                }

                if (staffDetails.getNodeName().equals("note"))
                {
                    parseNote(partIndex, staffDetails);
                }

                // Only counted once a time signature gives a positive measure span.
                if (measure_start + computeTickSpan() <= cursorTick && computeTickSpan() > 0) pastMeasureEnd = true;
            }

            // an implicit next measure without a numeric number continues this one
            if (y + 1 < measureList.getLength())
            {
                Element nextMeasure = (Element) measureList.item(y + 1);
                String number = nextMeasure.getAttribute("number");
                boolean badNumber = false;
                if (number != null)
                {
                    try
                    {
                        Integer.parseInt(number);
                    }
                    catch (NumberFormatException ex)
                    {
                        badNumber = true;
                    }
                }
                boolean implicit = nextMeasure.getAttribute("implicit").equals("yes");
                // Only the combination of implicit and non-numeric counts. A numbered implicit
                // measure, such as a pickup bar, still closes normally.
                if (badNumber && implicit)
                {
                    continue;
                }
            }

            boolean splitFlag = false;

            // Counts measures once endingOpen is set. The second one raises splitFlag, and
            // beamState -1 stops any further counting for this part.
            if (beamState >= 0 && endingOpen)
            {
                beamState++;
                if (beamState > 1)
                {
                    splitFlag = true;
                    beamState = -1;
                }
            }

            // A split in mid-measure cuts the track at the cursor by the time left in the bar.
            // Example: measure_start 1920, span 1920, cursor 2400 splits off 1440 ticks and moves
            // the cursor to 3840.
            if (splitFlag && cursorTick > measure_start && cursorTick < measure_start + computeTickSpan())
            {
                ((Track) parts.get(currentPart)).splitAt(cursorTick, measure_start + computeTickSpan() - cursorTick);

                countM2 = measure_start + computeTickSpan() - cursorTick;
                boolean gotMark = false;
                for (int mark = 0; mark < midiNumberList.size(); mark++)
                {
                    // A sign marker is added only if none already lies at or before the
                    // remaining-length tick.
                    if (((SignMarker) midiNumberList.get(mark)).tick <= measure_start + computeTickSpan() - cursorTick) gotMark = true;
                }
                if (!gotMark)
                {
                    SignMarker sm = new SignMarker(measure_start + computeTickSpan() - cursorTick, 0, 0);
                    midiNumberList.add(sm);
                }

                for (int barS = 0; barS < Track.barlines.size() && ((Marker) Track.barlines.get(barS)).tick >= cursorTick; barS++) {}
                cursorTick = measure_start + computeTickSpan();
            }
            else if (splitFlag && cursorTick == measure_start)
            {
                cursorTick = measure_start;
            }
            else if (splitFlag && cursorTick == measure_start + computeTickSpan())
            {
                boolean gotMark = false;
                for (int mark = 0; mark < midiNumberList.size(); mark++)
                {
                    if (((SignMarker) midiNumberList.get(mark)).tick == measure_start - computeTickSpan())
                    {
                        gotMark = true;
                        break;
                    }
                }
                if (!gotMark)
                {
                    SignMarker sm = new SignMarker(measure_start - computeTickSpan(), 0, 0);
                    midiNumberList.add(0, sm);  // first, as Score reads the list in tick order
                }
            }

            // An unfilled measure moves measure_start on only while beamState is exactly 1.
            // Otherwise the next measure starts at the same tick.
            if (!pastMeasureEnd && cursorTick < measure_start + computeTickSpan())
            {
                if (beamState == 1)
                {
                    // Measure length is beats * divisions * 4 / beatType * durationScale. Example:
                    // 3/4 with divisions 24 and scale 20 gives 1440; 6/8 gives 6 * 24 / 2 * 20 =
                    // 1440. Any other beat type leaves measure_start unchanged.
                    if (beatType == 1) measure_start += beats * divisions * 4 * durationScale;
                    else if (beatType == 2) measure_start += beats * divisions * 2 * durationScale;
                    else if (beatType == 4) measure_start += beats * divisions * 1 * durationScale;
                    else if (beatType == 8) measure_start += beats * divisions / 2 * durationScale;
                    else if (beatType == 16) measure_start += beats * divisions / 4 * durationScale;
                }
            }
            else
            {
                if (beatType == 1) measure_start += beats * divisions * 4 * durationScale;
                else if (beatType == 2) measure_start += beats * divisions * 2 * durationScale;
                else if (beatType == 4) measure_start += beats * divisions * 1 * durationScale;
                else if (beatType == 8) measure_start += beats * divisions / 2 * durationScale;
                else if (beatType == 16) measure_start += beats * divisions / 4 * durationScale;

                // On an overfull measure, dirty moves the bar start up to the cursor. Otherwise
                // the cursor is pulled back to the nominal bar end.
                if (cursorTick > measure_start)
                {
                    if (dirty) measure_start = cursorTick;
                    else cursorTick = measure_start;
                }
                // On an underfull measure the cursor jumps forward to the next bar start, so rests
                // need not fill the bar.
                if (cursorTick < measure_start) cursorTick = measure_start;
            }
        }
        measureEnd = true;
        Track track = (Track) parts.get(currentPart);

        // Chord groups are read only after finish, so staff splitting sees the final grouping.
        track.finish();

        if (staffTwo)
        {
            ArrayList newUpperList = new ArrayList<>();
            ArrayList newLowerList = new ArrayList<>();
            // Groups are divided by sustainFlag: 1 upper, 2 lower. A group that is not mixed is
            // placed by its first note, so an empty group would throw.
            for (int b = 0; b < track.chordGroups.size(); b++)
            {
                Note2 group = (Note2) track.chordGroups.get(b);
                if (group.testMixed())
                {
                    Note2 newGroup1 = new Note2(group.index);
                    Note2 newGroup2 = new Note2(group.index);

                    for (int s = 0; s < group.notes.size(); s++)
                    {
                        PianoNote thisNote = (PianoNote) group.notes.get(s);
                        if (thisNote.sustainFlag == 1) newGroup1.notes.add(thisNote);
                        if (thisNote.sustainFlag == 2) newGroup2.notes.add(thisNote);
                    }
                    newGroup1.findExtremes();
                    newGroup2.findExtremes();
                    newUpperList.add(newGroup1);
                    newLowerList.add(newGroup2);
                }
                else
                {
                    if (((PianoNote) group.notes.get(0)).sustainFlag == 1) newUpperList.add(group);
                    if (((PianoNote) group.notes.get(0)).sustainFlag == 2) newLowerList.add(group);
                }
            }
            track.upperGroups = newUpperList;
            // lastUpper is -1 when the upper staff is empty.
            track.lastUpper = track.upperGroups.size() - 1;

            // The lower staff always gets at least one group, a placeholder note at tick 0 added
            // to the track's note list.
            if (newLowerList.size() == 0)
            {
                Note2 blankChord = new Note2(0);
                int channel = ((Track) parts.get(currentPart)).channel;
                PianoNote n = new PianoNote(0, 0, channel, 1, 100);
                n.track2 = 1;
                n.dotted = true;
                n.lengthCode = 1;
                ((Track) parts.get(currentPart)).notes.add(n);
                blankChord.notes.add(n);
                newLowerList.add(blankChord);
            }

            track.lowerGroups = newLowerList;
            track.lastLower = track.lowerGroups.size() - 1;
        }

        track.lastGroup = track.chordGroups.size() - 1;
        track.clefIndex = clef;

        // Tempo defaults are added once, while the first part (currentPart 1) is parsed.
        if (currentPart == 1)
        {
            if (TempoEvent.tempoEvents.size() == 0)
            {
                ((Track) parts.get(0)).addEvent(new TempoEvent());
            }
            else if (((TempoEvent) TempoEvent.tempoEvents.get(TempoEvent.tempoEvents.size() - 1)).tick > 0)
            {
                TempoEvent c = new TempoEvent();

                ((Track) parts.get(0)).addEvent(c);
                TempoEvent.tempoEvents.add(0, c);
            }
        }

        // Each track is given at least one volume controller, pan controller and program at tick
        // 0, as a MIDI note track is, so later lookups (the Live mixer's) never see an empty list.
        if (track.controllers.size() == 0)
        {
            Controller c = new Controller(0, track.channel, 7, 100);
            track.addEvent(c);

            track.controllers.add(c);
            track.controllerValues.add(Integer.valueOf(c.data2));
        }

        if (track.sustainControllers.size() == 0)
        {
            Controller sus = new Controller(0, track.channel, 10, 64);
            track.addEvent(sus);

            track.sustainControllers.add(sus);
        }

        if (track.programs.size() == 0)
        {
            NoteEvent e = new NoteEvent(0, track.channel, 0);

            track.addEvent(e);

            track.programs.add(e);

            track.noteEventValues.add(Integer.valueOf(e.data1));
        }
    }

	protected static boolean isPlaying = false;

	protected static boolean isRecording=false;
	
	protected static String fileNameText="";

	int layoutCount;
	int savedTick; //To keep current measure info. before re-layoutting on given tick
	
	int noteIndex;
	
	Dialog statusDialog=null;
	
	ImageButton downButton;

	private int tempoIndex;
	
	com.a.a.a.a.d adLoader;
	com.a.a.a.a.e adListener;
	
	public View.OnClickListener clickListener;

	protected boolean layoutFlag;
	protected boolean optionFlag = false;
	

	
	protected void layoutNotes(int widthMeasure, boolean forLandscape){
		
		int div = midiFile.getDivision();
		
		Track track = null;
		

		for (int i = 0; i< midiFile.getTracks().size(); i++) {// start from 0
			track = (Track)midiFile.getTracks().get(i);
			if (track.primary) break;
		}
		
		if (track.notes.size()==0) {
			saveMidiFile();
			if (forLandscape) scoreView.loadMidiFile("");
			return;
		}
		
		int seqN = 0;
		
		boolean quitSearch=false;
		
		int channelN = 0;
		
		while (channelN < channelList.size()) {
			
			ScoreRenderer row = (ScoreRenderer)channelList.get(channelN);
			
	        int mea = row.startTick;
	        
			// N is the bar's beat count and L its beat unit. A beat position is mea plus pane3
			// units of div*2 when L is 2, div when L is 4, and div/2 when L is 8. With div 480 in
			// 6/8 from tick 0, the eighths fall at 0, 240, 480 and 720.
			int N = TimeSignatureEvent.beatCount(row.startTick);
			int L = TimeSignatureEvent.beatUnit(row.startTick);
			
			// skip notes before this bar; a note at or past the limit ends the search
			while (true) {

				// A note at or past widthMeasure sets quitSearch, which ends the search for every
				// remaining row. seqN is never moved back, so rows must come in ascending
				// startTick order.
				PianoNote on = (PianoNote)track.notes.get(seqN);
				if (on.columnX>=widthMeasure) quitSearch = true;
				else if (on.columnX<row.startTick) {
					seqN++;
					continue;
				}
				
				break;

			}
			
			if (!quitSearch) {
				// Note seqN+pane3 is paired with beat pane3, so a note gets a beat volume only
				// when its columnX lands exactly on that beat's tick. Any other note keeps its
				// volume.
				for (int pane3=0;pane3<N;pane3++) {
					PianoNote on = (PianoNote)track.notes.get(seqN+pane3);
					if (on.columnX<widthMeasure) {
						if ((L==2)&&(N==6)) {
							if (pane3 == 3) {
								// In six-beat bars, beat 3 takes beat4StrongVolume2 and the other
								// beats take beatVolumeOf(pane3).
								if (on.columnX == mea + 3 * div * 2) on.data2=beat4StrongVolume2;
							} else
								if ((on.columnX == mea + pane3 * div * 2)) on.data2=beatVolumeOf(pane3);
						} else
						if ((L==2)&&(on.columnX == mea + pane3 * div * 2)) on.data2 = beatVolumeOf(pane3);
						if ((L==4)&&(N==6)) {
							if (pane3 == 3) {
								if (on.columnX==mea+3*div) on.data2=beat4StrongVolume2;
							} else
							if (on.columnX == mea+pane3*div) on.data2 = beatVolumeOf(pane3);
						} else
						if ((L==4)&&(on.columnX == mea+pane3*div)) on.data2 = beatVolumeOf(pane3);
						if ((L==8)&&((N==9)||(N==12))) {
							if (pane3 % 3 == 0) {
								// In 9/8 and 12/8, only every third eighth is a beat, and its
								// volume comes from beatVolumeOf(pane3/3).
								if (on.columnX == mea+pane3*div/2) on.data2 = beatVolumeOf(pane3/3);
							}
						} else
						if ((L==8)&&(N==6)) {
							if (pane3 == 3) {
								if (on.columnX==mea+3*div/2) on.data2=beat4StrongVolume2;
							} else
							if (on.columnX == mea + pane3*div/2) on.data2 = beatVolumeOf(pane3);
						} else
						if ((L==8)&&(on.columnX == mea + pane3*div/2)) on.data2 = beatVolumeOf(pane3);
					} else break;
				}
			} else break;
			
			channelN++;
		}	
		
		saveMidiFile();
		
		if (forLandscape) scoreView.loadMidiFile("");
		
	}
	
	public void drawHollowNote(Canvas canvas, int x, int y, int value, Paint paint) {
		Paint.Style oldStyle = paint.getStyle();
		RectF outer = new RectF(x, y, x + 16, y + 16);
		// The second oval is inset 1 px at the top and bottom, which thickens the outline there.
		// The paint style is restored so the caller's Paint is unchanged.
		RectF inner = new RectF(x, y + 1, x + 16, y + 16 - 1);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawOval(outer, paint);
		canvas.drawOval(inner, paint);
		paint.setStyle(oldStyle);
	}
	
	public void drawSharp(Canvas canvas, int x, int y, Paint paint) {
		float oldWidth = paint.getStrokeWidth();
		// For x=100 and y=50, the verticals are at 88 and 96 from 46 to 74. Each bar runs from 83
		// to 101 and rises 2 px to the right.
		int left = x - 12;
		int right = x - 4;
		int top = y - 4;
		int bottom = y + 16 + 8;
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(right, top, right, bottom, paint);
		int barLeft = left - 5;
		int barRight = right + 5;
		int upperBar = top + 8;
		int lowerBar = bottom - 8;
		paint.setStrokeWidth(4.0F);
		canvas.drawLine(barLeft, upperBar, barRight, upperBar - 2, paint);
		canvas.drawLine(barLeft, lowerBar, barRight, lowerBar - 2, paint);
		paint.setStrokeWidth(oldWidth);
	}
	
	public void applyEqualizer(SeekBar bar) {
		int progress = bar.getProgress();
		// The SeekBar tag must hold the band index as a decimal string, or parseInt throws. Bands
		// 0 to 2 drive fxHandles, and any other band changes nothing.
		int band = Integer.parseInt((String) bar.getTag());
		if (band < 3) {
			BASS.BASS_DX8_PARAMEQ parameq = new BASS.BASS_DX8_PARAMEQ();
			BASS.BASS_FXGetParameters(fxHandles[band], parameq);
			// The slider position maps to the gain as progress - 10. For example, 16 gives +6, 10
			// gives 0 and 5 gives -5.
			parameq.fGain = progress - 10;
			BASS.BASS_FXSetParameters(fxHandles[band], parameq);
		}
		switch (band) {
			case 0:
				bandGainLow = progress;
				break;
			case 1:
				bandGainMid = progress;
				break;
			case 2:
				bandGainHigh = progress;
				break;
			default:
				break;
		}
	}
	
	//Shifts all velocity events of the track so that the current level becomes the target, clamped to 0..127
	protected void adjustVelocity(Track track, int target) {
		int current = averageDuration(track);
		// A negative current level leaves every event untouched. For example, current 80 and
		// target 100 give a delta of 20, and an event at 115 is clamped to 127.
		if (current >= 0) {
			int delta = target - current;
			for (int k = 0; k < track.velocityEvents.size(); k++) {
				PianoNote event = (PianoNote) track.velocityEvents.get(k);
				if (event.data2 + delta > 127) event.data2 = 127;
				else if (event.data2 + delta < 0) event.data2 = 0;
				else event.data2 += delta;
			}
		}
	}
	
	protected void setChannelValue(Track track, int number, int value) {
		for (int k = 0; k < track.programs.size(); k++) {
			// Control numbers start at 1, so number n sets index n-1. Numbers outside 1..size
			// change nothing.
			if (number == k + 1) {
				((NoteEvent) track.programs.get(k)).data1 = value;
				break;
			}
		}
	}
	
	public void scaleNoteLength(PianoNote note) {
		note.lengthCode *= 10;
	}
	 
	protected void showHelpPage(String titleString) {
		
		String html_path = null;
		
		// The asset is chosen by the file-name prefix. A path with no known prefix returns without
		// a dialog, and midiFilePath must not be null.
		if (midiFilePath.startsWith("ms-005")) 
			html_path = "file:///android_asset/virtual.html";
		else if (midiFilePath.startsWith("ms-002")) 
			html_path = "file:///android_asset/virtualcon5.html";			
		else if (midiFilePath.startsWith("ms-007")) 
			html_path = "file:///android_asset/virtualtrepak.html";			
		else if (midiFilePath.startsWith("ms-001")) 
			html_path = "file:///android_asset/virtualtrout.html";			
		else if (midiFilePath.startsWith("ms-003")) 
			html_path = "file:///android_asset/virtualperpetuo.html";			
		else if ((midiFilePath.startsWith("ms-004"))
				||(midiFilePath.startsWith("ms-008"))||(midiFilePath.startsWith("ms-011"))
				||(midiFilePath.startsWith("ms-014"))) 
			html_path = "file:///android_asset/kunstmozart.html";			
		else if (midiFilePath.startsWith("ms-006")) 
			html_path = "file:///android_asset/kunstbeethoven.html";			
		else if (midiFilePath.startsWith("ms-010")) 
			html_path = "file:///android_asset/classical.html";			
		else if (midiFilePath.startsWith("ms-009")) 
			html_path = "file:///android_asset/musescore.html";			
		else if ((midiFilePath.startsWith("ms-012"))||(midiFilePath.startsWith("ms-013"))) 
			html_path = "file:///android_asset/mozartmidi.html";			

		else return;
			
		LayoutInflater inflater = (LayoutInflater) PlayMidi.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.source_web1,
		    (ViewGroup) findViewById(R.id.source_web1));
		WebView web1 = (WebView) layout.findViewById(R.id.source_web1);
		WebSettings websettings = web1.getSettings();
		// JavaScript is enabled so that any scripts in the asset pages run.
		websettings.setJavaScriptEnabled(true);
		web1.loadUrl(html_path);
		
		AlertDialog alertDialog = new AlertDialog.Builder(PlayMidi.this).create();
		alertDialog.setTitle(titleString);
		alertDialog.setView(layout);
		alertDialog.setButton("OK", new NoOpDialogListener3(this));

		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
	
	
	protected void showMessage(String titleString, String messageString) {
		AlertDialog alertDialog = new AlertDialog.Builder(PlayMidi.this).create();
		alertDialog.setTitle(titleString);
		alertDialog.setMessage(messageString);
		alertDialog.setButton("OK", new NoOpDialogListenerB(this));

		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
	
	  protected void showAboutDialog(String title, String message, String smallText) {
		  
		  LayoutInflater inflater = (LayoutInflater) PlayMidi.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		  View layout = inflater.inflate(R.layout.about,
				    (ViewGroup) findViewById(R.id.about_dialog));
		  TextView aboutText = (TextView) layout.findViewById(R.id.about_text);
		  TextView minorNotice = (TextView) layout.findViewById(R.id.minor_notice);
		  
		  View setRef = (View) layout.findViewById(R.id.go_update);
					  
		  Button setting = (Button) setRef;
		  // The multiplier keeps the button's own colors, and the added 0xAA0000 pushes them
		  // toward red.
		  setting.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFAA0000));
		  setting.setOnClickListener(new MarketLinkClickListener(this));
		  
		  AlertDialog alertDialog = new AlertDialog.Builder(PlayMidi.this).create();

			SpannableString s = new SpannableString(message);	
		    
	    	// Only email addresses are linked. LinkMovementMethod is what makes those links
	    	// respond to taps.
	    	Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);		    		    		    
		  
		    aboutText.setText(s);
		    aboutText.setMovementMethod(LinkMovementMethod.getInstance());

		    minorNotice.setText(smallText);
		  
			alertDialog.setTitle(title);
		  alertDialog.setInverseBackgroundForced(true);
		  alertDialog.setView(layout);
		  alertDialog.setButton("OK", new NoOpDialogListenerD(this));

		  alertDialog.setIcon(R.drawable.icon);
		  alertDialog.show();	    	    	
	    	    	    	    	
	  }
	
	
	protected void setFitToWidth(boolean isFit) {
		fitToWidth=isFit;
		// Before the score view exists, only the flag is stored.
		if (scoreView!=null) scoreView.setAutoScroll(isFit);
	}

	
	protected boolean isPointInToolbar(int x, int y) {

		int locs[] = new int[2];
		scoreView.getLocationOnScreen(locs);
		int posX = x - locs[0];
		int posY = y - locs[1];
		// Screen coordinates are made relative to the score view. The hit zone is the 80 px ending
		// at Page.staffHeight across and the top 50 px, with all bounds exclusive.
		if ((posX > (Page.staffHeight-80)) && (posX < Page.staffHeight) && (posY > 0) && (posY < 50)) return true;
		return false;
		
	}
	
	//If all staffs can be included and must go for a satisfactory screen layout without overflowing
	public boolean fitScoreToScreen(boolean forLandscape, Track track) {
		
		int defNoteSize = StaffRow.unit;

		if (debugLog) System.out.println("Checking Score Size ...");
		
		int sizeRow;
        if (track.lyrics.size()>0) sizeRow = StaffRow.rowHeight + StaffRow.extraSpace;
        else sizeRow = StaffRow.rowHeight;
		
       int multi=(Track.showChords&&(track.chordNotes.size()>0) ? sizeRow + StaffRow.rowHeight : sizeRow) + getTotalHeight();

        // This is the per-file size key, and it is used only in portrait. An empty stored value
        // falls back to 12.
        String defSize = prefs.getString((String.valueOf(fileKey)+"N"), Integer.toString(defaultNoteSize));
        
	    int requiredSize=6;
				
		if (forLandscape) {
			
			// Landscape reads "note_size", which is the value findSoloNoteSize stores.
			requiredSize=Integer.parseInt(prefs.getString("note_size", "12"));
		
			StaffRow.noteSize = requiredSize;
			StaffRow.unit = requiredSize;
			StaffRow.beamGap = StaffRow.unit - 1;
			StaffRow.updateSizes();
		}
		else {
			if (defSize.equals("")) {

				StaffRow.noteSize = 12;
				StaffRow.unit = 12;
				StaffRow.beamGap = StaffRow.unit - 1;					
				StaffRow.updateSizes();

			} else {

				int dsz=Integer.parseInt(defSize);
				StaffRow.noteSize = dsz;
				StaffRow.unit = dsz;
				StaffRow.beamGap = StaffRow.unit - 1;					
				StaffRow.updateSizes();

			}
		}
		
		int totalHeight;
		boolean fits;

		while (true) {

    		int currentN;
    		if (track.lyrics.size()>0) currentN=StaffRow.rowHeight+StaffRow.extraSpace;
    		else currentN=StaffRow.rowHeight;

    		if (Track.showChords&&(track.chordNotes.size()>0)) currentN+=StaffRow.rowHeight;

			totalHeight = getTotalHeight() + currentN;
		
           // defaultBankIndex is the height budget. It is computed once, when the class
           // initializes, from Page.pageHeight and Page.leftOffset, and later page changes do not
           // update it.
           if (totalHeight <= defaultBankIndex) {
        	   fits=true;
        	   break;
		   }

		   boolean belowMinimum;
		   // If a single row is already taller than the budget, the shrinking goes on past
		   // requiredSize and a toast is shown on each pass.
		   if ((StaffRow.rowHeight+StaffSection.rowHeight+StaffRow.extraSpace)
				   >defaultBankIndex) {
			   String msgText="더아상 커질수 없습니다.";
			   if (!(Locale.getDefault().getLanguage().equals("ko"))) {
				   msgText="score too big with given note size";
			   }
			   Toast.makeText(getBaseContext(), msgText, Toast.LENGTH_LONG).show(); 
			   belowMinimum=true;
		   }
		   else belowMinimum=false;

		   // requiredSize is the floor. In landscape it equals the starting size, so no shrinking
		   // happens unless the row is over the budget.
		   if ((!belowMinimum)&&(StaffRow.noteSize<=requiredSize)) {
			   fits=false;
			   break;		   
		   }

		   StaffRow.noteSize -= 2;
		   StaffRow.unit -= 2;
		   StaffRow.beamGap -= 2;					
		   StaffRow.updateSizes();
		}
		
		hiddenStaffCount=0;
		
		// This is the number of row gaps, at the final size, needed to cover the overflow. For
		// example, an overflow of 100 with lineGap 60 gives 100/60 + 1 = 2.
		if (!fits) hiddenStaffCount=(totalHeight-defaultBankIndex)/StaffRow.rowHeight+1;

		// The size in effect on entry is restored, so this method only measures. Its results are
		// the return value and hiddenStaffCount.
		StaffRow.unit = defNoteSize;
		StaffRow.noteSize = defNoteSize;
		StaffRow.beamGap = defNoteSize - 1;					
		StaffRow.updateSizes();	
		 
		return fits;
	}	

	protected void reloadScore2() {
		// This repeats the full rebuild in startLayout, with playback stopped first through
		// updatePlayback(false).
		updatePlayback(false); 
		selectTracksToHide(hiddenStaffCount);	
		
		midiFile.updateNoteTrackCount();
		
		this.layoutFlag=true;
		savedTick=((PianoNote)noteList.get(scoreView.currentNoteIndex)).columnX;

	    collectStaffs();
	    buildSectionEvents();
	    
	    computeNoteTimes();		
		saveMidiFile();
		
		interactionMode=0;
		layoutCount=0;
		clearRepeatData();
		eventListDS = new ArrayList();
		auxNoteList = new ArrayList();
		bars = new ArrayList();
		Page.resetPageCount();
        StaffSection.resetCount();
        
        buildScoreLayout(Page.staffHeight);

		//set data
		scoreView.pages=bars;
        scoreView.setNoteList(noteList);
        
	    applyScoreSettings();
	    
	    scoreView.jumpToTick(savedTick);
		scoreView.loadMidiFile("midiplay.mid");
	    
	}
	
	protected void refreshScore() {

		// Only the page layout is rebuilt. Notes are not recomputed, the file is not reloaded and
		// the view is not repositioned here.
		savedTick=((PianoNote)noteList.get(scoreView.currentNoteIndex)).columnX;

		clearRepeatData();
		eventListDS = new ArrayList();
		auxNoteList = new ArrayList();
		bars = new ArrayList();
		Page.resetPageCount();
        StaffSection.resetCount();
        
        buildScoreLayout(Page.staffHeight);

		//set data
		scoreView.pages=bars;
        
	    applyScoreSettings();
	    
	}
	
	//start page layout
	protected void startLayout() {
		
		// When the score fits at the current note size, only the page layout is redone from the current data.
		// Notes are not rebuilt, the file is not reloaded and no hidden-staff message is shown.
		boolean quit = shrinkToFit(true);
		
		if (quit) {
			
			savedTick=((PianoNote)noteList.get(scoreView.currentNoteIndex)).columnX;

			clearRepeatData();
			eventListDS = new ArrayList();
			auxNoteList = new ArrayList();
			bars = new ArrayList();
			Page.resetPageCount();
	        StaffSection.resetCount();
	        
	        buildScoreLayout(Page.staffHeight);
	        
	      //set data
			scoreView.pages=bars;
	        
		    applyScoreSettings();
			
			isChecked=false;
	        	        
		} 
		else {
			
			selectTracksToHide(hiddenStaffCount);	
			
			midiFile.updateNoteTrackCount();
			
			this.layoutFlag=true;
			// The current tick must be captured before the rebuild so that the view can return to
			// the same place afterwards. This needs a non-empty noteList and a valid
			// currentNoteIndex.
			savedTick=((PianoNote)noteList.get(scoreView.currentNoteIndex)).columnX;

		    // The order matters: collect staffs, build section events, then time the notes, then
		    // save, because each step uses the lists the previous one produced.
		    collectStaffs();
		    buildSectionEvents();
		    
		    computeNoteTimes();		
			saveMidiFile();
			
			interactionMode=0;
			layoutCount=0;
			clearRepeatData();
			eventListDS = new ArrayList();
			auxNoteList = new ArrayList();
			bars = new ArrayList();
			Page.resetPageCount();
	        StaffSection.resetCount();
	        
	        buildScoreLayout(Page.staffHeight);

			//set data
			scoreView.pages=bars;
	        // The note list must be set before jumpToTick so that the tick is looked up in the
	        // rebuilt notes.
	        scoreView.setNoteList(noteList);
	        
		    applyScoreSettings();
		    
		    scoreView.jumpToTick(savedTick);
			scoreView.loadMidiFile("midiplay.mid");
			
			if (hiddenStaffCount>0) {
								
				String expMsg, tit;
				if (Locale.getDefault().getLanguage().equals("ko")) {
					tit = Integer.toString(hiddenStaffCount) + " 개 트랙 숨김 추가";
					expMsg = "트랙이 너무많아 " + hiddenStaffCount + " 개 \n트랙이 더 숨겨졌습니다.\n트랙 옵션에서 숨겨야할 트랙을\n선택할수 있습니다.";					
				}
				else {
					tit = Integer.toString(hiddenStaffCount) + " more staffs forced hidden";
					expMsg = "Too many staffs to display\nSo, " + hiddenStaffCount + "more staffs are forced hidden\nIn Track Option, You can choose staffs for display.";
				}
				
				showMessage(tit,expMsg);
			}
							
			// The count is cleared after the message, so each forced hide is reported once.
			hiddenStaffCount=0;
			
			isChecked=false;
		}

	}
		
	protected void updateTrialTitle() {
		
		// Unlike showHelpPage, this matches the code anywhere in the path. A path with no match
		// gets an empty title.
		if (midiFilePath.contains("ms-001")) fileNameText = "Virtual Sheet Music - full trial";
		else if (midiFilePath.contains("ms-002")) fileNameText = "Virtual Sheet Music - full trial";
		else if (midiFilePath.contains("ms-003")) fileNameText = "Virtual Sheet Music - full trial";
		else if (midiFilePath.contains("ms-004")) fileNameText = "Kunst der Fuge - full trial";
		else if (midiFilePath.contains("ms-005")) fileNameText = "Virtual Sheet Music - full trial";
		else if (midiFilePath.contains("ms-006")) fileNameText = "Kunst der Fuge - full trial";
		else if (midiFilePath.contains("ms-007")) fileNameText = "Virtual Sheet Music - full trial";
		else if (midiFilePath.contains("ms-008")) fileNameText = "Kunst der Fuge - full trial";
		else if (midiFilePath.contains("ms-009")) fileNameText = "MuseScore.org - full trial";
		else if (midiFilePath.contains("ms-010")) fileNameText = "ClassicalArchives - full trial";
		else if (midiFilePath.contains("ms-011")) fileNameText = "Kunst der Fuge - full trial";
		else if (midiFilePath.contains("ms-012")) fileNameText = "Mozart Midi - full trial";
		else if (midiFilePath.contains("ms-013")) fileNameText = "Mozart Midi - full trial";
		else if (midiFilePath.contains("ms-014")) fileNameText = "Kunst der Fuge - full trial";
		else if (midiFilePath.contains("ms-015")) fileNameText = "mutopiaproject.com";
		else if (midiFilePath.contains("ms-016")) fileNameText = "The Violin Site";
		else fileNameText = "";
	}
	
	protected void showTrialExpiredDialog() {
		
		String msg, tit, yes, no;
		if (Locale.getDefault().getLanguage().equals("ko")) {
			tit = "확인";
			msg = "시험판에 허용된 40초를 다 연주했습니다.\n\n유료버전은 이런 불편이 없습니다.\n\n지금 유료버전을 구애하시겠습니까 ?";			
			yes = "네"; no = "아니오";
		}
		else {
			tit = "Confirm";
			msg = "Consumed all 40 sec. for trial.\n\nNo limitation for paid version.\n\nWould you like to go for it now ?";
			yes = "Yes"; no = "No";
		}
		
		AlertDialog.Builder alertDialogB = new AlertDialog.Builder(appContext);
		alertDialogB.setTitle(tit);
		alertDialogB.setMessage(msg);
		alertDialogB.setInverseBackgroundForced(true);

		alertDialogB.setPositiveButton(yes, new OpenPracticePlayerListener(this));
		
		alertDialogB.setNegativeButton(no, new CancelDialogListener2(this));
		
		alertDialogB.create().show();    		   			
	}
	
	protected void showMidiInfo() {
		
		String info=null;
		
		for (int i = 0; i<MidiFile.metaEvents.size();i++) {
			if (info==null) info = (String)MidiFile.metaEvents.get(i);
			else info = info + "\n" + (String)MidiFile.metaEvents.get(i);			
		}
		
		// An empty list, or a single empty entry, shows the fallback text.
		if (info==null) info="No information contained";
		else
			if (info.equals("")) info="No information contained";
		
		if (Locale.getDefault().getLanguage().equals("ko"))
			showLinkDialog("미디 파일에 있는 정보",info);
		else
			showLinkDialog("Info. on this midi file",info);		
		
	}
	
	//Note lists of visible tracks (and of the primary track) are collected to be displayed as staffs
	protected void collectStaffs() {
		
		ArrayList trackL = new ArrayList();
		
		for (int i = 0; i < midiFile.tracks.size(); i++) {

			Track trackN = (Track)midiFile.getTracks().get(i);
			if ((trackN.notes!=null)&&(!trackN.hidden)) trackL.add(trackN.notes);
			if (trackN.primary) trackL.add(trackN.notes);
		}
						
		mergeTrackEvents(trackL);

	}
	
	
	//Accumulates the elapsed time of every note across the tempo marks
	protected void computeNoteTimes() {
		
	    tempoIndex=0;
	    
	    int ListSize=TempoEvent.marks.size();

		TempoEvent bpm = (TempoEvent)TempoEvent.marks.get(0);
		
		noteList.size();
		
		noteIndex=0;
		double msecs = 0;
		
		PianoNote on = (PianoNote)noteList.get(0);
				
		int BPMTick = bpm.tick;
		double firstScale = bpm.tickDuration;
		
		TempoEvent nextBPM = bpm;
		
		int listIndex = 0;
		int lastTick = 0;

		// Tempo marks and notes are merged in tick order, so noteList must be sorted by tick. Both
		// noteList and Cursor.marks must hold at least one entry.
		while (true) {
			
			// A mark on the same tick as a note takes effect before that note because of the <=.
			if (BPMTick <= on.tick) {
				// the next tempo mark comes first: close the segment at the current tempo
				msecs += (BPMTick - lastTick) * bpm.tickDuration;
				if (listIndex + 1 < ListSize) {
					listIndex++;
					TempoEvent following = (TempoEvent)TempoEvent.marks.get(listIndex);
					int followingTick = following.tick;
					bpm = nextBPM;
					nextBPM = following;
					lastTick = BPMTick;
					BPMTick = followingTick;
					continue;
				}
				// After the last mark, the next boundary is pushed past the file's end so no later
				// mark is ever reached.
				int endTick = midiFile.getMaxLength() + 100000;
				bpm = nextBPM;
				lastTick = BPMTick;
				BPMTick = endTick;
				continue;
			}

			msecs += (on.tick - lastTick) * bpm.tickDuration;
			// leftScale holds the tempo in force at the note, while ratio and rightScale both hold
			// the elapsed time.
			on.leftScale = bpm.tickDuration;
			on.ratio = msecs;
			on.rightScale = msecs;
			lastTick = on.tick;

			if (noteIndex + 1 >= noteList.size()) return;
			
			on = (PianoNote)noteList.get(noteIndex + 1);
			noteIndex++;
		}
	}

	
	protected void findSoloNoteSize() {

		if (debugLog) System.out.println("Solo Mode - Finding Score Size ...");

		
		int currentN = StaffRow.rowHeight + StaffSection.rowHeight;
		
		currentN = currentN*2;
		
		StaffRow.noteSize = 24;
		StaffRow.unit = 24;
		StaffRow.beamGap = StaffRow.unit - 1;					
		StaffRow.updateSizes();

		// The size shrinks by 2 from 24 until two rows fit within the page height less the margin,
		// and it stops at 6.
		while (((StaffRow.rowHeight + StaffSection.rowHeight) * 2 > (Page.pageHeight - Page.leftOffset - 40))
				&& (StaffRow.noteSize > 6)) {
			StaffRow.noteSize -= 2;
			StaffRow.unit -= 2;
			StaffRow.beamGap -= 2;					
			StaffRow.updateSizes();
			// This is set whenever at least one shrink step happens, and it is not cleared here.
			isRecording = true;
		}
		int requiredSize=StaffRow.unit;
		
		if (debugLog) System.out.println("Solo Mode Note Size Found : " + requiredSize);
		
		SharedPreferences.Editor editor = prefs.edit();
	    // commit writes synchronously, so the size is stored before reloadScore2 runs.
	    editor.putString("note_size", Integer.toString(requiredSize));
	    editor.commit();

		reloadScore2();

	}
	int measureOffset = 0;
	int eventIndex, playbackIndex;
	
	private View.OnClickListener repeatOkListener;
	protected EditText bpmEdit2, inputTextB;
	
	protected static boolean bpmIncreaseMode = true;
	
	EditText metronomeEdit;
	CheckBox beat7Check;
	
	
	//Stores the latest event tick over all tracks
	protected void computeEndTick()
	{
		int endTick;
		
		if (hasChanged)
		{
			endTick = 0;
			for (int t = 0; t < midiFile.getTracks().size(); t++)
			{
				Track track = (Track)midiFile.getTracks().get(t);
				int tick;
				if (track.noteEvents.size() > 0) tick = ((MidiEvent)track.noteEvents.last()).tick;
				else tick = 0;
				if (endTick < tick) endTick = tick;
			}
			for (int t = 0; t < midiFile.getTracks().size(); t++)
			{
				Track track = (Track)midiFile.getTracks().get(t);
				int tick;
				if (track.editedEvents.size() > 0) tick = ((MidiEvent)track.editedEvents.last()).tick;
				else tick = 0;
				if (endTick < tick) endTick = tick;
			}
		}
		else
		{
			endTick = 0;
			for (int t = 0; t < midiFile.getTracks().size(); t++)
			{
				Track track = (Track)midiFile.getTracks().get(t);
				int tick;
				if (track.noteEvents.size() > 0) tick = ((MidiEvent)track.noteEvents.last()).tick;
				else tick = 0;
				if (endTick < tick) endTick = tick;
			}
		}
		
		MidiFile.tempoCount = endTick;
	}
			
	//Reset playback positions
	public void resetPlayback()
	{
		playbackIndex = 0;
		eventIndex = 0;
		
		midiFile.computeTickSeconds();
		
		buildScoreRows(MidiFile.tempoCount); 
	}

		
	//Distributes the events of eventList over the score segments
	protected void buildSectionEvents() 
	{
		eventIndex = 0; //Reset currently iterated Note in eventList
		int beams = 0;
		noteList.clear();
		ScoreRenderer seg;
		 
		
		for (int i = 0; i < channelList.size(); i++)
		{
			seg = (ScoreRenderer)channelList.get(i);
			seg.clearPending();
			beams = 1;
			
			for (int j = eventIndex; j < eventList.size(); j++)
			{
				PianoNote pn = (PianoNote)eventList.get(j);
				
				if (pn.columnX < seg.endTick) //note belongs to this segment
				{ 
					if (beams == 1) 
					{
						noteList.add(pn);
						seg.slotCount = noteList.size() - 1; //first note of this segment
						beams = 0;
					}
					else
					{
						noteList.add(pn);
					}
				}
				else //more notes on next segment
				{
					if (beams == 1) //no notes in this segment
					{
						// create blank rest
						PianoNote p1 = createBeat(seg.startTick);
						noteList.add(p1); 	
						//memorize "empty notes" for this segment
						seg.beamedNotes.add(p1);
						seg.slotCount = noteList.size() - 1;
					}
					eventIndex = j;
					
					break;
				}
			}
		}
	} 
	
	
	//Saves current midiFile to storage
	protected void saveMidiFile()
	{
		FileOutputStream os;
		
		try
		{
			os = getApplicationContext().openFileOutput("midiplay.mid", MODE_PRIVATE);
			midiFile.writeTo(os);
		}
		catch (IOException e) 
		{
			System.err.println("error writing MIDI file:");
			e.printStackTrace();
		}
	}
	
	//Saves the preview sequence to storage
	protected void savePreviewFile()
	{
		FileOutputStream os;
		
		try 
		{
			os = getApplicationContext().openFileOutput("midiprev.mid", MODE_PRIVATE);
			metronomeSequencer.write(os);
		} 
		catch (IOException e) 
		{
			System.err.println("error writing MIDI file:");
			e.printStackTrace();
		}
	}
	
	//Displays dialog to close open score
	protected void confirmCloseScore()
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	String sureQuestion, yesBtn, noBtn;
    		
    	if (Locale.getDefault().getLanguage().equals("ko")) 
		{
    		yesBtn = new String("예");
    		noBtn = new String("아니오");
    		sureQuestion = new String("이 곡을 정말 닫으시겠습니까 ?");
		}
    	else 
		{
    		yesBtn = new String("Yes");
    		noBtn = new String("No");
    		sureQuestion = new String("Do you want to really close this score ?");
		}
    	
    	builder.setMessage(sureQuestion);
    	builder.setNegativeButton(noBtn, new DismissDialogListener2(this));
        builder.setPositiveButton(yesBtn, new BackPressedListener(this));
        builder.setCancelable(true);
        AlertDialog alert11 = builder.create();
        alert11.show();
	}
	
	//Clear score structure if allocated
	//Close score
	protected void clearRepeatData()
	{
		Page bar; StaffSection staff;
		
		if (bars != null) 
		{
			for (int i = bars.size() - 1; i >= 0; i--)
			{	
				bar = (Page)(bars.get(i));
			
				for (int j = bar.lines.size() - 1; j >= 0; j--)
				{
					staff = (StaffSection)(bar.lines.get(j));
					for (int k = staff.rows.size() - 1; k >= 0; k--)
						staff.rows.remove(k);
					
					bar.lines.remove(j);
				}
			
				bars.remove(i);
			}
			bars = null;
			if (scoreView != null) scoreView.pages = null;
		}
	}
	
	//Auto Speed-Up dialog call
	protected void showAutoSpeedUpDialog()
	{
		String okBtn, cancelBtn;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (Locale.getDefault().getLanguage().equals("ko")) 
		{
    		okBtn = new String("확인");
    		cancelBtn = new String("취소");
    		builder.setTitle("자동증속 설정");
		}
    	else 
		{
    		okBtn = new String("OK");
    		cancelBtn = new String("Cancel");
    		builder.setTitle("Auto Speed-Up Options");
		}
		
	    LayoutInflater layoutInflaterAndroid = null;
		layoutInflaterAndroid = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    View view = layoutInflaterAndroid.inflate(R.layout.repeat_option, (ViewGroup) findViewById(R.id.repeatOption));
	    builder.setView(view);
	    
	    // setup views
	    bpmMinusButton = (ImageButton)view.findViewById(R.id.rBpmMinus);
	    bpmPlusButton = (ImageButton)view.findViewById(R.id.rBpmPlus);
	    percentMinusButton = (ImageButton)view.findViewById(R.id.rPercentMinus);
	    percentPlusButton = (ImageButton)view.findViewById(R.id.rPercentPlus);
	    autoSpeedUpCheck = (CheckBox)view.findViewById(R.id.repeatAutoSpeedUp);
	    increaseByBpmButton = (RadioButton)view.findViewById(R.id.increaseByBpm);
	    increaseByPercentButton = (RadioButton)view.findViewById(R.id.increaseByPercent);
	    bpmEdit2 = (EditText)view.findViewById(R.id.rBpmEdit);
	    inputTextB = (EditText)view.findViewById(R.id.rPercentEdit);
	    
	    // get settings values
	    bpmEdit2.setEnabled(false);
	    inputTextB.setEnabled(false);
	    bpmEdit2.setText(String.format("%d", Score.minRepeatCount));
	    inputTextB.setText(String.format("%d", Score.maxRepeatCount));
	    
	    // initial UI states
	    autoSpeedUpCheck.setChecked(Score.speedUpRepeat);
	    increaseByBpmButton.setChecked(bpmIncreaseMode);
	    increaseByBpmButton.setFocusable(bpmIncreaseMode);
	    increaseByPercentButton.setChecked(!bpmIncreaseMode);
	    increaseByPercentButton.setFocusable(!bpmIncreaseMode);
	    
	    if (autoSpeedUpCheck.isChecked())
	    {
	    	increaseByBpmButton.setEnabled(true);
	    	increaseByPercentButton.setEnabled(true);
	    	bpmMinusButton.setEnabled(true);
	    	bpmMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));
	    	bpmPlusButton.setEnabled(true);
	    	bpmPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));
	    	percentMinusButton.setEnabled(true);
	    	percentMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));
	    	percentPlusButton.setEnabled(true);
	    	percentPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));
	    }
	    else 
	    {
	    	increaseByBpmButton.setEnabled(false);
	    	increaseByPercentButton.setEnabled(false);
	    	bpmMinusButton.setEnabled(false);
	    	bpmMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));
	    	bpmPlusButton.setEnabled(false);
	    	bpmPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));
	    	percentMinusButton.setEnabled(false);
	    	percentMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));
	    	percentPlusButton.setEnabled(false);
	    	percentPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));
	    }
	    
	    // Auto-speed Up checkbox state decides UI elements state
	    if (autoSpeedUpCheck.isChecked())
	    {
		    if (bpmIncreaseMode == true)
		    {
			    bpmEdit2.requestFocus();
			    
			    bpmMinusButton.setEnabled(true);
			    bpmMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));
			    bpmPlusButton.setEnabled(true);
			    bpmPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));
			    
			    increaseByPercentButton.setChecked(false);
			    percentMinusButton.setEnabled(false);
		    	percentMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));
		    	percentPlusButton.setEnabled(false);
		    	percentPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));
		    }
		    else
		    {
			    inputTextB.requestFocus();
			    
			    percentMinusButton.setEnabled(true);
			    percentMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));
			    percentPlusButton.setEnabled(true);
			    percentPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));
			    
			    increaseByBpmButton.setChecked(false);
			    bpmMinusButton.setEnabled(false);
			    bpmMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));
			    bpmPlusButton.setEnabled(false);
			    bpmPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));
		    }
	    }
	    
	    //Add checkboxs and radio buttons listeners
	    autoSpeedUpCheck.setOnClickListener(new BeatCheckboxListener(this));
	    increaseByBpmButton.setOnCheckedChangeListener(new Beat1CheckedListener(this));
	    increaseByPercentButton.setOnCheckedChangeListener(new Beat2CheckedListener(this));
	    
	    // Add step button listeners
	    bpmMinusButton.setOnClickListener(new DecrementValueListener(this));
	    bpmPlusButton.setOnClickListener(new BpmStepUpListener(this));
	    percentMinusButton.setOnClickListener(new PercentStepDownListener(this));
	    percentPlusButton.setOnClickListener(new PercentStepUpListener(this));
	    
	    // Set up the buttons
	    builder.setPositiveButton(okBtn, new SaveStepSettingsListener(this));
	    builder.setNegativeButton(cancelBtn, new DismissDialogListener3(this));

	    // Create the AlertDialog
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}

	
	//Sends volume, panning, program and mix level of every playable track to the MIDI stream
	protected void sendTrackEvents()
	{
		if (applyOnClose) 
		{
			int sentTracks = 0;
			
			for (int i = 0; i < midiFile.getTracks().size(); i++)
			{
				Track track = (Track)midiFile.getTracks().get(i);
				
				if ((track.notes != null) && (track.notes.size() > 0) && !track.excluded) 
				{
					int c = ((Controller)track.channels.get(0)).getChannel();
					
                    BASSMIDI.BASS_MIDI_StreamEvent(midiStream, c, BASSMIDI.MIDI_EVENT_VOLUME, averageDuration(track));
                    BASSMIDI.BASS_MIDI_StreamEvent(midiStream, c, BASSMIDI.MIDI_EVENT_PAN, ((Controller)track.pans.get(0)).data2);
                    BASSMIDI.BASS_MIDI_StreamEvent(midiStream, c, BASSMIDI.MIDI_EVENT_PROGRAM, ((NoteEvent)track.programs.get(0)).data1);
					
					//Mix level: silenced tracks get 0
					if (track.soloMuted || track.pedalDown) 
                        BASSMIDI.BASS_MIDI_StreamEvent(midiStream, c, 65536, 0);

					if (!(track.soloMuted || track.pedalDown))
	                    BASSMIDI.BASS_MIDI_StreamEvent(midiStream, c, 65536, 100);
					
					sentTracks++;
				}
			}
		}
	}
	
	
	//Loads MusicXML file or import MXL file then extract score
	protected void loadScoreFile()
	{
		hasChanged = true; // a MusicXML score is open; notes below are placed by the parse
		DocumentBuilderFactory oDomFactory = DocumentBuilderFactory.newInstance();
		oDomFactory.setValidating(false);
		DocumentBuilder oDomBuilder = null;
		
		try 
		{
			oDomBuilder = oDomFactory.newDocumentBuilder();
			// the DOCTYPE's external DTD is not fetched: it reads as empty
			oDomBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		} 
		catch (ParserConfigurationException e1) 
		{
			e1.printStackTrace();
		}
		
		Document doc = null;
		
		try {
			if (!midiFilePath.matches("(?i:.*\\.mxl)")) //Source file is not MXL
			{
				//Parsing using builder to get DOM representation of the XML file
				if (MspMain.listExternal)
					doc = oDomBuilder.parse(new FileInputStream(new File(midiFilePath)));
				else
	    			doc = oDomBuilder.parse(getAssets().open(midiFilePath));
			}
			else
			{
				//Extract the MXL archive
				File folder = new File(Environment.getExternalStorageDirectory()+ "/" +  "MxlExtracted");
				boolean success = true;
     
				if (!folder.exists())
					success = folder.mkdir();
					if (success)
					{
						ZipInputStream zin;
						
						byte[] buffer = new byte[1024];
						String fileName = "", destinationDirectory = Environment.getExternalStorageDirectory().toString();
						int count;
						InputStream inputStream;

						if (MspMain.listExternal)
							inputStream = new FileInputStream(midiFilePath);
						else
							inputStream = getAssets().open(midiFilePath);
     
						zin = new ZipInputStream(new BufferedInputStream(inputStream));

						// Extract each entry
						ZipEntry ze = null;
						
						while ((ze = zin.getNextEntry()) != null)
						{
							fileName = ze.getName();
							
							if (ze.isDirectory()) continue;
    
							if (!fileName.contains("/container.xml") && !fileName.contains("META-INF"))
							{
								if (!fileName.equals(""))
									fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
								
								FileOutputStream fout = new FileOutputStream(new File(destinationDirectory + "/" +  "MxlExtracted/" + fileName));
     
								while ((count = zin.read(buffer)) != -1)
								{
									fout.write(buffer, 0, count);
								}
     
								fout.close(); 
								zin.closeEntry();
							}
						}
                     
						zin.close();
						
						if (inputStream != null) inputStream.close();

						//Once extracted, parse the last extracted file
						doc = oDomBuilder.parse(new FileInputStream(new File(destinationDirectory + "/" +  "MxlExtracted", fileName)));
       				}
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		parts.clear(); // parts is static: the tracks of a score opened before must not stay
		addSequence(ticksPerQuarter);
		Node root = doc.getDocumentElement();
		if (debugLog) System.out.println(root.getNodeName());

		if (root.getNodeName().compareToIgnoreCase("score-partwise") == 0) 
		{
			//parse credit items, if any
		    NodeList credits = doc.getElementsByTagName("credit");
		    for (int i = 0; i < credits.getLength(); i++) 
		    {
		        //get the credit element
		        Node creditNode = credits.item(i);
		        String word = getChildText(creditNode, "credit-words");
		        String size = ((Element) creditNode).getAttribute("font-size").trim();
		        String col = ((Element) creditNode).getAttribute("justify").trim();
		        String row = ((Element) creditNode).getAttribute("valign").trim();
		        
		        if (word.equals("") == false)
		        {
		        	StaffItem newItem = new StaffItem(0, word);
		        	if (size.equals("") == false) newItem.size = (int)Double.parseDouble(size);
		        	if (col.equals("") == false)
		        	{
		        		if (col.equals("left")) newItem.horizontalAlign = 1;
		        		if (col.equals("center")) newItem.horizontalAlign = 2;
		        		if (col.equals("right")) newItem.horizontalAlign = 3;
		        	}
		        	if (row.equals("") == false)
		        	{
		        		if (row.equals("top")) newItem.verticalAlign = 1;
		        	}
		        	
		        	StaffItem.items.add(newItem);
		        }
		    }
		    
			//Query identification block
			NodeList ident = doc.getElementsByTagName("identification");
    		if (ident.getLength() > 0) 
    		{
    			Node factory = findChildNode(ident.item(0), "encoding");
    			
    			if (factory != null)
    			{
    				NodeList soft = ((Element)factory).getElementsByTagName("software");
    				String softName = "";
				
    				for (int k = 0; k < soft.getLength(); k++) 
    				{
    					String softKeyword = soft.item(k).getFirstChild().getNodeValue();
					
    					softName += softKeyword;
    				}
               	
    				if (softName.equals("") == false)
    				{
    					if (softName.toUpperCase().contains("CUBASE")) chordMode = 2;
    					else if (softName.toUpperCase().contains("FINALE")) chordMode = 1;
    				}
    			}
    		}		
        
    		//Get the list of the part-list childNodes 
    		NodeList listNodes = doc.getElementsByTagName("part-list");

    		//Get the content of the valid node "score-part" 
     		NodeList nodes = listNodes.item(0).getChildNodes();

    		int tracks = 0, channels = nodes.getLength(), m = nodes.getLength();
    		Node node;
    		
    		NodeList scoreParts = listNodes.item(0).getChildNodes();
    		MidiFile.metaTrackCount = channels;
    		channelCounter = 0; //channels start at ZERO
        
    		for (int i = 0; i < scoreParts.getLength(); i++) 
        	{
    			node = scoreParts.item(i);

        		if (node.getNodeName().equals("score-part")) 
        		{
    				parsePart(node);
            		tracks++;
        		}
        	}
    		MidiFile.metaTrackCount = tracks;
    		currentPart = 0;
        	
            //Get the list of the part childNodes 
            NodeList parts2 = doc.getElementsByTagName("part");
            
            for (int i = 0; i < parts2.getLength(); i++) 
        	{
            	node = parts2.item(i);
            	parseMeasures(i, node);
        	}
            
            //Update signature table
            if (measureOffset > 0) 
            {
            	for (int i = 0; i < midiNumberList.size(); i++)
            		if (((SignMarker)midiNumberList.get(i)).tick < measureOffset) ((SignMarker)midiNumberList.get(i)).tick += measureOffset;
            	for (int i = 0; i < Track.markers.size(); i++)
            		if (((Marker)Track.markers.get(i)).position < measureOffset) ((Marker)Track.markers.get(i)).position += measureOffset;
            }
            
            //Return build MIDI file
            midiFile = new MidiFile(ticksPerQuarter, parts);
        }
	}
	
	
	//Shows the repeat dialog
	public void showRepeatDialog()
	{	
		int repeatCount = 0;
		
		for (int i = 0; i < events.size(); i++)
		{
			Note note = (Note)events.get(i);
			repeatCount = note.program != 1 ? (note.program == 5 ? repeatCount : repeatCount + 1) : repeatCount;
		}
		
		ScrollView scroll = new ScrollView(this);	
		scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		scroll.setBackgroundColor(0x07dae3fa);
		
		TableLayout itemLayout = new TableLayout(this);
		itemLayout.setBackgroundColor(0x07dae3fa);
		itemLayout.setColumnStretchable(0, true);
		itemLayout.setShrinkAllColumns(true);
		TableRow itemRow = new TableRow(this);
		itemRow.setBackgroundColor(0x07dae3fa);
		
		TextView title = new TextView(this);
		title.setText("Repeat when checked");
		title.setPadding(20, 0, 0, 0);
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		itemRow.addView(title);
		
		TextView title2 = new TextView(this);
		title2.setBackgroundColor(0x07dae3fa);
		title2.setText("Measure number: type");
		title2.setPadding(0, 0, 20, 0);
		title2.setTextSize(20);
		title2.setGravity(Gravity.CENTER);
		title2.setTextColor(Color.BLACK);
		itemRow.addView(title2);
		
		itemLayout.addView(itemRow);
		
		int repeats = 0;
		
		for (int i = 0; i < events.size(); i++)
		{
			Note note = (Note)events.get(i);
			
			if (note.program != 1 && note.program != 5) 
			{
				itemRow = new TableRow(this);
				CheckBox cb = new CheckBox(this);
				cb.setId(repeats + 100);
				if (note.highlight == false) cb.setChecked(true);
				itemRow.addView(cb);
				
				TextView tv = new TextView(this);
				String sign = null;
				
				if (note.program == 0) sign = new String("Repeat");
				else if (note.program == 2) sign = new String("Ending 1");
				else if (note.program == 4) sign = new String("Da Capo " + note.label);
				else if (note.program == 3) sign = new String("Dal Segno " + note.label);
				else if (note.program == 6) sign = new String("Coda " + note.label);
				
				tv.setText(String.format("Measure %03d: ", findSegment(note.channel).instanceId) + sign);
				tv.setTextSize(20);
				tv.setTextColor(Color.BLACK);
				tv.setId(repeats);
				tv.setPadding(20, 0, 20, 0);
				itemRow.addView(tv);
				
				repeats++;
				
				itemLayout.addView(itemRow);
			}
		}
		
		if (repeats == 0) //none
		{
			itemRow = new TableRow(this);
			TextView tv = new TextView(this);
			
			tv.setText(" Does not exist any repeat !");
			tv.setTextSize(20);
			tv.setTextColor(0xffaabb00);
			tv.setPadding(20, 30, 0, 30);
			itemRow.addView(tv);
			itemLayout.addView(itemRow);
		}
		
		scroll.addView(itemLayout);
        
        currentDialog = new AlertDialog.Builder(this)
        .setView(scroll)
        .setPositiveButton("Ok", new NeutralDialogListener(this))
        .setNegativeButton("Cancel", new PositiveDialogListener(this))
        .create();
        
      	if (Locale.getDefault().getLanguage().equals("ko")) 
        	currentDialog.setTitle("반복 설정");
		else
        	currentDialog.setTitle("Repeat Control");
		      	
       	((AlertDialog) currentDialog).setInverseBackgroundForced(true);	
        currentDialog.show(); 
         
        //Make dialog persistent by overriding listener
        Button positive = ((AlertDialog) currentDialog).getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(repeatOkListener);    
	}

	
	//Updates repeat flags according to page windows 
	protected void updateRepeatFlags()
	{
		Page cr, cr2; Note nn; StaffSection staff = null;
		boolean flag = false;
		
		for (int i = 0; i < auxNoteList.size(); i++) //pages managing list
		{
			flag = false;
			cr = (Page)auxNoteList.get(i);
			cr2 = null;
			if (i + 1 < auxNoteList.size()) 
			{
				cr2 = (Page)auxNoteList.get(i+1);
				staff = (StaffSection)(cr2.lines.get(0)); //first line of the next page
			}
			for (int j = 0; j < events.size(); j++)
			{
				nn = (Note)events.get(j);
				
				if (nn.channel >= cr.lineIndex && nn.channel < cr.lineCount)
 				{
					if (nn.solo == false && nn.highlight == false)
						flag = true;
				}
				else if (cr2 != null)
				{
					if (nn.channel >= ((ScoreRenderer)channelList.get(staff.startBar)).startTick && nn.channel < ((ScoreRenderer)channelList.get(staff.endBar)).endTick)
					{
						if (nn.solo == false && nn.highlight == false)
							flag = true;
					}
				}
			}
			if (flag == true) cr.highlighted = true; else cr.highlighted = false; //entry contains repeat note
		}
	}
	/**
	 * Selected by preScrollIndex, which must stay in 0..2.
	 */
	protected static String[] preScrollLabels = { "30%", "40%", "50%" };
	private static int[] highlightIndices;
	protected static boolean bannerSuppressed = false;
	EditText entryEdit;
	EditText secondEntryEdit;
	RadioButton panLeftButton;
	RadioButton panRightButton;
	Spinner highlightAttSpinner;
	RadioButton trackColorBlueButton;
	RadioButton trackColorRedButton;
	CheckBox doScrollBox;
	RadioButton scrollXButton;
	RadioButton scrollYButton;
	Spinner preScrollSpinner;
	CheckBox highlightDisplayOnlyBox;
	CheckBox showMeasureBox;
	CheckBox fillIncompleteBox;
	int percentValue;
	int bpmValue;
	int pageIndex;
	private TextView parentLabel;
	Dialog extraDialog = null;
	boolean extraFlag = false;
	protected int savedScrollDirection = 0;
	protected boolean savedDoScroll = false;
	PlaybackPrepareTask prepareTask;
	ScoreRebuildTask rebuildTask;
	boolean highlightDisplayOnly = false;
	protected int pan = 1;
	boolean optionsChanged = false;
	final int modeNormal = 0;
	final int modeSelect = 1;
	final int modeEdit = 2;

	private View.OnClickListener controlClickListener;
	private View.OnClickListener toolbarClickListener;
	private View.OnClickListener dialogClickListener;
	private View.OnClickListener buttonClickListener;
	private View.OnClickListener viewClickListener;
	public View.OnClickListener actionClickListener;
	View.OnClickListener labelClickListener;
	View.OnClickListener iconClickListener;
	View.OnClickListener panelClickListener;
	View.OnClickListener toggleClickListener;
	private View.OnClickListener headerClickListener;
	View.OnClickListener footerClickListener;
	private AdapterView.OnItemClickListener listItemClickListener;
	private View.OnClickListener menuButtonClickListener;

	/**
	 * For each cached page that findPedalMark returns a cursor for, the length becomes that cursor's
	 * length times fermataSetting. For example, 480 × 2 = 960. Note times are recomputed once,
	 * after every page is updated.
	 */
	protected void rescaleTracks() {
		TempoEvent prev, item;
		prev = null;
		for (int i = 0; i < cachedPages.size(); i++) {
			item = (TempoEvent) cachedPages.get(i);
			prev = findPedalMark(i);
			if (prev != null) {
				item.setTempo(prev.duration() * fermataSetting);
				item.refresh();
			}
		}
		computeNoteTimes();
	}

	/**
	 * trackIndex is one-based. For example, 1 reads the first event. Anything outside 1..size
	 * returns -1.
	 */
	protected int findBarIndex(Track track, int trackIndex) {
		NoteEvent mt;
		for (int i = 0; i < track.programs.size(); i++) {
			if (trackIndex == i + 1) {
				mt = (NoteEvent) track.programs.get(i);
				return mt.getChannel();
			}
		}
		return -1;
	}

	/**
	 * Returns 2, 1 or 0 from the key signature and the note's step, then shifts it by one for the
	 * accidental. Keys -6..6 give 2, or 1 when the step is one of the two listed for that key. Any
	 * other key gives 0 before the accidental shift. For example, key 0 with step 3 gives 1.
	 */
	protected int computeNoteOffset(PianoNote note) {
		int noteY = 2;
		KeySignatureEvent event = KeySignatureEvent.parseStatus(note.tick);
		int n = note.keyShift;
		int s = note.keyOffset;
		switch (event.key) {
		case -1:
			if (n == 3 || n == 6)
				noteY = 1;
			break;
		case -2:
			if (n == 6 || n == 2)
				noteY = 1;
			break;
		case -3:
			if (n == 2 || n == 5)
				noteY = 1;
			break;
		case -4:
			if (n == 5 || n == 1)
				noteY = 1;
			break;
		case -5:
			if (n == 1 || n == 4)
				noteY = 1;
			break;
		case -6:
			if (n == 4 || n == 7)
				noteY = 1;
			break;
		case 0:
			if (n == 3 || n == 7)
				noteY = 1;
			break;
		case 1:
			if (n == 4 || n == 7)
				noteY = 1;
			break;
		case 2:
			if (n == 1 || n == 4)
				noteY = 1;
			break;
		case 3:
			if (n == 5 || n == 1)
				noteY = 1;
			break;
		case 4:
			if (n == 2 || n == 5)
				noteY = 1;
			break;
		case 5:
			if (n == 6 || n == 2)
				noteY = 1;
			break;
		case 6:
			if (n == 3 || n == 6)
				noteY = 1;
			break;
		default:
			noteY = 0;
			break;
		}
		// Accidental -1 adds one and accidental 1 subtracts one, but only when the step is not
		// already altered by the key. Accidental -2 moves only when the step is altered: up for
		// keys of 0 or more, down for negative keys.
		switch (s) {
		case -1:
			noteY = isAccidentalAllowed(note) ? noteY : noteY + 1;
			break;
		case -2:
			if (isAccidentalAllowed(note)) {
				noteY = event.key >= 0 ? noteY + 1 : noteY - 1;
			}
			break;
		case 1:
			noteY = isAccidentalAllowed(note) ? noteY : noteY - 1;
			break;
		default:
			break;
		}
		return noteY;
	}

	/**
	 * Walks the note events of every track that has contents and is not excluded, as one flat list
	 * counted from 0. This numbering must match findMeasureByIndex and countBarsBefore. If the
	 * index is past the end, the last event scanned is returned. Null comes back only when no
	 * counted track has events.
	 */
	protected NoteEvent findNoteByIndex(int absoluteIndex) {
		Track track;
		NoteEvent mt = null;
		int i, j, k;
		boolean stop = false;
		for (i = k = 0; i < midiFile.getTracks().size(); i++) {
			track = (Track) midiFile.getTracks().get(i);
			if (track.contents != null && track.contents.size() > 0 && track.excluded == false) {
				for (j = 0; j < track.programs.size(); j++) {
					mt = (NoteEvent) track.programs.get(j);
					if (absoluteIndex == k) {
						stop = true;
						break;
					}
					k++;
				}
				if (stop)
					break;
			}
		}
		return mt;
	}

	/**
	 * Searches direct children only and returns the first whose name matches, or null.
	 */
	protected Node findChildNode(Node parent, String nodeName) {
		Node item = null;
		Node child;
		NodeList childNodes = parent.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			child = childNodes.item(i);
			if (child.getNodeName().equals(nodeName)) {
				item = child;
				break;
			}
		}
		return item;
	}

	protected void applyScoreSettings() {
		scoreView.savedPageIndex = savedTick;
		scoreView.updateMarks();
		scoreView.resetRepeatSigns();
		updateRepeatFlags();
	}

	/**
	 * Scales the flat bitmap into a 16-pixel-wide box left of x, from y-16 to y+18, and draws a
	 * vertical line at its left edge. The resource is decoded on every call.
	 */
	public void drawFlatSign(Canvas canvas, int x, int y, Paint paint) {
		int left = x - 16;
		int top = (y - 16);
		int bottom = (y + 16) + 2;
		int spacing = 16;
		Bitmap m = BitmapFactory.decodeResource(getAppResources(),
				R.drawable.flat_1);
		canvas.drawBitmap(m, new Rect(0, 0, m.getWidth(), m.getHeight()),
				new Rect(left, top, left + spacing, bottom), paint);
		canvas.drawLine(left + 1, top, left + 1, bottom, paint);
	}

	protected void showHelpDialog(String title) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(com.dranolix.midiplayertrial.R.layout.help_text,
				(ViewGroup) findViewById(com.dranolix.midiplayertrial.R.id.help_text));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(title);
		alertDialog.setView(layout);
		alertDialog.setButton("OK", new NoOpDialogListenerE(this));
		alertDialog.setIcon(com.dranolix.midiplayertrial.R.drawable.icon);
		alertDialog.show();
	}

	/**
	 * The text is shown as given. Only email addresses become tappable links, which requires the
	 * LinkMovementMethod.
	 */
	protected void showLinkDialog(String title, String html) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		TextView view = new TextView(appContext);
		SpannableString ss = new SpannableString(html);
		Linkify.addLinks(ss, Linkify.EMAIL_ADDRESSES);
		view.setText(ss);
		view.setMovementMethod(LinkMovementMethod.getInstance());
		alert.setTitle(title);
		alert.setInverseBackgroundForced(true);
		alert.setView(view);
		alert.setButton("OK", new NoOpDialogListenerC(this));
		alert.setIcon(com.dranolix.midiplayertrial.R.drawable.icon);
		alert.show();
	}

	/**
	 * The title is the file name with the directory and its last four characters removed. The hit
	 * box is that text's width at size 30, centred on the page, within the bottom 30 pixels.
	 */
	protected boolean isTitleClicked(int x, int y) {
		boolean match = false;
		if (!bannerSuppressed) {
			String temp = midiFilePath.substring(
					midiFilePath.lastIndexOf("/") + 1, midiFilePath.length());
			temp = temp.substring(0, temp.length() - 4);
			float size = scoreView.strokePaint.getTextSize();
			// The paint is shared with drawing, so its size is set only for measuring and restored
			// straight after.
			scoreView.strokePaint.setTextSize(30f);
			int textWidth = (int) scoreView.strokePaint.measureText(temp);
			scoreView.strokePaint.setTextSize(size);
			int[] coords = new int[2];
			scoreView.getLocationOnScreen(coords);
			x -= coords[0];
			y -= coords[1];
			if (x > Page.staffHeight / 2 - textWidth / 2
					&& x < Page.staffHeight / 2 + textWidth / 2) {
				if (y > Page.pageHeight - 30 && y < Page.pageHeight) {
					match = true;
				}
			}
		}
		return match;
	}

	/**
	 * In playback mode the back press is consumed here and not passed on.
	 */
	protected boolean handleBack(boolean b) {
		if (inPlaybackMode) {
			findSoloNoteSize();
			return true;
		} else {
			return shrinkToFit(b);
		}
	}

	/**
	 * Converts screen coordinates to view coordinates, then finds the line containing y. If y lies
	 * below every line, the last line is used. The result counts only rows that are not hidden,
	 * and only a tap with x inside (0,100) is reported. If no row matches y, the index stays at
	 * the last visible row.
	 */
	protected int hitTestTrack(int x, int y) {
		int top, index, result;
		top = 0;
		index = -1;
		result = -1;
		int yc = (Page.topMargin + StaffRow.topPad);
		int fixedH = StaffRow.rowHeight;
		int[] coords = new int[2];
		scoreView.getLocationOnScreen(coords);
		x -= coords[0];
		y -= coords[1];
		ArrayList paginationList = ((Page) bars.get(scoreView.currentPage)).lines;
		StaffSection section = null;
		for (int j = 0; j < paginationList.size(); j++) {
			section = (StaffSection) paginationList.get(j);
			if (y >= top && y <= (section.drawY + section.sectionHeight)) {
				break;
			}
			top = section.drawY + section.sectionHeight;
		}
		top = section.drawY;
		StaffRow row;
		for (int i2 = 0; i2 < section.rows.size(); i2++) {
			row = (StaffRow) section.rows.get(i2);
			if (row.hidden)
				continue;
			index++;
			// A row's band ends extraSpace below its bottom line, short of the next row's top line
			// rowHeight below its own; rows flagged with extra space get one more extraSpace.
			int window = row.hasExtraSpace ? (row.offsetX + StaffRow.staffHeight
					+ StaffRow.extraSpace + StaffRow.extraSpace) : (row.offsetX + StaffRow.staffHeight + StaffRow.extraSpace);
			if (y > row.offsetX - StaffRow.topPad && y < window) {
				break;
			}
		}
		if (x > 0 && x < 100 && index >= 0)
			result = index;
		return result;
	}

	/**
	 * Uses the same flat numbering as findNoteByIndex and returns the track holding that index.
	 * When nothing matches, the result is the last track in the file, whether or not it was
	 * counted, or null if the file has no tracks.
	 */
	protected Track findMeasureByIndex(int trapIndex) {
		Track track = null;
		int z, p;
		int k = 0;
		boolean stop = false;
		for (z = 0; z < midiFile.getTracks().size(); z++) {
			track = (Track) midiFile.getTracks().get(z);
			if (track.contents != null && track.contents.size() > 0 && track.excluded == false) {
				for (p = 0; p < track.channels.size(); p++) {
					if (trapIndex == k++) {
						stop = true;
						break;
					}
				}
				if (stop)
					break;
			}
		}
		return track;
	}

	// Returns the second child with the given name, or the first one if only one exists.
	protected Node findSecondChildNode(Node parent, String nodeName) {
		Node result = null;
		Node child;
		NodeList children = parent.getChildNodes();
		int index = 0;
		for (int i = 0; i < children.getLength(); i++) {
			child = children.item(i);
			if (child.getNodeName().equals(nodeName)) {
				index++;
				result = child;
				if (index == 2) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The banner is suppressed unless listing is not external and the path starts with "mz-". In
	 * that case fileKey becomes "mz_" plus the three characters after the last "mz-". At least
	 * three must follow, or substring throws. When the banner is suppressed, fileKey keeps
	 * whatever value it had before.
	 */
	protected void checkMspMode() {
		if (MspMain.listExternal
				|| !(MspMain.listExternal || midiFilePath.startsWith("mz-"))) {
			bannerSuppressed = true;
		} else if (midiFilePath.startsWith("mz-")) {
			int t = midiFilePath.lastIndexOf("mz-");
			fileKey = "mz_"
					+ midiFilePath.substring(t + 3, t + 6);
		}
	}

	protected void savePreference(String lastFilePath) {
		SharedPreferences.Editor ed = prefs.edit();
		// The stored key is fileKey with "O" appended. commit() writes synchronously.
		ed.putString(fileKey + "O", lastFilePath);
		ed.commit();
	}

	/**
	 * bpm must hold an integer after its "=", such as "BPM=120". Percent must have one character
	 * between the number and "%", such as "100 %" giving 100. Otherwise substring or parseInt
	 * throws.
	 */
	public void showTempoDialog(String bpm, String percent) {
		int i, j;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (Locale.getDefault().getLanguage().equals("ko"))
			builder.setTitle("속도 변환");
		else
			builder.setTitle("Tempo Change");
		LayoutInflater factory = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(com.dranolix.midiplayertrial.R.layout.bpm_percent,
				(ViewGroup) findViewById(com.dranolix.midiplayertrial.R.id.bpm_percent_view));
		builder.setView(view);
		bpmEdit = (EditText) view.findViewById(com.dranolix.midiplayertrial.R.id.editBPM);
		percentEdit = (EditText) view.findViewById(com.dranolix.midiplayertrial.R.id.editPercent);
		i = bpm.indexOf("=");
		bpmEdit.setText(bpm.substring(i + 1));
		bpmValue = Integer.parseInt(bpm.substring(i + 1));
		j = percent.indexOf("%");
		percentEdit.setText(percent.substring(0, j - 1));
		percentValue = Integer.parseInt(percent.substring(0, j - 1));
		bpmEdit.addTextChangedListener(new TempoFieldWatcher(this));
		percentEdit.addTextChangedListener(new PercentFieldWatcher(this));
		builder.setPositiveButton("Ok", new EmptyDialogPromptListener(this));
		builder.setNegativeButton("Cancel", new EmptyDialogConfirmListener(this));
		AlertDialog alert = builder.create();
		currentDialog = alert;
		currentDialog.show();
		// getButton returns the button only after show(). Replacing the click listener here routes
		// Ok through ApplyFieldsClickListener instead of the builder's listener.
		Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setOnClickListener(new ApplyFieldsClickListener(this));
	}

	/**
	 * Only excluded tracks are touched. Their notes before the earliest tick get state 1. The loop
	 * stops at the first note at or after that tick, so pianoNotes must be in tick order. The file
	 * is saved before the score reloads.
	 */
	protected void clearPlayedNotes(boolean hasBars) {
		Track track;
		int k, p;
		int earliest = findEarliestTick();
		PianoNote note = null;
		for (k = 0; k < midiFile.getTracks().size(); k++) {
			track = (Track) midiFile.getTracks().get(k);
			if (track.excluded == true) {
				for (p = 0; p < track.pianoNotes.size(); p++) {
					note = (PianoNote) track.pianoNotes.get(p);
					if (note.tick >= earliest) {
						break;
					}
					note.data2 = 1;
				}
			}
		}
		saveMidiFile();
		if (hasBars)
			scoreView.loadMidiFile("");
	}

	/**
	 * True when the key signature already alters this step. Negative keys add steps in the order
	 * 7,3,6,2,5,1. Positive keys add them in the order 4,1,5,2,6,3. Key -3 covers 7, 3 and 6. Key
	 * 0 and any key outside -6..6 always give false.
	 */
	protected boolean isAccidentalAllowed(PianoNote note) {
		KeySignatureEvent stateObj = KeySignatureEvent.parseStatus(note.tick);
		boolean result = false;
		int n = note.keyShift;
		switch (stateObj.key) {
		case -1:
			if (n == 7)
				result = true;
			break;
		case -2:
			if (n == 7 || n == 3)
				result = true;
			break;
		case -3:
			if (n == 7 || n == 3 || n == 6)
				result = true;
			break;
		case -4:
			if (n == 7 || n == 3 || n == 6 || n == 2)
				result = true;
			break;
		case -5:
			if (n == 7 || n == 3 || n == 6 || n == 2 || n == 5)
				result = true;
			break;
		case -6:
			if (n == 7 || n == 3 || n == 6 || n == 2 || n == 5 || n == 1)
				result = true;
			break;
		case 1:
			if (n == 4)
				result = true;
			break;
		case 2:
			if (n == 4 || n == 1)
				result = true;
			break;
		case 3:
			if (n == 4 || n == 1 || n == 5)
				result = true;
			break;
		case 4:
			if (n == 4 || n == 1 || n == 5 || n == 2)
				result = true;
			break;
		case 5:
			if (n == 4 || n == 1 || n == 5 || n == 2 || n == 6)
				result = true;
			break;
		case 6:
			if (n == 4 || n == 1 || n == 5 || n == 2 || n == 6 || n == 3)
				result = true;
			break;
		}
		return result;
	}

	// Returns the one-based position of the indexed entry within its track, or 0 if not found.
	protected int countBarsBefore(int trapIndex) {
		Track track;
		int result, z, p;
		int k = result = 0;
		boolean located = false;
		for (z = 0; z < midiFile.getTracks().size(); z++) {
			track = (Track) midiFile.getTracks().get(z);
			if (track.contents != null && track.contents.size() > 0 && track.excluded == false) {
				for (p = 0; p < track.channels.size(); p++) {
					if (trapIndex == k++) {
						located = true;
						break;
					}
				}
				if (located)
					return p + 1;
			}
		}
		return result;
	}

	/**
	 * Playback is updated and the current state, scroll direction and scroll flag are copied
	 * before the dialog opens. This happens before any option listener can change the static
	 * fields.
	 */
	protected void showOptionsDialog() {
		updatePlayback(false);
		optionsChanged = false;
		savedKey = buildStateFlags();
		savedScrollDirection = scrollDirection;
		savedDoScroll = doScroll;
		String title, ok;
		if (Locale.getDefault().getLanguage().equals("ko")) {
			ok = "적용/닫기";
			title = "사용 가능한 옵션들";
		} else {
			ok = "Apply/Close";
			title = "Available Options";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.options, null,
				true /* true attachToRoot */);
		doScrollBox = (CheckBox) view.findViewById(R.id.checkDoScroll);
		scrollXButton = (RadioButton) view.findViewById(R.id.scrollDirectionX);
		scrollYButton = (RadioButton) view.findViewById(R.id.scrollDirectionY);
		preScrollSpinner = (Spinner) view.findViewById(R.id.spinnerPreScroll);
		CheckBox removeBannerBox = (CheckBox) view.findViewById(R.id.checkRemoveBanner);
		CheckBox reverseLandscapeBox = (CheckBox) view.findViewById(R.id.reverseLandscape);
		showMeasureBox = (CheckBox) view.findViewById(R.id.checkShowMeasure);
		autoRewindBox = (CheckBox) view.findViewById(R.id.checkAutoRewind);
		fillIncompleteBox = (CheckBox) view.findViewById(R.id.checkFillIncomplete);
		trackColorBlueButton = (RadioButton) view.findViewById(R.id.trackColorBlue);
		trackColorRedButton = (RadioButton) view.findViewById(R.id.trackColorRed);
		panLeftButton = (RadioButton) view.findViewById(R.id.highlightPanLeft);
		panRightButton = (RadioButton) view.findViewById(R.id.highlightPanRight);
		highlightDisplayOnlyBox = (CheckBox) view.findViewById(R.id.highlightDiaplyOnly);
		highlightAttSpinner = (Spinner) view.findViewById(R.id.spinnerHighlightAtt);
		extraMeasureSpinner = (Spinner) view.findViewById(R.id.spinnerExtraMeasure);
		channelSpinner = (Spinner) view.findViewById(R.id.spinnerMaxRepCount);
		highlightDisplayOnlyBox.setChecked(highlightOnlyDisplay);
		showMeasureBox.setChecked(ScoreRenderer.debugMode);
		autoRewindBox.setChecked(autoRewind);
		reverseLandscapeBox.setChecked(reverseLandscape);
		removeBannerBox.setChecked(removeBanner);
		doScrollBox.setChecked(doScroll);
		// The scroll direction and pre-scroll controls are usable only while scrolling is on.
		if (doScroll) {
			scrollXButton.setEnabled(true);
			scrollYButton.setEnabled(true);
			preScrollSpinner.setEnabled(true);
		} else {
			scrollXButton.setEnabled(false);
			scrollYButton.setEnabled(false);
			preScrollSpinner.setEnabled(false);
		}
		fillIncompleteBox.setChecked(fillIncomplete);
		if (scrollDirection == 0) {
			scrollXButton.setChecked(true);
			scrollYButton.setChecked(false);
		} else {
			scrollXButton.setChecked(false);
			scrollYButton.setChecked(true);
		}
		if (pan == 0) {
			trackColorBlueButton.setChecked(true);
			trackColorRedButton.setChecked(false);
		} else {
			trackColorBlueButton.setChecked(false);
			trackColorRedButton.setChecked(true);
		}
		if (highlightPan == 0) {
			panLeftButton.setChecked(true);
			panRightButton.setChecked(false);
		} else {
			panLeftButton.setChecked(false);
			panRightButton.setChecked(true);
		}
		highlightDisplayOnlyBox.setOnClickListener(new OptionCheckListener(this));
		showMeasureBox.setOnClickListener(new NoOpCheckListener(this));
		reverseLandscapeBox.setOnClickListener(new ReverseLandscapeCheckListener(this));
		removeBannerBox.setOnClickListener(new RemoveBannerCheckListener(this));
		doScrollBox.setOnClickListener(new DoScrollCheckListener(this));
		autoRewindBox.setOnClickListener(new NoOpCheckListenerB(this));
		fillIncompleteBox.setOnClickListener(new FillMetroCheckListener(this));
		scrollXButton.setOnClickListener(new PrescrollOffListener(this));
		scrollYButton.setOnClickListener(new PrescrollOnListener(this));
		trackColorBlueButton.setOnClickListener(new SelectOptionZeroListener(this));
		trackColorRedButton.setOnClickListener(new SelectOptionOneListener(this));
		panLeftButton.setOnClickListener(new SelectOptionZeroListenerB(this));
		panRightButton.setOnClickListener(new SelectOptionOneListenerB(this));
		ArrayAdapter<String> preAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, preScrollLabels);
		preAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		preScrollSpinner.setAdapter(preAdapter);
		// preScrollIndex indexes preScrollLabels, and highlightAtt indexes optionLabels. Both must
		// stay within their array bounds.
		preScrollSpinner.setSelection(preScrollIndex);
		preScrollSpinner.setOnItemSelectedListener(new PrescrollItemListener(this));
		ArrayAdapter<String> hsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, optionLabels);
		hsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		highlightAttSpinner.setAdapter(hsAdapter);
		highlightAttSpinner.setSelection(highlightAtt);
		highlightAttSpinner.setOnItemSelectedListener(new HighlightAttenuationListener(this));
		String[] options = getResources().getStringArray(R.array.metro_lead_values);
		ArrayAdapter<String> emAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, options);
		emAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		extraMeasureSpinner.setAdapter(emAdapter);
		// metroLeadMeasures is used directly as the spinner position in metro_lead_values.
		extraMeasureSpinner.setSelection(metroLeadMeasures);
		extraMeasureSpinner.setOnItemSelectedListener(new MetroLeadMeasuresListener(this));
		String[] counts = getResources().getStringArray(R.array.repeat_count_values);
		ArrayAdapter<String> crAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, counts);
		crAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		channelSpinner.setAdapter(crAdapter);
		// repeatCount is one-based while spinner positions start at 0. For example, 15 selects
		// position 14.
		channelSpinner.setSelection(repeatCount - 1);
		channelSpinner.setOnItemSelectedListener(new RepeatCountListener(this));
		builder.setView(view);
		builder.setTitle(title);
		builder.setPositiveButton(ok, new OptionsApplyClickListener(this));
		// Back cannot close the dialog. Only the Apply/Close button does.
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}
	static int positionX = 0;
	static int positionY = 0;
	protected static boolean hasSavedTracks = false;
	protected static NoteType noteLengthMode = NoteType.AUTO;
	boolean[] channelRowChecked;
	boolean[] channelSelected;
	ImageButton playButton2;
	TextView infoLabel;
	Dialog auxDialog = null;
	Dialog initDialog = null;
	boolean reloadPending = false;
	String hideProfile;
	String muteProfile;
	int trackRowCount;
	protected boolean trackDialogChanged;

	/**
	 * Applies adjustVelocity to every non-empty, non-excluded track whose first event's channel
	 * equals programChange. That first event must be a MidiControllerEvent.
	 */
	protected void applyTrackVolume(int programChange, int force) {
		Track track;
		for (int i = 0; i < midiFile.getTracks().size(); i++) {
			track = (Track) midiFile.getTracks().get(i);
			if (track.notes != null && track.notes.size() > 0 && !track.excluded &&
					((Controller) track.channels.get(0)).getChannel() == programChange) {
				adjustVelocity(track, force);
			}
		}
	}

	protected void showBpmDialog(String actionbarQuarterText) {
		actionbarQuarterText.indexOf("=");
		Locale locale = Locale.getDefault();
		String BPMString = locale.getLanguage();
		float tempoByQuarter = getInitialTempo();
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
		if (noteLengthMode == NoteType.AUTO) {
			r.setChecked(true);
		}
		if (noteLengthMode == NoteType.QUARTER) {
			radioQuarter.setChecked(true);
		}
		if (noteLengthMode == NoteType.EIGHTH) {
			rad2.setChecked(true);
		}
		if (noteLengthMode == NoteType.DOTEIGHTH) {
			radioDotEigth.setChecked(true);
		}
		if (noteLengthMode == NoteType.DOTQUARTER) {
			radioDotQuarter.setChecked(true);
		}
		if (noteLengthMode == NoteType.HALF) {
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
			actualQuantity = Integer.parseInt(quantity) * 1.0D / scaleByNoteType(TempoEvent.baseTempo);
		}
		// A pending cue uses up this call without touching showTempo, which Back reads to offer a
		// save. Otherwise only exactly 100 percent clears the flag; the quantity path always sets it.
		if (this.cuePending) {
			this.cuePending = false;
		} else if (tempoPercent != null && Integer.parseInt(tempoPercent) == 100) {
			showTempo = false;
		} else {
			showTempo = true;
		}
		double inverseQuantity = 1.0 / actualQuantity;
		ArrayList newCursorList = new ArrayList();
		int tempCursorTick;
		TempoEvent cursor;
		for (int i = 0; i < TempoEvent.tempoEvents.size(); i++) {
			cursor = (TempoEvent) TempoEvent.tempoEvents.get(i);
			// Each tempo as read from the file is divided by the factor, so 500000 at 1.5 becomes
			// 333333 whatever an earlier change gave.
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
		TempoEvent.tempoEvents = newCursorList;
		rescaleTracks();

		footerLabel.setTextSize(2, 19.0f);
		// Shows the factor as a percentage, for example 0.75 as "75 %".
		footerLabel.setText(new StringBuilder(String.valueOf((int) Math.round(actualQuantity * 100.0D))).append(" %")
				.toString());
		cursor = (TempoEvent) TempoEvent.tempoEvents.get(0);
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
		ArrayList beats = TimeSignatureEvent.patterns;
		TimeSignatureEvent currentPattern;
		TimeSignatureEvent patternPlus;
		int nextIndex;
		if (beats.size() == 0) {
			currentPattern = new TimeSignatureEvent();
			patternPlus = null;
			nextIndex = 0;
		} else {
			currentPattern = (TimeSignatureEvent) TimeSignatureEvent.patterns.get(0);
			if (1 < beats.size()) {
				patternPlus = (TimeSignatureEvent) TimeSignatureEvent.patterns.get(1);
				// a following pattern that starts inside the first one is ignored
				if (patternPlus.tick < currentPattern.tick + computeNoteLength(currentPattern)) {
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
		TimeSignatureEvent activePattern = currentPattern;
		int beatStart = 0;
		boolean switchPending = false;
		int loopCounter = 0;
		while (true) {
			int nextBeatTick = computeNoteLength(activePattern) + beatStart;
			if (patternPlus != null && nextBeatTick >= patternPlus.tick) {
				// A beat is cut short at the next pattern's start, so a beat never crosses into
				// the following pattern.
				nextBeatTick = nextBeatTick > patternPlus.tick ? patternPlus.tick : nextBeatTick;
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
				TimeSignatureEvent followingPattern;
				if (nextIndex + 1 < beats.size()) {
					followingPattern = (TimeSignatureEvent) TimeSignatureEvent.patterns.get(nextIndex + 1);
					nextIndex++;
					// A later pattern that starts inside the new one's first beat is dropped.
					// nextIndex has already moved past it, so it is never used.
					if (followingPattern.tick < patternPlus.tick + computeNoteLength(patternPlus)) {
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
					(this.scoreView.currentNoteIndex + 1 > Page.repeatEndMarker.noteIndex)) {
				this.scoreView.finishPlayback(true);
			}
			if ((Page.repeatEndMarker == null) &&
					(this.scoreView.currentNoteIndex >= this.scoreView.noteList.size() - 1)) {
				this.scoreView.finishPlayback(true);
			}
			if ((Page.repeatStartMarker != null) &&
					(this.scoreView.currentNoteIndex < Page.repeatStartMarker.noteIndex))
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
	Dialog_Info infoDialog = null;
	LinearLayout infoRow;
	int countCF = 0;
	// solo state of the track dialogs: solo counts and the clicked row's state before the click
	int countCE = 0;
	boolean flagCG;
	int soloCount = 0;
	boolean clickedTrackSolo;
	boolean visibilityChangeAllowed;
	
	// MIDI
	protected static com.a.a.a.a.c adManager;
	protected static int currentCountCc;
	protected static boolean firstLoad = true;

	@Override
	protected void onActivityResult(int request, int response, Intent input) {
		// adManager gets the result first; the default handling runs only if it does not consume
		// it.
		if (!adManager.handleActivityResult(request, response, input)) {
			super.onActivityResult(request, response, input);
		}
	}

	@Override
	public void onBackPressed() {
		if(!hasChanged){
			// A first back press with pending changes sets flagL2 and asks about saving. Without
			// pending changes and with flagL2 unset, a close confirmation is shown instead.
			if(changed || showChords || showTempo || flagFa || flagFb || flagFc || flagFd){
				flagL2 = true;			
				showAskSaveBeforeExitDialog();
			}else{
				if (flagL2) {
					super.onBackPressed();
					if (debugLog) System.out.println("PlayMidi onBackPressed...");
					updatePlayback(false);
					if(Score.speedUpRunning) scoreView.resetSpeedUp();
					// noteLengthMode is static and outlives this activity, so it is reset before
					// finishing.
					noteLengthMode = NoteType.AUTO;
					scoreView.interruptPlayer();
					scoreView.destroyDrawingCache();
					currentDialog = null;
					finish();
				} else {
					confirmCloseScore();
				}
			}
		}else{
			// In this branch, changed, showChords, showTempo and flagFa are not checked, but flagN
			// is.
			if(flagFb || flagFc || flagFd || flagN){
				flagL2 = true;			
				if(hasChanged){
					showSaveSettingsExitDialog();
				}else{
					showAskSaveBeforeExitDialog();
				}
			}else{
				if (flagL2) {
					super.onBackPressed();
					if (debugLog) System.out.println("PlayMidi onBackPressed...");
					updatePlayback(false);
					if(Score.speedUpRunning) scoreView.resetSpeedUp();
					noteLengthMode = NoteType.AUTO;
					scoreView.interruptPlayer();
					scoreView.destroyDrawingCache();
					currentDialog = null;
					finish();
				} else {
					confirmCloseScore();
				}
			}
		}
	}

	public boolean fitToScore(boolean isCurrent){
		if (debugLog) System.out.println("Finding Score Size ...");
		hiddenStaffCount = 0;

		int cpCount = 0,nn;
		cpCount = getTotalHeight();
		
		String theKey = fileKey+"N";
		// A stored value that is not numeric makes parseInt throw. A missing key yields
		// defaultNoteSize.
		String reduceVal = prefs.getString(theKey, Integer.toString(defaultNoteSize));
		if(isCurrent){
			nn = Integer.parseInt(prefs.getString("note_size", "12"));
			StaffRow.noteSize = nn;
			StaffRow.unit = nn;
			StaffRow.beamGap = nn-1;
			StaffRow.updateSizes();
		}else{
			// With an empty stored size, drawing starts at 12 and may shrink to 6 (12, 10, 8, 6).
			// Otherwise nn equals the starting size, so no shrinking happens unless one row is too
			// tall.
			if(reduceVal.equals("")){
				StaffRow.noteSize = 12;
				StaffRow.unit = 12;
				StaffRow.beamGap = 11;
				StaffRow.updateSizes();
				nn = 6;
			}else{
				nn = Integer.parseInt(reduceVal);
				int newReducedVal = Integer.parseInt(reduceVal);
				StaffRow.noteSize = newReducedVal;
				StaffRow.unit = newReducedVal;
				StaffRow.beamGap = newReducedVal-1;
				StaffRow.updateSizes();
			}
		}

		// Note size shrinks by 2 per pass until the total height fits defaultBankIndex or the
		// width reaches the floor nn. When a single row plus gaps exceeds the limit, the floor is
		// ignored and the toast repeats on every pass.
		while(true){	
			cpCount = getTotalHeight();
			
			if(cpCount<=defaultBankIndex){
				//on adjust valid
				break;
			}else{
				//on adjust invalid
				boolean reduceFailed = false;
				if(StaffRow.rowHeight + StaffSection.rowHeight + StaffRow.extraSpace > defaultBankIndex){
					//check max staff & section space before minimum note size adjustment				
					String tooBig = null;
					if(Locale.getDefault().getLanguage().equals("ko")) tooBig="더아상 커질수 없습니다.";
					else tooBig="score too big with given note size";
					Toast.makeText(getBaseContext(), tooBig, Toast.LENGTH_LONG).show();
					reduceFailed = true;
				}
				if(!reduceFailed && StaffRow.noteSize<=nn){
					break;
				}else{
					//adjust smaller
					StaffRow.noteSize = StaffRow.noteSize-2;
					StaffRow.unit = StaffRow.unit-2;
					StaffRow.beamGap = StaffRow.beamGap-2;
					StaffRow.updateSizes();
					isRecording = true;
				}				
			}
		}

		//save new scale
		SharedPreferences.Editor editor = prefs.edit();
		// The resulting size is stored both globally under "note_size" and per file through
		// saveNoteSize.
		editor.putString("note_size", Integer.toString(StaffRow.unit));	
		editor.commit();

		saveNoteSize();

		boolean fFF;
		if(cpCount<=defaultBankIndex){
			fFF=true;
		}else{
			fFF=false;
			// Integer division plus one: an overflow of 250 with rowHeight 100 gives 3, and an
			// exact 200 also gives 3.
			hiddenStaffCount = (cpCount-defaultBankIndex)/StaffRow.rowHeight+1;
		}
		return fFF;

	}

	// page whose tick range holds the given renderer; the last page if none does
	protected Page findPageForIndex(int index2){		
		// index2 is 1-based. If no page contains the renderer's tick range, the last page is
		// returned, or null when bars is empty.
		ScoreRenderer scoreRend = (ScoreRenderer) channelList.get(index2-1);
		Page currentPageF = null;
		for(int i=0;i<bars.size();i++){
			currentPageF = (Page)bars.get(i);
			if((scoreRend.startTick >= currentPageF.lineIndex) && (scoreRend.endTick <= currentPageF.lineCount)) break;

		}		
		return currentPageF;
	}

	protected void saveNoteSize(){
		SharedPreferences.Editor editor = prefs.edit();
		String theKey = fileKey+"N";
		editor.putString(theKey, Integer.toString(StaffRow.unit));
		editor.commit();
	}	

	protected void writeMidiFile(String fileName ){
		try{
			// The file goes into the app's internal files directory. Write errors are logged, not
			// rethrown.
			File midifile = new File(appContext.getFilesDir(), fileName);
			FileOutputStream out = new FileOutputStream(midifile);
			midiFile.writeUpdated(out);
		}catch(IOException e){
			System.err.println("error writing MIDI file:");
			e.printStackTrace();  
		}
	}

	public boolean shrinkToFit(boolean isCurrent){
		if (debugLog) System.out.println("Trying to reduce Score Size ...");
		hiddenStaffCount = 0;

		int cpCount = 0,nn;
		cpCount = getTotalHeight();
		
		String theKey = fileKey+"N";
		String reduceVal = prefs.getString(theKey, Integer.toString(defaultNoteSize));
		if(isCurrent){
			nn = Integer.parseInt(prefs.getString("note_size", "12"));
			StaffRow.noteSize = nn;
			StaffRow.unit = nn;
			StaffRow.beamGap = nn-1;
			StaffRow.updateSizes();
		}else{
			if(reduceVal.equals("")){
				StaffRow.noteSize = 12;
				StaffRow.unit = 12;
				StaffRow.beamGap = 11;
				StaffRow.updateSizes();
				nn = 6;
			}else{
				int newReducedVal = Integer.parseInt(reduceVal);
				StaffRow.noteSize = newReducedVal;
				StaffRow.unit = newReducedVal;
				StaffRow.beamGap = newReducedVal-1;
				StaffRow.updateSizes();
				// Unlike fitToScore, the floor here is always 6, so a stored size can be reduced.
				nn = 6;
			}
		}

		while(true){	
			cpCount = getTotalHeight();
			if(cpCount<=defaultBankIndex){
				//on adjust valid
				break;
			}else{
				//on adjust invalid
				boolean reduceFailed = false;
				if(StaffRow.rowHeight + StaffRow.extraSpace + StaffSection.rowHeight > defaultBankIndex){
					//check max staff & section space before minimum note size adjustment				
					String tooBig = null;
					if(Locale.getDefault().getLanguage().equals("ko")) tooBig="더아상 커질수 없습니다.";
					else tooBig="score too big with given note size";
					Toast.makeText(getBaseContext(), tooBig, Toast.LENGTH_LONG).show();
					reduceFailed = true;
				}
				if(!reduceFailed && StaffRow.noteSize<=nn){
					break;
				}else{
					//adjust smaller
					StaffRow.noteSize = StaffRow.noteSize-2;
					StaffRow.unit = StaffRow.unit-2;
					StaffRow.beamGap = StaffRow.beamGap-2;
					StaffRow.updateSizes();
					isRecording = true;
				}				
			}
		}

		//save new scale
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("note_size", Integer.toString(StaffRow.unit));	
		editor.commit();

		saveNoteSize();

		boolean fFF;
		if(cpCount<=defaultBankIndex){
			fFF=true;
		}else{
			fFF=false;
			hiddenStaffCount = (cpCount-defaultBankIndex)/StaffRow.rowHeight+1;
		}
		return fFF;

	}
	
	/**
	 * k counts sharps when positive and flats when negative; values outside -6..6 fall back to
	 * "C".
	 */
	protected String keySignatureName(int k){
		String name;
		if (k==0) name="C";
		else if (k==1) name="G";
		else if (k==2) name="D";
		else if (k==3) name="A";
		else if (k==4) name="E";
		else if (k==5) name="B";
		else if (k==6) name="F#";
		else if (k==-6) name="Gb";
		else if (k==-5) name="Db";
		else if (k==-4) name="Ab";
		else if (k==-3) name="Eb";
		else if (k==-2) name="Bb";
		else if (k==-1) name="F";	
		else name="C";
		return name;
	}
	
	protected void saveHighlightSettings(){
		SharedPreferences.Editor editor = prefs.edit();
		String fileSettings="",theKey;		

			for (int i = 0,k=0;i<midiFile.tracks.size();i++){
				Track track = midiFile.getTracks().get(i);
				if(track.notes!=null && track.notes.size() > 0 && track.excluded == false){
					fileSettings+=Integer.toString(i)+"n";

					if(track.highlightFirst){
						fileSettings+="T";
					}else{
						fileSettings+="F";
					}

					if(track.highlightSecond){
						fileSettings+="T";
					}else{
						fileSettings+="F";
					}						

					// Record per written track is "<index>n", two T/F flags, then the tick padded
					// to three digits. For example, track 2 with flags on/off and tick 48 gives
					// "2nTF048". k counts only written tracks, so measureStartTicks is indexed by
					// position among non-empty, non-excluded tracks.
					fileSettings +=String.format("%03d", measureStartTicks[k]);
					k++;
				}			
			}
			theKey = fileKey+"hig";
			editor.putString(theKey, fileSettings);
			editor.commit();
	}

	protected void deleteTempFiles(boolean fFF){
		if(MspMain.listExternal){
			// Case-insensitive match for paths ending in ".mid", such as "song.MID".
			if(midiFilePath.matches("(?i:.*\\.mid)")){

				File rFile = new File(midiFilePath);
				rFile.delete();
				File rFile2 = new File(appContext.getFilesDir(), getFileBaseName());
				rFile2.delete();					
			}else{
				File rFile2 = new File(appContext.getFilesDir(), midiFilePath);
				rFile2.delete();
				
				removeFileSettings();
				// fFF also removes the file at MspMain.pendingPath.
				if(fFF){
					String delFile = MspMain.pendingPath;
						File rFile = new File(delFile);
						rFile.delete();										
				}				
			}
			// The activity closes here only when MspMain.listExternal is set.
			PlayMidi.this.finish();
		}		
	}

	protected void saveTransposeSettings(){
		String fileSettings="",theKey;
		SharedPreferences.Editor editor = prefs.edit();		

		for (int i = 0;i<midiFile.tracks.size();i++){
			Track track = midiFile.getTracks().get(i);
			if(track.notes!=null){
				// Record per track with a non-null note list (empty lists included) is "<index>n",
				// three T/F flags, then the offset shift, e.g. "0nTFF203".
				fileSettings+=Integer.toString(i)+"n";

				if(track.firstSetting){
					fileSettings+="T";
				}else{
					fileSettings+="F";
				}
				
				if(track.secondSetting){
					fileSettings+="T";
				}else{
					fileSettings+="F";
				}
				
				if(track.thirdSetting){
					fileSettings+="T";
				}else{
					fileSettings+="F";
				}

				// The shift is offset by 200 so it formats as three non-negative digits. For
				// example, -5 becomes "195" and 7 becomes "207"; the loader subtracts 200 again.
				int tk = track.keyShift+200;
				
				fileSettings +=String.format("%03d", tk);
			}			
		}	
		theKey = fileKey+"T";
		editor.putString(theKey, fileSettings);
		editor.commit();
	}

	protected void transposeTracks(int myKey){
		
		// Before loading, the first key signature is only re-applied with its current key, while
		// every later one is stepped |myKey| times up or down.
		if(!loadedFlag){			
			if(KeySignatureEvent.keyEvents.size()>0){
				KeySignatureEvent firstK = KeySignatureEvent.keyEvents.get(0);
				firstK.setKey(firstK.currentKey);

				for(int i =1;i<KeySignatureEvent.keyEvents.size();i++){
					KeySignatureEvent keyEventCurrent = KeySignatureEvent.keyEvents.get(i);
					if(myKey>0){

						for (int j=0;j<myKey;j++) {
							keyEventCurrent.stepUp();
						}
						keyEventCurrent.setKey(keyEventCurrent.currentKey);
					}else{
						for (int j=0;j<myKey*-1;j++) {
							keyEventCurrent.stepDown();
						}

						keyEventCurrent.setKey(keyEventCurrent.currentKey);
					}			
				}
			}
		}
		
		if(!loadedFlag){
			if(debugLog) System.out.println("No Transposing");
			
			// process MIDI channels (channels defined in input file)	
			for (int i = 0;i<midiFile.getTracks().size();i++){
				Track track = midiFile.getTracks().get(i);
				for (MidiEvent event : track.getEvents()) {
					if (event.getClass().equals(PianoNote.class)) {
						PianoNote pianoNote = ((PianoNote)event);
						if(pianoNote.getChannel()!=9){
							// Every non-percussion note and step-setting pitch is moved by myKey,
							// then the note is repositioned with the track's existing keyShift.
							pianoNote.data1+=myKey;
							pianoNote.updateKeyPosition(track.keyShift);
						}
					}
					if (event.getClass().equals(EightStepSettings.class)) {		
						EightStepSettings metronomeKey = ((EightStepSettings)event);
						if(metronomeKey.getChannel()!=9){
							metronomeKey.data1+=myKey;  
						}
					}
				}				
			}
		}else{
			if(debugLog) System.out.println("Selected Track Key Changed");
			// The edit field holds a 1-based track number. Non-numeric text makes parseInt throw
			// NumberFormatException.
			int selTrack = Integer.parseInt(trackNumberEdit.getText().toString().trim());				
			Track track = midiFile.findTrackByIndex(selTrack-1);
			track.keyShift+=myKey;
			for (MidiEvent event : track.getEvents()) {
				if (event.getClass().equals(PianoNote.class)) {									
					PianoNote pianoNote = ((PianoNote)event);
					if(pianoNote.getChannel()!=9){
						pianoNote.updateKeyPosition(track.keyShift);
					}					
				}
			}
		}		

	}

	protected int beatNote(int bt){
		int btN;
		if(bt==0){
			btN = beat1Note;
		}else if(bt==1){
			btN = beat2Note;
		}else if(bt==2){
			btN = beat3Note;
		}else if(bt==3){
			btN = beat4Note;
		}else if(bt==4){
			btN = beat5Note;
		}else if(bt==5){
			btN = beat6Note;
		}else{
			btN = beat6Note;
		}
		return btN;
	}

	protected void loadHighlightSettings(){
		// Nothing is restored while firstLoad is set.
		if(!firstLoad){
		String theKey = fileKey+"hig";
		String configStringAll = prefs.getString(theKey, "");
		if (!configStringAll.equals("")) {

			int tKey=0,tttt = 0;
				for (int i = 0;i<midiFile.tracks.size();i++){
					Track track = midiFile.getTracks().get(i);
					if((track.notes!=null) && (track.notes.size() > 0) && (track.excluded == false)){

						String strSearch = Integer.toString(i);

						strSearch+="n";

						int eIndex=0,s1=0,s2=0; 
						eIndex = strSearch.length();
						s1 =  configStringAll.indexOf(strSearch);
						s2 = s1 + eIndex - 1;

						String record,skl,time;
						if(s1>=0){
							// s2 is the index of the 'n' marker, so s2+1 and s2+2 hold the two
							// flags and s2+3..s2+5 hold the three tick digits.
							record = configStringAll.substring(s2+1, s2+2);
							skl = configStringAll.substring(s2+2, s2+3);							
							time = configStringAll.substring(s2+3, s2+6);
							if(record.equals("T")){
								track.highlightFirst = true;
								tttt++;
							}
							if(record.equals("F")){
								track.highlightFirst = false;
							}
								
							if(skl.equals("T")){
								track.highlightSecond = true;
							}
							if(skl.equals("F")){
								track.highlightSecond = false;
							}
							// tKey advances for every eligible track, even one with no record, so
							// it stays aligned with the k counter used when saving.
							measureStartTicks[tKey] = Integer.parseInt(time);
						}					
						tKey++;
					}			
				}
				// beatType ends up as the number of tracks restored with the first flag set to T.
				beatType = tttt;
		}
		}
	}
	
	//spinner functions--------------------------------------------------------------------------------------------------

	protected int beatSoundOf(int bt){
		int note;
		if(bt==0){
			// Spinner position plus 33 gives the note, so position 0 yields 33.
			note = beat1SoundSpinner.getSelectedItemPosition()+33;
		}else if(bt==1){
			note = beat2SoundSpinner.getSelectedItemPosition()+33;
		}else if(bt==2){
			note = beat3SoundSpinner.getSelectedItemPosition()+33;
		}else if(bt==3){
			note = beat4SoundSpinner.getSelectedItemPosition()+33;
		}else if(bt==4){
			note = beat5SoundSpinner.getSelectedItemPosition()+33;
		}else if(bt==5){
			note = beat6SoundSpinner.getSelectedItemPosition()+33;
		}else{
			note = beat2SoundSpinner.getSelectedItemPosition()+33;
		}
		return note;
	}
	
	protected void loadTransposeSettings(){
		if(!firstLoad){
		String theKey = fileKey+"T";
		String configStringAll = prefs.getString(theKey, "");
		if (!configStringAll.equals("")) {

			for (int i = 0;i<midiFile.tracks.size();i++){
				Track track = midiFile.getTracks().get(i);
				if(track.notes!=null){

					String strSearch = Integer.toString(i);

					strSearch+="n";

					int eIndex=0,s1=0,s2=0; 
					eIndex = strSearch.length();
					s1 =  configStringAll.indexOf(strSearch);
					s2 = s1 + eIndex - 1;

					String csi,txK,siValue,keyValue;
					if(s1>=0){
						// The three flags sit at s2+1..s2+3 after the 'n' marker, followed by the
						// three-digit shift at s2+4..s2+6.
						txK = configStringAll.substring(s2+1, s2+2);
						siValue = configStringAll.substring(s2+2, s2+3);		
						keyValue = configStringAll.substring(s2+3, s2+4);						
						csi = configStringAll.substring(s2+4, s2+7);
						if(txK.equals("T")){
							track.firstSetting = true;
						}
						if(txK.equals("F")){
							track.firstSetting = false;
						}
						if(siValue.equals("T")){
							track.secondSetting = true;
						}
						if(siValue.equals("F")){
							track.secondSetting = false;
						}
						
						if(keyValue.equals("T")){
							track.thirdSetting = true;
						}
						if(keyValue.equals("F")){
							track.thirdSetting = false;
						}
						
						track.keyShift = Integer.parseInt(csi)-200;						
						// Notes are repositioned only for a nonzero shift; channel 9 is the
						// General MIDI percussion channel and is never transposed.
						if(track.keyShift != 0){
							for (MidiEvent event : track.getEvents()) {
								if (event.getClass().equals(PianoNote.class)) {									
									PianoNote pianoNote = ((PianoNote)event);
									if(pianoNote.getChannel()!=9){
										if(hasChanged) {
											pianoNote.updateKeyPosition(track.keyShift);
										}else{
											pianoNote.updateKeyPosition(track.keyShift);
										}
									}
								}
							}
						}
					}					
				}			
			}
			// Track counts are recomputed after the settings are restored.
			midiFile.updateTrackCount();
			midiFile.updateNoteTrackCount();
		}
		}
	}

	/**
	 * With no tempo events, 120 BPM is used, matching the 500000 microseconds per beat default in
	 * getMicrosPerBeat.
	 */
	protected float getInitialTempo() {
		float initialBPM;
		TempoEvent initialBPMEvent = null;
		if (TempoEvent.events.size() != 0) initialBPMEvent = TempoEvent.events.get(0);
		if (initialBPMEvent == null) {
			initialBPM = 120;
		} else {
			initialBPM = initialBPMEvent.getBpm();
		}
		return initialBPM;
	}

	protected int resetBeatDefault(int t){
		int vY;
		if(t==0){
			vY = beat1DefaultVolume;
			beat1Volume2 = vY;
		}else if(t==1){
			vY = beat2DefaultVolume;
			beat2Volume2 = vY;

		}else if(t==2){
			vY = beat3DefaultVolume;
			beat3Volume2 = vY;		    
		}else if(t==3){
			vY = beat4DefaultVolume;
			beat4Volume2 = vY;
		}else if(t==4){
			vY = beat5DefaultVolume;
			beat5Volume2 = vY;
		}else if(t==5){
			vY = beat6DefaultVolume;
			beat6Volume2 = vY;
		}else{
			vY = beat6DefaultVolume;
		}
		return vY;
	}

	protected int getMicrosPerBeat() {
		int microsecondsPerBeat;
		TempoEvent initialBPMEvent = null;
		if (TempoEvent.events.size() != 0) initialBPMEvent = TempoEvent.events.get(0);
		if (initialBPMEvent == null) {
			microsecondsPerBeat = 500000;
		} else {
			microsecondsPerBeat = initialBPMEvent.getTempo();
		}
		return microsecondsPerBeat;
	}

	protected int beatVolumeAt(int t) {
		int vX, vY;
		if(t==0)
		{
			vX = beat1SeekBar.getProgress();
			// Zero progress is raised to 1, so a read volume is never 0. The fallback case returns
			// the value without storing it.
			if(vX==0)	vX=1;
			vY = vX;
			beat1Volume2 = vX;
		}
		else if(t==1) {
			vX = beat2SeekBar.getProgress();
			if(vX==0)	vX=1;		        
			vY = vX;
			beat2Volume2 = vX;
		}
		else if(t==2) {
			vX = beat3SeekBar.getProgress();
			if(vX==0)	vX=1;		        
			vY = vX;
			beat3Volume2 = vX;
		}
		else if(t==3) {
			vX = beat4SeekBar.getProgress();
			if(vX==0)	vX=1;		        
			vY = vX;
			beat4Volume2 = vX;
		}
		else if(t==4) {
			vX = beat5SeekBar.getProgress();
			if(vX==0)	vX=1;		        
			vY = vX;
			beat5Volume2 = vX;
		}
		else if(t==5) {
			vX = beat6SeekBar.getProgress();
			if(vX==0)	vX=1;		        
			vY = vX;
			beat6Volume2 = vX;
		}else{
			vX = beat2SeekBar.getProgress();
			if(vX==0)	vX=1;
			vY = vX;
		}
		return vY;
	}  

	protected int beatVolumeOf(int t){
		int vol;
		if(t==0) vol = beat1Volume2;
		else if(t==1) vol = beat2Volume2;
		else if(t==2) vol = beat3Volume2;
		else if(t==3) vol = beat4Volume2;
		else if(t==4) vol = beat5Volume2;
		else if(t==5) vol = beat6Volume2;
		else vol = beat2Volume2; 
		return vol;
	}

	protected void updateTempoDisplay() {
		float initialBPM = getInitialTempo();
		// Throws if currentNoteIndex is outside noteList, including when the list is empty.
		PianoNote firstNote = (PianoNote) noteList.get(scoreView.currentNoteIndex);
		// For example, leftScale 0.5 and division 480 give 60,000,000 / 240,000 = 250.
		float initialDottedBPM = (float) (60000000.0 / (firstNote.leftScale * MidiFile.getLastDivision() * 1000.0));
		// BPM is scaled from quarter-note beats: at 120, eighth gives 240, dotted eighth 160,
		// dotted quarter 80 and half 60. Any other unit shows 0 and keeps the old image.
		switch (beatUnit) {
		case EIGHTH: initialBPM = 2.0f * initialBPM; initialDottedBPM *= 2.0f;   
			Drawable myImage5 = this.getResources().getDrawable(R.drawable.eighthnote1);
		bpmImage.setImageDrawable(myImage5); break;
		case DOTEIGHTH:
			initialBPM = (float) (initialBPM * 4.0 / 3.0); initialDottedBPM = (float) (initialDottedBPM * 4.0 / 3.0); 
		Drawable myImage4 = this.getResources().getDrawable(R.drawable.doteighthnote1);
		bpmImage.setImageDrawable(myImage4); break;
		case QUARTER: 
			Drawable myImage3 = this.getResources().getDrawable(R.drawable.qnote1);
		bpmImage.setImageDrawable(myImage3); break;
		case DOTQUARTER: 
			initialBPM = (float) (initialBPM * 2.0 / 3.0); initialDottedBPM = (float) (initialDottedBPM * 2.0 / 3.0);
			Drawable myImage2 = this.getResources().getDrawable(R.drawable.dotqnote1);
		bpmImage.setImageDrawable(myImage2); break;
		case HALF:
			initialBPM = (float) (initialBPM * 1.0 / 2.0); initialDottedBPM = (float) (initialDottedBPM * 1.0 / 2.0);   
			Drawable myImage = this.getResources().getDrawable(R.drawable.halfnote1);
		bpmImage.setImageDrawable(myImage); break;
		default:
			initialDottedBPM = 0; initialBPM = 0; break;
		}
		//header text
		bpmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		bpmView.setText("="+String.format("%.0f", initialBPM)); 
		headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		headerLabel.setText(String.format("%.0f", initialDottedBPM)); 
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(debugLog) System.out.println("Orientation On ConfigurationChanged called !!!");
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(debugLog) System.out.println("Orientation is Landscape !!!");
			// Scroll mode is entered only for a single note track with autoScroll2 on, and
			// inPlaybackMode prevents entering twice.
			if(MidiFile.noteTrackCount == 1 && autoScroll2 && !inPlaybackMode)
			{
				inPlaybackMode = true;
				
				String stateReady = null;
				
				if(Locale.getDefault().getLanguage().equals("ko")) stateReady = "* 독주트랙 스크롤 모드 *";
				else stateReady = "* Solo Track Scroll Mode *";
				
				statusText.setText(stateReady);
				
				infoRow.setBackgroundColor(Color.parseColor("#EEE2E8FB"));
				slidingPanel.setBackgroundColor(Color.parseColor("#EEE2E8FB"));
				
				setScoreHeight(Page.staffHeight/8);
			}
			
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			if(debugLog) System.out.println("Orientation is Portrait !!!");
			
			// Portrait leaves scroll mode only if landscape entered it.
			if(MidiFile.noteTrackCount == 1 && inPlaybackMode)
			{
				inPlaybackMode = false;
				statusText.setText("");
				infoRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
				slidingPanel.setBackgroundColor(Color.parseColor("#AAE2E8FB"));
				
				setTitleScale(titleLineHeight);
			}
		}
		if(debugLog) System.out.println("Scoreview Width : " + scoreView.getWidth());
		if(debugLog) System.out.println("Scoreview Height : " + scoreView.getHeight());		
	}
	protected static com.a.a.a.a.c serviceClient;
	protected static int selectedTrack;
	protected static boolean exitRequested = false;
	public static ArrayList markers = Track.markers;
	protected static ArrayList sections = lookupEntries;
	static boolean testLoop = false;
	static int loopCount = 0;
	protected static boolean returningFromInstall = false;
	protected static int playbackTick = 0;
	protected static boolean playbackStarted = false;
	protected static boolean serviceReady = false;
	protected static NoteType displayMode = NoteType.AUTO;
	protected static ArrayList measureList = channelList;

	EditText inputField;
	int[] staffVolumes;
	int[] staffChannels;
	long lastTickTime;
	EditText numberField;

	private int touchDownX;
	private int touchDownY;
	private int swipeDeltaX;
	private int swipeDeltaY;
	private long lastTapTime;
	private int accumulatedTapTime;

	int resumePage;
	TextView statusLabel;
	Dialog playRangeDialog = null;
	EditText startEdit = null;
	EditText endEdit = null;
	boolean running = false;
	SymbolTable symbolTable = null;
	SessionInfo sessionInfo = null;
	int selectionIndex = 0;
	int rangeStart = 0;
	int rangeEnd = 0;
	int loopCounter = 0;
	int speedValue = 0;
	int offsetX = 0;
	int offsetY = 0;
	int totalStaffCount;
	protected ArrayList partList;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		exitRequested = false;
		isNewlyCreated = true;
		adManager = new com.a.a.a.a.c(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		applyOnClose = prefs.getBoolean("enable_soundfont", true);
		BASS.BASS_GetVersion();
		// The sound font setting is checked again on each start and after returning from
		// installation. The stored preference is rewritten to match whether the font is actually
		// installed.
		if (returningFromInstall || applyOnClose) {
			System.out.println("back from soundfont installation");
			if (checkSoundFont()) {
				applyOnClose = true;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_soundfont", true);
				editor.commit();
			} else {
				applyOnClose = false;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_soundfont", false);
				editor.commit();
			}
			returningFromInstall = false;
		}
		// MediaPlayer is the playback path only when the sound font is off. BASS is used
		// otherwise.
		if (!applyOnClose) {
			mediaPlayer = new MediaPlayer();
		}
		if (debugLog) {
			System.out.println("PlayMidi created ..");
		}
		selectedTrack = 0;
		playbackStarted = false;
		playbackTick = 0;
		resetState();
		if (instrumentNames != null) {
			instrumentNames.clear();
		}
		instrumentNames = new ArrayList<>();
		// One entry for each of the 128 MIDI programs. Names from Instrument, which needs at least
		// 128 constants, and the spinner adapter are built only for the MediaPlayer path.
		if (applyOnClose) {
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
		instance = this;
		appContext = this;
		// the accidental option chosen for this file spells its notes as they are read
		PianoNote.accidentalState = Integer.parseInt(prefs.getString("accid_default", "0"));
		loadMidiFromIntent();
		// FEATURE_NO_TITLE has to be requested before setContentView.
		requestWindowFeature(1);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The height leaves room for fixed margins; the window has no title bar.
		screenWidth = metrics.widthPixels - 2;
		screenHeight = metrics.heightPixels - 80 - 25;
		String notMidiMessage;
		String openFailedMessage;
		if (Locale.getDefault().getLanguage().equals("ko")) {
			notMidiMessage = "미디파일이 아닙니다";
			openFailedMessage = "파일읽기 실패입니다.";
		} else {
			notMidiMessage = "Not a Midi File";
			openFailedMessage = "Failed to open file.";
		}
		if (midiFile != null && !MidiFile.badHeader) {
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
			if (measureStartTicks == null) {
				measureStartTicks = new int[totalStaffCount];
			}
			if (channelIndexes == null) {
				channelIndexes = new int[totalStaffCount];
			}
			progressDialog = new ProgressDialog(appContext);
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(0);
			if (debugLog) {
				System.out.println("midi file done");
			}
			// a key signature and a tempo at the start of every score
			ensureFirstKeySignature();
			syncLineNodes();
			checkMspMode();
			computeEndTick();
			try {
				convertEncodings();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			updateTrialTitle();
			loadScorePreferences();
			if (debugLog) {
				System.out.println("Metronome done");
			}
			// orientation saved per file: "P" portrait, "L" landscape
			String orientation = prefs.getString(fileKey + "O", "P");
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
			bindViews();
			if (!applyOnClose) {
				scoreView.mediaPlayer = mediaPlayer;
			}
			// a metronome saved in the file is marked (hidden) before the staves are collected
			fixSoloEvents();
			buildScore();
			buildNoteEvents();
			// The success path returns here. Falling through means the file was not MIDI or could
			// not be opened, and the activity closes after a long toast.
			return;
		}
		if (MidiFile.badHeader) {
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
		xmlPrefixed = false; // the next file is "configured" only if its own extra says so
		displayMode = NoteType.AUTO;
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
			scoreView.destroyDrawingCache();
			if (!applyOnClose) {
				if (scoreView.mediaPlayer != null) {
					scoreView.mediaPlayer.release();
					scoreView.mediaPlayer = null;
				}
				if (scoreView.previewPlayer != null) {
					scoreView.previewPlayer.release();
					scoreView.previewPlayer = null;
				}
			}
			scoreView.scoreListener = null;
			metronomeSequencer = null;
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
			for (int i = StaffItem.items.size() - 1; i >= 0; i--) {
				StaffItem.items.remove(i);
			}
			for (int i = sections.size() - 1; i >= 0; i--) {
				sections.remove(i);
			}
			KeySignatureEvent.clearAll();
			SymbolTable.clear();
			MeasureEvent.clearAll();
			TimeSignatureEvent.clearAll();
			for (int i = Track.allTracks.size() - 1; i >= 0; i--) {
				Track.allTracks.remove(i);
			}
			TempoEvent.clearAll();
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
		Score.stopRequested = true;
		if (!PlaybackThread.finished) {
			if (debugLog) {
				System.out.println("INterrupt");
			}
			scoreView.interruptPlayer();
		}
		updatePlayback(false);
		// A disabled play button means playback is running. The play icon, button state and
		// interaction mode are restored.
		if (!playButton2.isEnabled()) {
			Drawable drawable = getResources().getDrawable(R.drawable.play);
			playButton2.setImageDrawable(drawable);
			playButton2.setColorFilter(Color.argb(0, 155, 155, 155));
			playButton2.setEnabled(true);
			scoreView.stopPlayback();
			interactionMode = 0;
		}
		scoreView.destroyDrawingCache();
		// remember the tick of the current note for onResume; it brings back its page too
		if (noteList.size() > 0) {
			// The guard keeps an empty score from indexing noteList.
			resumePage = ((PianoNote) noteList.get(scoreView.currentNoteIndex)).columnX;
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
			scoreView.savedPageIndex = resumePage;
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
				showMessage(hiddenStaffCount + " 개 트랙 숨김 추가",
						"트랙이 너무많아 " + hiddenStaffCount
						+ " 개 \n트랙이 더 숨겨졌습니다.\n트랙 옵션에서 숨겨야할 스태프를\n선택할수 있습니다.");
			} else {
				showMessage(hiddenStaffCount + " more staffs forced hidden",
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
		if (applyOnClose && !BASS.BASS_Init(-1, 44100, 0) && debugLog) {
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
				swipeDeltaX = 0;
				swipeDeltaY = 0;
			} else if (swipeDeltaY < -180) {
				if (inPlaybackMode) {
					scoreView.scrollPrevPage();
				} else {
					slidingPanel.slideOut();
				}
				swipeDeltaX = 0;
				swipeDeltaY = 0;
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
				scoreView.nextNote();
				tapCount = 0;
				accumulatedTapTime = 0;
				swipeDeltaX = 0;
				swipeDeltaY = 0;
			} else if (swipeDeltaX > 30 && swipeDeltaX < 250 && interactionMode == 0) {
				scoreView.previousNote();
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
		indexField = (EditText) layout.findViewById(R.id.goMeasureEdit);
		numberField = (EditText) layout.findViewById(R.id.goPageEdit);

		// The page is shown 1-based. The measure field starts at the segment of the current page's
		// first line.
		numberField.setText(String.format("%d",
				scoreView.currentPage + 1));
		indexField.setText(String.format(
				"%d",
				findSegment(
						((Page) bars.get(scoreView.currentPage)).lineIndex).instanceId));

		page_left.setOnClickListener(new PreviousNumberClickListener(this));
		page_right.setOnClickListener(new NextNumberClickListener(this));
		bar_left.setOnClickListener(new PreviousIndexClickListener(this));
		bar_right.setOnClickListener(new NextIndexClickListener(this));
		indexField.addTextChangedListener(new NumberFieldWatcher(this));
		numberField.addTextChangedListener(new BarNumberTextWatcher(this));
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
    protected static int titleHeight;
    protected static int lastRowEndTick;
    /**
     * This is computed once, when the class is initialised, from Page's values at that time.
     */
    protected static int pageContentHeight = Page.pageHeight - Page.leftOffset - 1;
    TextView hintLabel;
    CheckBox snapCheck;
    TextView timeLabel;
    LinearLayout controlRow;
    protected boolean noKeySignatures;
    TextView labelP;
    CheckBox checkW;
    String selectedText = "";
    ArrayList itemList = null;
    ListView itemListView = null;
    Dialog listDialog = null;
    Dialog inputDialog = null;
    Spinner optionSpinner = null;
    EditText firstInput = null;
    EditText secondInput = null;
    boolean inputChanged = false;
    int selectedPosition = 0;
    PianoNote firstSelectedNote = null;
    PianoNote secondSelectedNote = null;
    int editStart = 0;
    int editEnd = 0;
    protected boolean layoutPending = false;
    protected int trackSpacing = 10;
    BASSMIDI.BASS_MIDI_FONT[] soundFonts = {new BASSMIDI.BASS_MIDI_FONT(), new BASSMIDI.BASS_MIDI_FONT()};
    int countEQ;

    protected void showNoteSizeDialog() {
        // Playback is updated before the mode check, so this runs even when the dialog is refused.
        updatePlayback(false);
        if (inPlaybackMode) {
            // Any language other than Korean gets the English text.
            String message = Locale.getDefault().getLanguage().equals("ko")
                    ? "\ub3c5\uc8fc\ud2b8\ub799 \ubaa8\ub4dc\uc5d0\uc11c\ub294 \uc74c\ud45c\ud06c\uae30\uc870\uc808\uc744 \ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4."
                    : "can't change note size in Solo Track Mode";
            showMessage("", message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title;
        String currentDefaultLabel;
        String closeLabel;
        if (Locale.getDefault().getLanguage().equals("ko")) {
            closeLabel = "\ub2eb\uae30";
            title = "\uc74c\ud45c \ud06c\uae30 \ubcc0\uacbd";
            currentDefaultLabel = "(\ud604\uc7ac \uae30\ubcf8 \ud06c\uae30: " + Integer.toString(defaultNoteSize) + ")";
        } else {
            closeLabel = "Close";
            title = "Change Note Size";
            currentDefaultLabel = "(Current Default is " + Integer.toString(defaultNoteSize) + ")";
        }
        builder.setTitle(title);
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.change_notesize, (ViewGroup)findViewById(R.id.changeNotesize));
        builder.setView(view);

        // These are kept in fields because the listeners below are given only this activity.
        buttonS = (ImageButton)view.findViewById(R.id.noteMinus);
        buttonR = (ImageButton)view.findViewById(R.id.notePlus);
        checkO = (CheckBox)view.findViewById(R.id.CheckNSDefault);
        labelP = (TextView)view.findViewById(R.id.currentDefaultNoteSize);
        labelP.setText(currentDefaultLabel);
        checkO.setOnClickListener(new DefaultNoteSizeClickListener(this));

        bankSpinner = (Spinner)view.findViewById(R.id.noteSizeSpinner);
        List<String> list = new ArrayList<String>();
        list.add("6");
        list.add("8");
        list.add("10");
        list.add("12");
        list.add("14");
        list.add("16");
        list.add("18");
        list.add("20");
        list.add("22");
        list.add("24");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(dataAdapter);

        // The size saved for this file under fileKey + "N" takes precedence over defaultNoteSize.
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        int currentNoteSize = Integer.parseInt(prefs.getString(fileKey + "N", Integer.toString(defaultNoteSize)));
        // This maps a size to its list position: 6 gives 0, 10 gives 2, 24 gives 9. It relies on
        // the list above holding even sizes from 6 in steps of 2.
        bankSpinner.setSelection((currentNoteSize - 6) / 2);

        bankSpinner.setOnItemSelectedListener(new NoteSizeSelectedListener(this));
        buttonS.setOnClickListener(new NoteSizeDecreaseClickListener(this));
        buttonR.setOnClickListener(new NoteSizeIncreaseClickListener(this));
        builder.setNegativeButton(closeLabel, new NoActionDialogListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    public void setDefaultReverb(int level) {
        defaultReverb = level;
        // Level 5 sends 100. The second argument of BASS_MIDI_StreamEvent is the channel, so only
        // channel 0 is changed.
        int value = level * 20;
        // event 36: reverb level
        BASSMIDI.BASS_MIDI_StreamEvent(midiStream, 0, 36, value);
    }

    protected void showHideTracksDialog() {
        String title;
        String message;
        String yesText;
        String noText;
        if (Locale.getDefault().getLanguage().equals("ko")) {
            noText = "\uc544\ub2c8\uc624";
            yesText = "\ub124";
            title = "\ud655\uc778";
            message = String.format("\uc9c0\uc815\ub41c \uc74c\ud45c\ud06c\uae30\ub85c\ub294 \ucd94\uac00\ub85c %d \uac1c\uc758 \ud2b8\ub799\uc744 \ub354 \uc228\uaca8\uc57c \ud569\ub2c8\ub2e4. \uc9c4\ud589\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c? \uc9c4\ud589\ud558\uc2dc\uba74 \ub05d \ud2b8\ub799\ubd80\ud130 \uc228\uaca8\uc9d1\ub2c8\ub2e4.",
                    hiddenStaffCount);
        } else {
            noText = "No";
            yesText = "Yes";
            title = "Confirm";
            message = String.format("have to hide %d more track to use given note size. " +
                            "Would like to proceed ? then will be hidden from the last",
                    hiddenStaffCount);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(yesText, new NoteSizeChangeDialogListener(this));
        builder.setNegativeButton(noText, new ConfirmNoteSizeDecreaseListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    public void setChorusLevel(int level) {
        chorusLevel = level;
        // This uses the same scaling as reverb: level 3 sends 60, on channel 0 only.
        int value = level * 20;
        // event 41: chorus level
        BASSMIDI.BASS_MIDI_StreamEvent(midiStream, 0, 41, value);
    }

    protected void syncKeySignatures() {
        for (int i = 0; i < KeySignatureEvent.keyEvents.size(); i++) {
            KeySignatureEvent keySig = (KeySignatureEvent)KeySignatureEvent.keyEvents.get(i);
            keySig.currentKey = keySig.getKey();
        }
    }

    protected void setScoreHeight(int heightInDp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        float factor = (float)displayMetrics.density;
        if (debugLog) {
            System.out.println("New Height : " + heightInDp);
        }
        if (debugLog) {
            System.out.println("In DP : " + (int)(1.0 * heightInDp / factor));
        }
        // Heights of 10 or less collapse the row to 4 pixels and leave the text size unchanged.
        if ((int)(1.0 * heightInDp) <= 10) {
            controlRow.getLayoutParams().height = 4;
            controlRow.requestLayout();
        } else {
            controlRow.getLayoutParams().height = heightInDp;
            controlRow.requestLayout();
        }

        TextView labelView = (TextView)controlRow.findViewById(R.id.scoreTitle);
        String labelText = hintLabel.getText().toString();
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        float density = metrics.scaledDensity;
        if (heightInDp > 10) {
            // The text size is set in pixels as height divided by scaledDensity: 48 with
            // scaledDensity 2.0 gives 24 px.
            hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightInDp / density);
            hintLabel.setText(labelText);
        }

    }

    protected void showKeyChangeDialog() {
        this.noteOffset = 0;
        noKeySignatures = false;
        if (KeySignatureEvent.keyEvents.size() == 0) {
            noKeySignatures = true;
        }

        // Each key signature's currentKey is reset from getKey, so the dialog starts from the
        // stored keys with an offset of 0.
        syncKeySignatures();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title;
        String cancelText;
        if (Locale.getDefault().getLanguage().equals("ko")) {
            title = "\uc870 \ubcc0\uacbd";
            cancelText = "\ucde8\uc18c";
        } else {
            title = "Key Change";
            cancelText = "Cancel";
        }
        builder.setTitle(title);

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.key_change_transpose,
                (ViewGroup)findViewById(R.id.keyChange));
        builder.setView(dialogView);

        staffImage = (ImageView)dialogView.findViewById(R.id.key_image);
        timeLabel = (TextView)dialogView.findViewById(R.id.keyTrackText);
        noteNameLabel = (TextView)dialogView.findViewById(R.id.keyChangeText);
        noteNumberLabel = (TextView)dialogView.findViewById(R.id.keyChangeAmount);

        ImageButton leftBtn = (ImageButton)dialogView.findViewById(R.id.keyMinus);
        ImageButton rightBtn = (ImageButton)dialogView.findViewById(R.id.keyPlus);
        Button applyBtn = (Button)dialogView.findViewById(R.id.keyApply);
        playButton = (ImageButton)dialogView.findViewById(R.id.keyTrackPlus);
        stopButton = (ImageButton)dialogView.findViewById(R.id.keyTrackMinus);
        trackNumberEdit = (EditText)dialogView.findViewById(R.id.keyTrackEdit);
        snapCheck = (CheckBox)dialogView.findViewById(R.id.keyScoreOnly);
        snapCheck.setChecked(loadedFlag);
        // The track number starts at 1 and cannot be typed; drawStaffNote(1) below draws that same
        // track.
        trackNumberEdit.setEnabled(false);
        trackNumberEdit.setText("1");

        // The track step buttons work only when the checkbox, restored from loadedFlag, is
        // checked. Alpha 200 greys them, and alpha 0 leaves them untinted.
        if (snapCheck.isChecked()) {
            playButton.setEnabled(true);
            playButton.setColorFilter(Color.argb(0, 155, 155, 155));
            stopButton.setEnabled(true);
            stopButton.setColorFilter(Color.argb(0, 155, 155, 155));
        } else {
            playButton.setEnabled(false);
            playButton.setColorFilter(Color.argb(200, 155, 155, 155));
            stopButton.setEnabled(false);
            stopButton.setColorFilter(Color.argb(200, 155, 155, 155));
        }

        drawStaffNote(1);

        applyBtn.setOnClickListener(new ResetTransposeListener(this));
        snapCheck.setOnClickListener(new TransposeToggleListener(this));
        leftBtn.setOnClickListener(new TransposeDownListener(this));
        rightBtn.setOnClickListener(new TransposeUpListener(this));
        stopButton.setOnClickListener(new PreviousTrackListener(this));
        playButton.setOnClickListener(new NextTrackListener(this));

        builder.setPositiveButton(cancelText, new IgnoreDialogListener2(this));
        AlertDialog dialog = builder.create();
        dialog.show();
        currentDialog = dialog;
    }

    protected void setTitleScale(int heightInDp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        if (debugLog) {
            System.out.println("New Height in Dp : " + heightInDp);
        }
        // Unlike setScoreHeight, no minimum height is applied here.
        controlRow.getLayoutParams().height = (int)(heightInDp);
        controlRow.requestLayout();

        LinearLayout layout = controlRow;
        TextView labelView = (TextView)layout.findViewById(R.id.scoreTitle);
        String labelText = hintLabel.getText().toString();
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        float density = metrics.scaledDensity;

        float pixels = displayMetrics.density * heightInDp;
        float scaledSize = heightInDp / density;

        // The text size comes from titleTextSize, not from heightInDp; the height only sizes the
        // row.
        hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        hintLabel.setText(labelText);
    }

    protected void selectTracksToHide(int hideCount) {
        // A count of zero returns before any track is touched.
        if (hideCount == 0) {
            return;
        }
        // Tracks are picked from the last one backwards. The first pass takes tracks that have
        // notes and are neither solo nor muted, setting hidden on those not yet hidden, until
        // hideCount are set. If fewer were found, a second pass also accepts muted tracks for the
        // remainder. Solo tracks and tracks without notes are never picked, so fewer than
        // hideCount may end up set.
        int hidden = 0;
        int newlyHidden = 0;
        int visible = -1;
        int index = midiFile.tracks.size() - 1;
        while (index >= 0) {
            Track track = (Track)midiFile.getTracks().get(index);
            if ((track.notes != null) && (!track.solo) && (!track.muted)) {
                visible++;
                if (!track.hidden) {
                    track.hidden = true;
                    newlyHidden++;
                    hidden++;
                    if (hidden == hideCount) {
                        break;
                    }
                }
            }
            index--;
        }
        if (newlyHidden < hideCount) {
            hidden = 0;
            visible = -1;
            index = midiFile.tracks.size() - 1;
            while (index >= 0) {
                Track track = (Track)midiFile.getTracks().get(index);
                if ((track.notes != null) && (!track.solo)) {
                    visible++;
                    if (!track.hidden) {
                        track.hidden = true;
                        hidden++;
                        if (hidden == hideCount - newlyHidden) {
                            break;
                        }
                    }
                }
                index--;
            }
        }
    }

    protected boolean hasSoloTrack() {
        boolean hasSolo = false;
        for (int i = 0; i < midiFile.getTracks().size(); i++) {
            Track track = (Track)midiFile.getTracks().get(i);
            if (track.solo) {
                hasSolo = true;
                break;
            }
        }
        return hasSolo;
    }

    protected void fixSoloEvents() {
        boolean found = false;
        // Each track's sorted events are scanned until the first one whose track is above 0. A
        // controller event on channel 9 with data1 122 or 118 and data2 98 marks its track as the
        // metronome, as buildNoteEvents marks its own, and sets data1 to 118. Later tracks are still scanned, so several can be
        // marked. Only when none is found are beats 0 to 5 passed to resetBeatDefault.
        for (int i = 0; i < midiFile.getTracks().size(); i++) {
            Track t = (Track)midiFile.getTracks().get(i);
            for (MidiEvent e : (TreeSet<MidiEvent>)t.sortedEvents) {
                if (e.tick > 0) {
                    break;
                }
                if (e.getClass().equals(Controller.class)) {
                    Controller ctrl = (Controller)e;
                    if (ctrl.getPort() == 9) {
                        if ((ctrl.data1 == 122) && (ctrl.data2 == 98)) {
                            ctrl.data1 = 118;
                            t.isMetronome = t.disabled = t.excluded = t.solo = true;
                            t.refreshTrack();
                            t.hidden = true;
                            loadMetronomeSettings();
                            found = true;
                            break;
                        } else if ((ctrl.data1 == 118) && (ctrl.data2 == 98)) {
                            ctrl.data1 = 118;
                            t.isMetronome = t.disabled = t.excluded = t.solo = true;
                            t.refreshTrack();
                            t.hidden = true;
                            loadMetronomeSettings();
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!found) {
            resetBeatDefault(0);
            resetBeatDefault(1);
            resetBeatDefault(2);
            resetBeatDefault(3);
            resetBeatDefault(4);
            resetBeatDefault(5);
        }
    }

    protected void buildScoreLayout(int width) {
        int lineWidth = Page.topMargin;
        isRecording = false;
        Page.resetPageCount();
        StaffSection.resetCount();
        boolean splitLastBar = false;
        int barIndex = 0;
        int startBar = 0;
        int rowWidth = 0;
        StaffSection range = null;
        for (int i = 0; i < channelList.size(); i++) {
            ScoreRenderer vCh = (ScoreRenderer) channelList.get(i);
            // A bar's width is read from cursorPosition only after updateLayout(true) has run for
            // it.
            vCh.updateLayout(true);
            int barWidth = vCh.cursorPosition;
            rowWidth += barWidth;
            ++barIndex;
            // Row packing: once the running width passes lineWidth, the overflowing bar moves to
            // the next row if two things hold. It must overshoot by more than 30% of its own
            // width, and the row must already hold another bar. Otherwise it stays, and the row
            // closes with it. With lineWidth 1000 and a 100-wide bar, 920 already placed gives an
            // overshoot of 20, under 30, so the bar stays. 950 already placed gives 50, so the bar
            // moves.
            if (rowWidth > lineWidth) {
                if (barIndex != startBar) {
                    if ((barWidth * 0.3 < rowWidth - lineWidth) && (barIndex - startBar > 1)) {
                        // the last bar overflows too far: move it to the next row
                        barIndex -= 2;
                        // barIndex follows i + 1, so after the subtraction it is i - 1, the last
                        // bar of the closed row. Range ends are inclusive, and the moved bar's
                        // width seeds the new row.
                        range = new StaffSection(midiFile, lineWidth, startBar, barIndex);
                        eventListDS.add(range);
                        barIndex = i + 1;
                        rowWidth = barWidth;
                        splitLastBar = true;
                        startBar = i;
                        continue;
                    }
                    // Bar i stays in this row, and --barIndex makes the inclusive end i. The next
                    // row starts empty at bar i + 1.
                    StaffSection bRange = new StaffSection(midiFile, lineWidth, startBar, --barIndex);
                    eventListDS.add(bRange);
                    rowWidth = 0;
                    range = bRange;
                    startBar = i + 1;
                    barIndex = i + 1;
                    splitLastBar = false;
                    continue;
                }
            } else if (i == channelList.size() - 1) {
                range = new StaffSection(midiFile, lineWidth, startBar, barIndex - 1);
                eventListDS.add(range);
                splitLastBar = false;
                continue;
            }
            splitLastBar = false;
        }
        // If the very last bar was moved to a new row, the loop never closes that row, so it gets
        // a one-bar row here.
        if (splitLastBar && startBar == (channelList.size() - 1)) {
            range = new StaffSection(midiFile, lineWidth, startBar, startBar);
            eventListDS.add(range);
        }
        if (inPlaybackMode) {
            Page page = new Page();
            int i = 0;
            int pageCount = 0;
            int linesOnPage = 0;
            for (; i < eventListDS.size(); i++) {
                range = (StaffSection)eventListDS.get(i);
                if (i == 0) {
                    page.lineIndex = ((ScoreRenderer)channelList.get(range.startBar)).startTick;
                }
                page.lines.add(range);
                if (++linesOnPage == 4) {
                    // A page holds four rows but ends at the third row's end tick. The next page
                    // starts at that third row, so consecutive pages share two rows. With rows 0
                    // to 7, page one holds rows 0 to 3 and ends where row 2 ends; page two starts
                    // at row 2 and holds rows 2 to 5.
                    page.lineCount = ((ScoreRenderer)channelList.get(((StaffSection)eventListDS.get(i - 1)).endBar)).endTick;
                    bars.add(page);
                    // When the fourth row is also the last row, no new page is opened. The
                    // leftover handling below is then skipped.
                    if (i == eventListDS.size() - 1) {
                        break;
                    }
                    page = new Page();
                    page.lineIndex = ((ScoreRenderer)channelList.get(((StaffSection)eventListDS.get(i - 1)).startBar)).startTick;
                    pageCount++;
                    // With the loop's i++, this rewinds to row i - 1, which is the first row of
                    // the new page.
                    i -= 2;
                    linesOnPage = 0;
                }
            }
            // These are the rows left after the last full page, and i equals the row count here.
            // With three leftovers, the page ends at the last row's end tick, and that last row is
            // repeated alone on one more page. With one or two leftovers, the page simply ends at
            // the last row's end tick.
            if (linesOnPage != 4) {
                if (linesOnPage > 2) {
                    page.lineCount = ((ScoreRenderer)channelList.get(((StaffSection)eventListDS.get(i - 1)).endBar)).endTick;
                    bars.add(page);
                    Page lastPage = new Page();
                    lastPage.lineIndex = ((ScoreRenderer)channelList.get(((StaffSection)eventListDS.get(i - 1)).startBar)).startTick;
                    lastPage.lines.add((StaffSection)eventListDS.get(i - 1));
                    i--;
                    lastPage.lineCount = ((ScoreRenderer)channelList.get(((StaffSection)eventListDS.get(i)).endBar)).endTick;
                    bars.add(lastPage);
                    return;
                }
                page.lineCount = ((ScoreRenderer)channelList.get(range.endBar)).endTick;
                bars.add(page);
            }
            return;
        }
        Page page = new Page();
        bars.add(page);
        int pageHeight = 0;
        StaffSection previous = null;
        int i = 0;
        while (i < eventListDS.size()) {
            StaffSection current = (StaffSection)eventListDS.get(i);
            if (i == 0) {
                page.lineIndex = ((ScoreRenderer)channelList.get(current.startBar)).startTick;
                previous = current;
            }
            // Rows are added while their summed rowHeight + sectionHeight fits pageContentHeight.
            // The row that does not fit opens the next page, and its height seeds the new total.
            // So a row taller than the page still gets a page of its own. If the very first row is
            // too tall, the first page stays empty and ends at that row's end tick.
            pageHeight += StaffSection.rowHeight + current.sectionHeight;
            if (pageHeight <= defaultBankIndex) {
                page.lines.add(current);
            } else {
                page.lineCount = ((ScoreRenderer)channelList.get(previous.endBar)).endTick;
                // Pages for which markActiveBars returns true are also collected in auxNoteList.
                // The same check runs for the last page after the loop.
                if (markActiveBars(page.pageNumber - 1)) {
                    auxNoteList.add(page);
                }
                page = new Page();
                bars.add(page);
                page.lines.add(current);
                page.lineIndex = ((ScoreRenderer)channelList.get(current.startBar)).startTick;
                pageHeight = StaffSection.rowHeight + current.sectionHeight;
            }
            i++;
            previous = current;
        }
        // previous is only set by the first row, so this needs at least one row in eventListDS.
        page.lineCount = ((ScoreRenderer)channelList.get(previous.endBar)).endTick;
        if (markActiveBars(page.pageNumber - 1)) {
            auxNoteList.add(page);
        }
    }

    protected ArrayList buildScoreRows(int measureCount) {
        ScoreRenderer.setInstanceCount(0);
        ArrayList keySigs = KeySignatureEvent.keyEvents;
        ArrayList highlights = TimeSignatureEvent.highlights;
        TimeSignatureEvent firstHL;
        TimeSignatureEvent secondHL;
        int highlightIndex;
        if (highlights.size() == 0) {
            firstHL = new TimeSignatureEvent();
            secondHL = null;
            highlightIndex = 0;
        } else {
            firstHL = (TimeSignatureEvent)TimeSignatureEvent.highlights.get(0);
            if (1 < highlights.size()) {
                secondHL = (TimeSignatureEvent)TimeSignatureEvent.highlights.get(1);
                // A second highlight that starts before the first one's length has run out is
                // ignored. For example, a first highlight at tick 0 with length 1920 drops a
                // second one at tick 960.
                if (secondHL.tick < firstHL.tick + computeNoteLength(firstHL)) {
                    secondHL = null;
                }
                highlightIndex = 1;
            } else {
                secondHL = null;
                highlightIndex = 0;
            }
        }
        midiFile.updateMetaTrackCount();
        // Slots per staff: a track with noteEvents uses two consecutive slots, notes then rests,
        // and a track with only notes uses one. metaTrackCount must cover all of them. Each slot
        // holds where the next row resumes scanning: 0 at the start, and -1 once that list is
        // exhausted.
        int[] positions = new int[MidiFile.metaTrackCount];
        // the per-slot hand-over of a note that runs past its bar, nothing waiting at first
        ScoreRenderer.entries = new Note2[MidiFile.metaTrackCount];
        ScoreRenderer.altEntries = new Note2[MidiFile.metaTrackCount];
        ScoreRenderer.pendingIndex = new int[MidiFile.metaTrackCount];
        TimeSignatureEvent currentHL = firstHL;
        int startTick = 0;
        boolean breakOut = false;
        while (true) {
            int length = computeNoteLength(currentHL);
            int endTick = startTick + length;
            // A row never crosses the next highlight's tick. It is clipped there, and the
            // following row switches to that highlight's length. With startTick 3840, length 1920
            // and the next highlight at 5000, this row ends at 5000 instead of 5760.
            if (secondHL != null && endTick >= secondHL.tick) {
                endTick = endTick > secondHL.tick ? secondHL.tick : endTick;
                breakOut = true;
            }
            ScoreRenderer context = new ScoreRenderer(startTick, endTick);
            // Only a row that begins a new highlight carries it. The very first row gets its
            // highlight below, while channelList is still empty.
            if (firstHL.equals(currentHL) == false) {
                context.setHighlight(currentHL);
                firstHL = currentHL;
            }
            int i = 0;
            while (i < keySigs.size()) {
                KeySignatureEvent ks = (KeySignatureEvent)keySigs.get(i);
                if ((ks.tick >= startTick) && (ks.tick < endTick)) {
                    context.setMarker(ks);
                }
                ++i;
            }
            // per staff: index of the first note inside this row, resuming from the last position
            int slot = -1;
            int j = 0;
            while (j < midiFile.tracks.size()) {
                Track t = (Track)midiFile.tracks.get(j);
                if (t.upperGroups.size() > 0) {
                    slot++;
                    context.noteIndexes[slot] = -1;
                    int k = positions[slot];
                    if (k >= 0) {
                        k = positions[slot];
                        boolean firstFound = false;
                        while (k < t.upperGroups.size()) {
                            Note2 n = (Note2)t.upperGroups.get(k);
                            // Only the end is checked, because earlier entries were consumed by
                            // previous rows. An entry is inside this row when its index is below
                            // endTick, and noteIndexes stays -1 if there is none.
                            if (n.index >= endTick) {
                                positions[slot] = k;
                                break;
                            }
                            if (!firstFound) {
                                context.noteIndexes[slot] = k;
                                firstFound = true;
                            }

                            ++k;
                        }
                    }
                    // Reaching the end of the list marks the slot exhausted, so later rows skip
                    // it.
                    if (k >= t.upperGroups.size()) {
                        positions[slot] = -1;
                    }
                    slot++;
                    context.noteIndexes[slot] = -1;
                    int restIndex = positions[slot];
                    if (restIndex >= 0) {
                        restIndex = positions[slot];
                        boolean firstFound = false;
                        while (restIndex < t.lowerGroups.size()) {
                            Note2 rn = (Note2)t.lowerGroups.get(restIndex);
                            if (rn.index >= endTick) {
                                positions[slot] = restIndex;
                                break;
                            }
                            if (!firstFound) {
                                context.noteIndexes[slot] = restIndex;
                                firstFound = true;
                            }

                            ++restIndex;
                        }
                    }
                    if (restIndex >= t.lowerGroups.size()) {
                        positions[slot] = -1;
                    }
                } else if (t.chordGroups != null) {
                    slot++;
                    context.noteIndexes[slot] = -1;
                    int k = positions[slot];
                    if (k >= 0) {
                        k = positions[slot];
                        boolean firstFound = false;
                        while (k < t.chordGroups.size()) {
                            Note2 n = (Note2)t.chordGroups.get(k);
                            if (n.index >= endTick) {
                                positions[slot] = k;
                                break;
                            }
                            if (!firstFound) {
                                context.noteIndexes[slot] = k;
                                firstFound = true;
                            }

                            ++k;
                        }
                    }
                    if (k >= t.chordGroups.size()) {
                        positions[slot] = -1;
                    }
                }


                ++j;
            }
            if (channelList.size() == 0) {
                context.setHighlight(currentHL);
            }
            channelList.add(context);
            boolean flag = false;
            boolean flag2 = true;
            int k = countEQ;
            // Events from countEQ whose columnX is below endTick are appended to noteList.
            // slotCount records the noteList index of the row's first one.
            while (k < eventList.size()) {
                PianoNote vn = (PianoNote)eventList.get(k);
                if (vn.columnX < context.endTick) {
                    if (flag == false) {
                        noteList.add(vn);
                        context.slotCount = noteList.size() - 1;
                        flag = true;
                    } else {
                        noteList.add(vn);
                    }

                    flag2 = false;
                } else {

                    // A row with no events of its own gets a beat at its start tick, so slotCount
                    // still points at an entry. countEQ is saved so the next row resumes at the
                    // first event past this row. If eventList runs out inside the loop, neither of
                    // these happens.
                    if (flag2) {
                        PianoNote vn2 = createBeat(context.startTick);
                        noteList.add(vn2);
                        context.beamedNotes.add(vn2);
                        context.slotCount = noteList.size() - 1;

                    }
                    countEQ = k;
                    break;
                }

                ++k;
            }
            // Rows are built until one ends past measureCount; that row is still kept, and its end
            // is stored in lastRowEndTick. Since the loop only ends here, every computeNoteLength
            // result must be positive.
            if (endTick > measureCount) {

                lastRowEndTick = endTick;
                return channelList;

            }
            if (breakOut) {
                TimeSignatureEvent nextHL;
                if (highlightIndex + 1 < highlights.size()) {
                    TimeSignatureEvent hl = (TimeSignatureEvent)TimeSignatureEvent.highlights.get(highlightIndex + 1);
                    highlightIndex++;
                    // This uses the same overlap rule as the first pair. Once a highlight is
                    // skipped, secondHL becomes null and no later highlight is checked.
                    nextHL = hl.tick < secondHL.tick + computeNoteLength(secondHL) ? null : hl;
                } else {
                    nextHL = null;
                }
                breakOut = false;
                currentHL = secondHL;
                secondHL = nextHL;
                startTick = endTick;
            } else {
                startTick = endTick;
            }
        }
    }
	protected static TempoEvent currentSequence;
	CheckBox firstExtraCheck;
	CheckBox secondExtraCheck;
	boolean active = false;
	int mode = 0;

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

		TimeSignatureEvent beatInfo = TimeSignatureEvent.of(beatIndex);

		int keyEnd = computeNoteLength(beatInfo);

		int numeratorSig = TimeSignatureEvent.numerator(beatIndex);
		int denominatorSig = TimeSignatureEvent.denominator(beatIndex);

		metronomeSequencer = new MidiWriter(basicTick);

		Track metronomeTrack = new Track();
		metronomeTrack.isGenerated = true;
		metronomeTrack.notes = new ArrayList();

		TempoEvent seq = new TempoEvent();
		seq.setTempo(TempoEvent.tempoOf(beatIndex));
		// Dividing by division*1000 gives milliseconds per tick; a tempo of 500000 with division
		// 480 gives about 1.04.
		seq.tickDuration = seq.duration() / (metronomeSequencer.getDivision() * 1000.0);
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
					volume = resetBeatDefault(y / 3);
				else
					volume = resetBeatDefault(y);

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

					int startTick = part1.startTick;
					// The meter is looked up at each entry's own tick, so entries can carry
					// different time signatures.
					int numeratorSig = TimeSignatureEvent.numerator(part1.startTick);
					int denominatorSig = TimeSignatureEvent.denominator(part1.startTick);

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
												.setSelection(note.data1 - 33);
										beat4StrongSeekBar
												.setProgress(beat4StrongVolume2);
										beat4StrongCheck.setChecked(true);
										found4thStrong = true;
									}
								}

							} else {
								if (!found4th) {
									if (note.tick == startTick + basicTick * 3 * 2) {
										beat4SoundSpinner.setSelection(note.data1 - 33);
										beat4SeekBar.setProgress(beat4Volume2);
										beat4Check.setChecked(true);
										found4th = true;
									}

								}

							}

							if (!found1st) {
								if (note.tick == startTick) {
									beat1SoundSpinner.setSelection(note.data1 - 33);
									beat1SeekBar.setProgress(beat1Volume2);
									beat1Check.setChecked(true);
									found1st = true;
								}

							}

							if (!found2nd) {

								if (note.tick == startTick + basicTick * 2) {
									beat2SoundSpinner.setSelection(note.data1 - 33);
									beat2SeekBar.setProgress(beat2Volume2);
									beat2Check.setChecked(true);
									found2nd = true;
								}

							}

							if (!found3rd) {

								if (note.tick == startTick + basicTick * 2 * 2) {
									beat3SoundSpinner.setSelection(note.data1 - 33);
									beat3SeekBar.setProgress(beat3Volume2);
									beat3Check.setChecked(true);
									found3rd = true;
								}

							}

							if (!found5th) {
								if (note.tick == startTick + basicTick * 4 * 2) {
									beat5SoundSpinner.setSelection(note.data1 - 33);
									beat5SeekBar.setProgress(beat5Volume2);
									beat5Check.setChecked(true);
									found5th = true;
								}

							}

							if (!found6th) {
								if (note.tick == startTick + basicTick * 5 * 2) {
									beat6SoundSpinner.setSelection(note.data1 - 33);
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
												.setSelection(note.data1 - 33);
										beat4StrongSeekBar
												.setProgress(beat4StrongVolume2);
										beat4StrongCheck.setChecked(true);
										found4thStrong = true;
									}
								}

							} else {
								if (!found4th) {
									if (note.tick == startTick + basicTick * 3) {

										beat4SoundSpinner.setSelection(note.data1 - 33);
										beat4SeekBar.setProgress(beat4Volume2);
										beat4Check.setChecked(true);
										found4th = true;
									}

								}

							}

							if (!found1st) {
								if (note.tick == startTick) {
									beat1SoundSpinner.setSelection(note.data1 - 33);
									beat1SeekBar.setProgress(beat1Volume2);
									beat1Check.setChecked(true);
									found1st = true;
								}

							}

							if (!found2nd) {

								if (note.tick == startTick + basicTick) {
									beat2SoundSpinner.setSelection(note.data1 - 33);
									beat2SeekBar.setProgress(beat2Volume2);
									beat2Check.setChecked(true);
									found2nd = true;
								}

							}

							if (!found3rd) {

								if (note.tick == startTick + basicTick * 2) {
									beat3SoundSpinner.setSelection(note.data1 - 33);
									beat3SeekBar.setProgress(beat3Volume2);
									beat3Check.setChecked(true);
									found3rd = true;
								}

							}

							if (!found5th) {
								if (note.tick == startTick + basicTick * 4) {
									beat5SoundSpinner.setSelection(note.data1 - 33);
									beat5SeekBar.setProgress(beat5Volume2);
									beat5Check.setChecked(true);
									found5th = true;
								}

							}

							if (!found6th) {
								if (note.tick == startTick + basicTick * 5) {
									beat6SoundSpinner.setSelection(note.data1 - 33);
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
													.setSelection(note.data1 - 33);
											beat4StrongSeekBar
													.setProgress(beat4StrongVolume2);
											beat4StrongCheck.setChecked(true);
											found4thStrong = true;
										}
									}
								} else {
									if (!found4th) {
										if (note.tick == startTick + basicTick * 9 / 2) {
											beat4SoundSpinner.setSelection(note.data1 - 33);
											beat4SeekBar.setProgress(beat4Volume2);
											beat4Check.setChecked(true);
											found4th = true;
										}

									}
								}

								if (!found1st) {
									if (note.tick == startTick) {
										beat1SoundSpinner.setSelection(note.data1 - 33);
										beat1SeekBar.setProgress(beat1Volume2);
										beat1Check.setChecked(true);
										found1st = true;
									}

								}

								if (!found2nd) {

									if (note.tick == startTick + basicTick * 3 / 2) {
										beat2SoundSpinner.setSelection(note.data1 - 33);
										beat2SeekBar.setProgress(beat2Volume2);
										beat2Check.setChecked(true);
										found2nd = true;
									}

								}

								if (!found3rd) {

									if (note.tick == startTick + basicTick * 6 / 2) {
										beat3SoundSpinner.setSelection(note.data1 - 33);
										beat3SeekBar.setProgress(beat3Volume2);
										beat3Check.setChecked(true);
										found3rd = true;
									}

								}

								if (!found5th) {
									if (note.tick == startTick + basicTick * 12 / 2) {
										beat5SoundSpinner.setSelection(note.data1 - 33);
										beat5SeekBar.setProgress(beat5Volume2);
										beat5Check.setChecked(true);
										found5th = true;
									}

								}

								if (!found6th) {
									if (note.tick == startTick + basicTick * 15 / 2) {
										beat6SoundSpinner.setSelection(note.data1 - 33);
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
												.setSelection(note.data1 - 33);
										beat4StrongSeekBar
												.setProgress(beat4StrongVolume2);
										beat4StrongCheck.setChecked(true);
										found4thStrong = true;
									}
								}

								if (!found1st) {
									if (note.tick == startTick) {
										beat1SoundSpinner.setSelection(note.data1 - 33);
										beat1SeekBar.setProgress(beat1Volume2);
										beat1Check.setChecked(true);
										found1st = true;
									}

								}

								if (!found2nd) {

									if (note.tick == startTick + basicTick / 2) {
										beat2SoundSpinner.setSelection(note.data1 - 33);
										beat2SeekBar.setProgress(beat2Volume2);
										beat2Check.setChecked(true);
										found2nd = true;
									}

								}

								if (!found3rd) {

									if (note.tick == startTick + basicTick * 2 / 2) {
										beat3SoundSpinner.setSelection(note.data1 - 33);
										beat3SeekBar.setProgress(beat3Volume2);
										beat3Check.setChecked(true);
										found3rd = true;
									}

								}

								if (!found5th) {
									if (note.tick == startTick + basicTick * 4 / 2) {
										beat5SoundSpinner.setSelection(note.data1 - 33);
										beat5SeekBar.setProgress(beat5Volume2);
										beat5Check.setChecked(true);
										found5th = true;
									}

								}

								if (!found6th) {
									if (note.tick == startTick + basicTick * 5 / 2) {
										beat6SoundSpinner.setSelection(note.data1 - 33);
										beat6SeekBar.setProgress(beat6Volume2);
										beat6Check.setChecked(true);
										found6th = true;
									}

								}

							} else {

								if (!found1st) {
									if (note.tick == startTick) {
										beat1SoundSpinner.setSelection(note.data1 - 33);
										beat1SeekBar.setProgress(beat1Volume2);
										beat1Check.setChecked(true);
										found1st = true;
									}

								}

								if (!found2nd) {

									if (note.tick == startTick + basicTick / 2) {
										beat2SoundSpinner.setSelection(note.data1 - 33);
										beat2SeekBar.setProgress(beat2Volume2);
										beat2Check.setChecked(true);
										found2nd = true;
									}

								}

								if (!found3rd) {

									if (note.tick == startTick + basicTick * 2 / 2) {
										beat3SoundSpinner.setSelection(note.data1 - 33);
										beat3SeekBar.setProgress(beat3Volume2);
										beat3Check.setChecked(true);
										found3rd = true;
									}

								}

								if (!found4th) {
									if (note.tick == startTick + basicTick * 3 / 2) {
										beat4SoundSpinner.setSelection(note.data1 - 33);
										beat4SeekBar.setProgress(beat4Volume2);
										beat4Check.setChecked(true);
										found4th = true;
									}

								}

								if (!found5th) {
									if (note.tick == startTick + basicTick * 4 / 2) {
										beat5SoundSpinner.setSelection(note.data1 - 33);
										beat5SeekBar.setProgress(beat5Volume2);
										beat5Check.setChecked(true);
										found5th = true;
									}

								}

								if (!found6th) {
									if (note.tick == startTick + basicTick * 5 / 2) {
										beat6SoundSpinner.setSelection(note.data1 - 33);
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
	void super$onBackPressed() {
		super.onBackPressed();
	}
}
