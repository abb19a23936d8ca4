package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Locale;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlayMidi extends MidiActivity implements View.OnTouchListener {
	protected static boolean reverseLandscape;
	protected static ArrayList cachedPages = new ArrayList();
	static int fermataSetting = 2;
	public static int currentPart = 0;
	protected static boolean doScroll = false;
	protected static int scrollDirection = 0;
	protected static int preScrollIndex = 0;
	/**
	 * Selected by preScrollIndex, which must stay in 0..2.
	 */
	protected static String[] preScrollLabels = { "30%", "40%", "50%" };
	private static int[] highlightIndices;
	protected static boolean removeBanner = false;
	protected static boolean inPlaybackMode = false;
	protected static String midiFilePath = null;
	protected static String fileKey = null;
	protected static boolean bannerSuppressed = false;
	protected static MidiFile midiFile = null;
	protected static boolean autoRewind = false;
	protected static boolean fillIncomplete = false;
	protected static int metroLeadMeasures = 1;
	/**
	 * One-based; the options spinner shows it at position repeatCount - 1.
	 */
	protected static int repeatCount = 15;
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
	CheckBox autoRewindBox;
	CheckBox fillIncompleteBox;
	Spinner extraMeasureSpinner;
	Spinner channelSpinner;
	Context appContext;
	SharedPreferences prefs;
	Dialog currentDialog;
	protected ArrayList bars;
	Score scoreView;
	int percentValue;
	int bpmValue;
	EditText bpmEdit;
	EditText percentEdit;
	int pageIndex;
	private TextView parentLabel;
	int chordMode = 0;
	String currentText = "";
	ArrayList barList = null;
	Dialog extraDialog = null;
	Spinner instrumentSpinner = null;
	EditText searchEdit = null;
	int clefOctaveChange = 0;
	boolean draggingFlag = false;
	ItemList cursorState = null;
	ItemList cursorBackup = null;
	boolean extraFlag = false;
	private String basePath = "/";
	protected int savedScrollDirection = 0;
	protected boolean savedDoScroll = false;
	boolean highlightDisplayOnly = false;
	String[] optionLabels = { "30% of Current Vol.",
			"40% of Current Vol.", "50% of Current Vol.", "60% of Current Vol." };
	protected int pan = 1;
	protected int highlightPan = 1;
	protected int highlightAtt = 1;
	boolean optionsChanged = false;
	final int modeNormal;
	final int modeSelect;
	final int modeEdit;

	String savedKey;
	String currentKey;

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
	 * For each cached page that cursorAt returns a cursor for, the length becomes that cursor's
	 * length times fermataSetting. For example, 480 × 2 = 960. Note times are recomputed once,
	 * after every page is updated.
	 */
	protected void rescaleTracks() {
		Cursor prev, item;
		prev = null;
		for (int i = 0; i < cachedPages.size(); i++) {
			item = (Cursor) cachedPages.get(i);
			prev = cursorAt(i);
			if (prev != null) {
				item.setLength(prev.getLength() * fermataSetting);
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
		for (int i = 0; i < track.noteEvents.size(); i++) {
			if (trackIndex == i + 1) {
				mt = (NoteEvent) track.noteEvents.get(i);
				return mt.barIndex;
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
		KeySignatureEvent event = KeySignatureEvent.parseStatus(note.keyStatus);
		int n = note.step;
		int s = note.accidental;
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
				for (j = 0; j < track.noteEvents.size(); j++) {
					mt = (NoteEvent) track.noteEvents.get(j);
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
		scoreView.savedPageIndex = pageIndex;
		scoreView.refreshBookmarks();
		scoreView.updateSegments();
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
			if (x > Page.width / 2 - textWidth / 2
					&& x < Page.width / 2 + textWidth / 2) {
				if (y > Page.height - 30 && y < Page.height) {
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
			return handleBackDefault(b);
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
		int yc = (Page.topMargin + StaffRow.topPadding);
		int fixedH = MidiFile.fixedHeight;
		int[] coords = new int[2];
		scoreView.getLocationOnScreen(coords);
		x -= coords[0];
		y -= coords[1];
		ArrayList paginationList = ((Page) bars.get(scoreView.currentPage)).lines;
		StaffSection section = null;
		for (int j = 0; j < paginationList.size(); j++) {
			section = (StaffSection) paginationList.get(j);
			if (y >= top && y <= (section.top + section.height)) {
				break;
			}
			top = section.top + section.height;
		}
		top = section.top;
		StaffRow row;
		for (int i2 = 0; i2 < section.rows.size(); i2++) {
			row = (StaffRow) section.rows.get(i2);
			if (row.hidden)
				continue;
			index++;
			// Rows flagged with extra space get one more lineGap below them before the next row's
			// band starts.
			int window = row.hasExtraSpace ? (row.offsetX + StaffRow.rowHeight
					+ StaffRow.lineGap + StaffRow.lineGap) : (row.offsetX + StaffRow.rowHeight + StaffRow.lineGap);
			if (y > row.offsetX - StaffRow.topPadding && y < window) {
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
				for (p = 0; p < track.noteEvents.size(); p++) {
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
					note.state = 1;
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
		KeySignatureEvent stateObj = KeySignatureEvent.parseStatus(note.keyStatus);
		boolean result = false;
		int n = note.step;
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
				for (p = 0; p < track.noteEvents.size(); p++) {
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
		highlightDisplayOnlyBox.setChecked(highlightDisplayOnly);
		showMeasureBox.setChecked(ScoreRenderer.showMeasure);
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

}
