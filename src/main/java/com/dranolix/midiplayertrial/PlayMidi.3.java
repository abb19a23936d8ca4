package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import org.w3c.dom.Node;

/**
 * Activity that shows a score together with its playback controls.
 */
public class PlayMidi extends MidiActivity implements View.OnTouchListener {

    /* Landscape direction flag (user setting) */
    protected static boolean reverseLandscape;
    /* Saved height of the title line */
    protected static int titleLineHeight;
    /* Saved text size of the score title */
    protected static float titleTextSize;
    protected static int midiStream;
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

    protected static ArrayList lookupEntries = new ArrayList<>();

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
    static protected boolean removeBanner = false;

    protected static boolean soloMode = true;
    protected static boolean scoreChanged = false;
    /* Live mode shown in the purchase info view */
    protected static boolean liveMode = true;
    protected static boolean loadedFlag = false;
    /* Sound font file name looked up in the soundfont folder */
    protected static String defaultSoundFont = "Sinfon36Plus.sf2";
    protected static int pageHeight = 0;
    protected static int pageWidth = 0;
    static protected boolean isExporting = false;
    static protected String artistText = "";
    protected static String lastPath2 = "";
    protected static boolean bankOffset = false;
    /* Path of the file to play and the key derived from its name */
    protected static String midiFilePath = null;
    protected static String fileKey = null;
    protected static boolean isSeeking = false;
    protected static MidiFile midiFile = null;

    /* Metronome and repeat settings */
    protected static boolean autoRewind = false;
    protected static boolean fillIncomplete = false;
    protected static boolean firstStart = true;
    protected static int metroLeadMeasures = 1;
    protected static int repeatCount = 15;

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
    TextView scoreTitle;
    /* Saved track states */
    boolean[] muteStates;
    boolean[] trackMuteStates;
    int[] trackLevels;
    int[] controllerValues;
    LinearLayout titleLine;
    Context appContext;
    SharedPreferences prefs;
    Score scoreView;
    Horbar horizontalBar;
    ImageButton toolButton;
    protected TextView bpmView;
    /* MIDI media player */
    protected MediaPlayer mediaPlayer;
    protected TextView runningBpmView;
    TextView scaleView;
    ScoreRenderer scoreRenderer;
    EditText bpmEdit;
    EditText percentEdit;
    ImageButton playButton;
    ImageButton repeatButton;
    ImageView bpmImage;
    SlidingPanel slidingPanel;
    ImageButton nextButton;
    ImageButton prevButton;
    ImageButton playInButton;
    ImageButton playOutButton;
    boolean pendingAction = false;
    Dialog dialog = null;
	ItemList beam5 = null;
	int beatType = 0;
	int beamState = 0;
	boolean isDirty = false;
	Node keySignatureNode = null;
	int chromaticShift = 0;
	int backupTotal = 0;
    boolean simpleVerboseDialog = false;
    boolean highlightOnlyDisplay = false;
    protected int trackHighlightColor = 1;
    protected int highlightPanDirection = 1;
    protected int highlightAttenuation = 1;
    boolean stateChanged;
    boolean debugLog;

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
					builder.setPositiveButton(yes, new SoundfontInstallListener(this));
					builder.setNegativeButton(no, new SoundfontDeclineListener(this));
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
	private void loadScorePreferences() {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

		fermataHoldFactor = this.prefs.getInt("xml_fermata", 2);
		// This default must match the initializer of xmlDynamics: ten comma-separated three-digit
		// values.
		xmlDynamics = this.prefs.getString("xml_dynamics", "025,035,045,055,065,075,090,100,100,100");
		xmlRepeat12 = this.prefs.getBoolean("xml_repeat12", false);
		reverseLandscape = this.prefs.getBoolean("reverselandscape", false);
		doScroll = this.prefs.getBoolean("do_scroll", false);
		scrollDirection = this.prefs.getInt("scroll_direction", 0);
		ScoreRenderer.showMeasureNumber = this.prefs.getBoolean("show_measure_number", false);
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
		ScoreRenderer.showMeasureNumber = this.prefs.getBoolean("show_measure_number", false);
		autoRewind = this.prefs.getBoolean("auto_rewind_when_stopped", false);
		repeatCount = Integer.parseInt(this.prefs.getString("repeat_count", "15"));
		Score.bpmStep = Integer.parseInt(this.prefs.getString("bpm_step", "5"));
		Score.percentStep = Integer.parseInt(this.prefs.getString("percent_step", "5"));
		bpmStepUsed = this.prefs.getBoolean("bpm_step_used", true);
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
		this.trackHighlightColor = this.prefs.getInt("track_highlight_color", 1);
		this.highlightAttenuation = this.prefs.getInt("highlight_attenuation", 1);
		// The default here is 0, while the field initializer is 1. The initializer holds only
		// until this method runs.
		this.highlightPanDirection = this.prefs.getInt("highlight_pan_direction", 0);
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
			playButton = (ImageButton) findViewById(R.id.playbutton);
			toolButton = (ImageButton) findViewById(R.id.toolbutton);
			nextButton = (ImageButton) findViewById(R.id.nextbutton);
			playOutButton = (ImageButton) findViewById(R.id.play_out_button);
			ImageButton orientationToggle = (ImageButton) findViewById(R.id.orientation_button);
	        bpmImage = (ImageView) findViewById(R.id.bpmimage);
	        repeatButton = (ImageButton) findViewById(R.id.repeatbutton);
	        bpmView = (TextView)findViewById(R.id.bpmview);
	        runningBpmView = (TextView)findViewById(R.id.running_bpmview);
	        scaleView = (TextView)findViewById(R.id.scaleview);
	        scoreView = (Score)findViewById(R.id.scoreview);
	        horizontalBar = (Horbar)findViewById(R.id.horbar);
	        TextView pageIndicator = (TextView)findViewById(R.id.pageNumber);
	        soloTrackInfo = (TextView)findViewById(R.id.soloTrackInfo);
	        purchaseInfo = (TextView)findViewById(R.id.purchaseInfo);
	        TextView sourceInfo = (TextView)findViewById(R.id.scoreSource);
	        slidingPanel = (SlidingPanel)findViewById(R.id.playerButtons);
	        pageLine = (LinearLayout)findViewById(R.id.pageLine);
	        titleLine = (LinearLayout)findViewById(R.id.titleLine);
	        // This can be a negative LayoutParams constant such as WRAP_CONTENT, rather than a
	        // pixel height.
	        titleLineHeight = titleLine.getLayoutParams().height;
	        if(debugLog)
	        {
	        	System.out.println("Saved Title Line Height : " + titleLineHeight);
	        }
	        scoreTitle = (TextView)findViewById(R.id.scoreTitle);
	        // getTextSize returns pixels, whereas setTextSize with a single float argument takes
	        // sp. Restoring this value needs the pixel unit.
	        titleTextSize = scoreTitle.getTextSize();
			if(liveMode)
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
			playButton.setOnClickListener(new MetronomeToggleListener(this));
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
			if (!midiFilePath.matches("(?i:.*.mid)") && !midiFilePath.matches("(?i:.*.xml)")
					&& !midiFilePath.matches("(?i:.*.mxl)")) {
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
						if (midiFilePath.matches("(?i:.*.mxl)")) {
							isXmlScore = true;
							loadScoreFile();
						} else if (midiFilePath.matches("(?i:.*.xml)")) {
							isXmlScore = true;
							loadScoreFile();
						}
					} else {
						getAssets();
						if (midiFilePath.matches("(?i:.*.mxl)")) {
							isXmlScore = true;
							loadScoreFile();
						} else if (midiFilePath.matches("(?i:.*.xml)")) {
							isXmlScore = true;
							loadScoreFile();
						}
					}
					externalSource = false;
				}
			} else if (MspMain.listExternal) {
                if ( midiFilePath.matches("(?i:.*.mxl)"))
                {
                	 fileKey = "xml" + getFileBaseName().replaceAll("[ -]", "_");
                     externalSource = true;
                     isXmlScore = true;
                     loadScoreFile();
                }
                else if (midiFilePath.matches("(?i:.*.xml)"))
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
	
				 if ( midiFilePath.matches("(?i:.*.mxl)"))
                 {
					 fileKey = "xml" + getFileBaseName().replaceAll("[ -]", "_");
				     externalSource = true;
                     isXmlScore = true;
                     loadScoreFile();
                 }
                 else if (midiFilePath.matches("(?i:.*.xml)"))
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

		com.c.a.a.b encoding = new com.c.a.a.a().a(bytes).a();

		String notes;

		// When no encoding is found, every event is decoded as UTF-8. There is no per-event
		// fallback.
		if (encoding != null) {
			for (int k = 0; k < MeasureEvent.instances.size(); k++) {
				MeasureEvent me = (MeasureEvent) MeasureEvent.instances.get(k);
				notes = new String(me.rawBytes, encoding.a());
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
		KeySignature keyNode;
		int keyNodeCount = KeySignature.signatures.size();
		if (keyNodeCount == 0) {
			keyNode = new KeySignature(0, 0, 0, 1);
		} else {
			// Only for MIDI scores, a key at position 0 is inserted when the first signature
			// starts later. MusicXML scores keep their first signature where it is.
			if (keyNodeCount > 0 && ((KeySignature)KeySignature.signatures.get(0)).position > 0 && !(isXmlScore)) {
				keyNode = new KeySignature(0, 0, 0, 1);
				// signatures and keys are parallel lists, so an insert at index 0 must be made in
				// both to keep indices aligned.
				KeySignature.signatures.add(0, keyNode);
				KeySignature.keys.add(0, Integer.valueOf(keyNode.key));
			}
		}
	}

	private void syncLineNodes() {
		/* Make sure a mark starts at the beginning; marks at the same position take the values of the following one */
		int lineNodeCount = PedalMark.marks.size();
		if (lineNodeCount == 0) {
			new PedalMark();
		} else {
			if (lineNodeCount > 0 && ((PedalMark)PedalMark.marks.get(0)).position > 0) {
				PedalMark.marks.add(0, new PedalMark());
			}
		}

		PedalMark lineNodeNext = null;
		// Walking backwards means a run of marks at one position takes the state, mode, value and
		// extent of the last mark in the run. For example, with positions 0, 480, 480, 480, the
		// first two marks at 480 copy the third.
		for (int k = lineNodeCount - 1; k >= 0; k--) {
			PedalMark lineNode = (PedalMark)(PedalMark.marks.get(k));
			if (lineNodeNext != null && lineNodeNext.position == lineNode.position) {
				lineNode.setState(lineNodeNext.getState());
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
		/* Save each channel's track level and first controller value unless a track has the volume solo flag */
		for(int ii = 0; ii < midiFile.getTracks().size(); ii++)
		{
			Track t = (Track)midiFile.getTracks().get(ii);
			if(t.notes != null 
					&& t.notes.size() > 0
					&& !( t.excluded )
					&& ( t.volumeSolo )) {
								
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
						trackLevels[tIndex] = getTrackLevel(t);
						// Every channel slot of a track receives the same level and the track's
						// first controller value. controllerEvents must hold at least one event.
						controllerValues[tIndex] = ((MidiControllerEvent)(t.controllerEvents.get(0))).value;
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
					&& ( t.solo )) {
								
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
						muteStates[tIndex] = t.muted;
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
					trackMuteStates[counter1 - 1] = t.muted;
						
				}
			}
		}
	}
}
