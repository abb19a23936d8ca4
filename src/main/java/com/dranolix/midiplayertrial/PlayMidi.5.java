package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PlayMidi extends BaseActivity implements View.OnTouchListener {

	int savedFermata;
	static int fermataSetting = 2;
	EditText editPPPP;
	EditText editPPP;
	EditText albumEdit;
	EditText editFirst;
	EditText editMP;
	EditText editMF;
	EditText editF;
	EditText composerInput;
	EditText editFFF;
	EditText editFFFF;
	EditText channelEdit;
	CheckBox checkX1;
	CheckBox checkX2;
	CheckBox checkX3;
	protected static String volumeLevels = "025,035,045,055,065,075,090,100,100,100";
	public static int durationScale = 0;

	Score scoreView;
	protected static int playState;
	boolean dirty = false;
	String barLabel;

	SharedPreferences prefs;

	Dialog dialogF = null;
	Dialog aboutDialog = null;

	protected static MidiWriter metronomeSequencer;

	public static ArrayList parts = new ArrayList();

	protected static ArrayList lookupEntries = new ArrayList();

	protected static NoteLength beatUnit = NoteLength.QUARTER;
	protected static MidiFile midiFile = null;
	protected static boolean isAutoScroll = true;

	Spinner instrumentSpinner = null;
	EditText searchEdit = null;
	Dialog currentDialog;

	CheckBox checkDynaAll;
	CheckBox checkDynaDefault;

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
	private String parentPath = null;
	private List fileNames = null;
	List filePaths = null;
	private String rootPath = "/";
	private String currentPath = "/";
	String lastPath = "/";
	private TextView parentDirText;
	private TextView pathText;

	boolean useSimpleLayout = false;
	int savedPlayPosition = 0;

	protected EditText firstInputEdit;
	protected EditText secondInputEdit;
	protected RadioButton firstOptionRadio;
	protected RadioButton secondOptionRadio;

	protected boolean beatsEnabled;
	protected boolean accentEnabled;
	protected boolean countInEnabled;
	protected boolean loopEnabled;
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

	ListView fileListView;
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

		int beats = BeatPattern.getBeats(timeSig);
		int type = BeatPattern.getBeatType(timeSig);

		if (type == 8) {

			if (beats == 3)
				beatUnit = NoteLength.EIGHTH;
			else if (beats % 3 == 0)
				beatUnit = NoteLength.DOTQUARTER;
		} else if (type == 2) {
			beatUnit = NoteLength.HALF;
		} else if (type == 4) {
			if (beats == 3)
				beatUnit = NoteLength.QUARTER;
			else if (beats % 3 == 0)
				beatUnit = NoteLength.DOTQUARTER;
			else
				beatUnit = NoteLength.QUARTER;
		}
		return;
	}

	/**
	 * The count is in units of 1/noteDivision; a division of 4 gives one durationScale per unit.
	 * For example, division 8, multiplier 3, beatCount 4 and scale 480 give 3*4/2*480 = 2880.
	 * Because the division runs before the multiply, an odd product loses half a unit. Any other
	 * division ignores measureMultiplier.
	 */
	private int rangeTicks() {
		return noteDivision == 1 ? measureMultiplier * beatCount * 4 * durationScale
				: noteDivision == 2 ? measureMultiplier * beatCount * 2 * durationScale
				: noteDivision == 4 ? measureMultiplier * beatCount * 1 * durationScale
				: noteDivision == 8 ? measureMultiplier * beatCount / 2 * durationScale
				: noteDivision == 16 ? measureMultiplier * beatCount / 4 * durationScale
				: beatCount * 4 * durationScale;
	}

	/**
	 * Codes 1 to 6 run from 4 times down to 1/8 of durationScale per count. For example, code 4
	 * with count 2 and scale 480 gives 480. Unknown codes get the code-6 length.
	 */
	private int ticksForNote(int noteType, int count) {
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

		checkX1 = (CheckBox) settingsLayout.findViewById(R.id.checkX1);
		checkX2 = (CheckBox) settingsLayout.findViewById(R.id.checkX2);
		checkX3 = (CheckBox) settingsLayout.findViewById(R.id.checkX3);

		fermataSetting = prefs.getInt("xml_fermata", 2);
		// A stored value other than 1, 2 or 3 leaves all three boxes unchecked.
		if (fermataSetting == 1)
			checkX1.setChecked(true);
		else if (fermataSetting == 2)
			checkX2.setChecked(true);
		else if (fermataSetting == 3)
			checkX3.setChecked(true);

		checkX1.setOnClickListener(new CheckX1Listener(this));
		checkX2.setOnClickListener(new CheckX2Listener(this));
		checkX3.setOnClickListener(new CheckX3Listener(this));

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

		editPPPP.setOnTouchListener(new FillPercentsExceptPPPPListener(this));

		editPPP.setOnTouchListener(new FillPercentsExceptPPPListener(this));

		albumEdit.setOnTouchListener(new FillPercentsExceptPPListener(this));

		editFirst.setOnTouchListener(new FillPercentsExceptPListener(this));

		editMP.setOnTouchListener(new FillPercentsExceptMPListener(this));

		editMF.setOnTouchListener(new FillPercentsExceptMFListener(this));

		editF.setOnTouchListener(new FillDefaultsExceptFTouchListener(this));

		composerInput
				.setOnTouchListener(new FillDefaultsExceptFFTouchListener(this));

		editFFF.setOnTouchListener(new FillDefaultsExceptFFFTouchListener(this));

		editFFFF.setOnTouchListener(new FillDefaultsExceptFFFFTouchListener(this));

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
		savedPlayPosition = scoreView.playPosition;
		optionBox = scoreView.measureAt(sessionStart, sessionEnd);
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
					.setOnClickListener(new LayoutToggleListener(this));
			String currentPosText;
			String touchedPosText;
			// currentMeasure() reads playPosition, so the value saved on entry is put back before
			// asking for the playing measure.
			if (scoreView.hasCurrentPosition()) {
				scoreView.playPosition = savedPlayPosition;
				currentMeasurePos = scoreView.currentMeasure();
				if (Locale.getDefault().getLanguage().equals("ko")) {
					currentPosText = "현재 연주위치 " + currentMeasurePos.measureNumber + " 마디";
					touchedPosText = "눌러진 " + optionBox.measureNumber + " 마디의 시작";
				} else {
					currentPosText = "Cur. Pos. on Measure " + currentMeasurePos.measureNumber;
					touchedPosText = "Beg/End of Touched Measure " + optionBox.measureNumber;
				}
			} else {
				// Without a current position on the page, only the touched-measure option can be
				// chosen.
				playInOutPos1.setEnabled(false);
				if (Locale.getDefault().getLanguage().equals("ko")) {
					currentPosText = "현재 연주위치가 없습니다.";
					touchedPosText = "눌러진 " + optionBox.measureNumber + " 마디의 시작";
				} else {
					currentPosText = "No Cur. Pos. on this Page";
					touchedPosText = "Beg/End of Touched Measure " + optionBox.measureNumber;
				}
			}
			// The dialog opens with playPosition at the touched measure's start and that option
			// preselected.
			scoreView.playPosition = optionBox.startTick;
			currentMeasurePos = scoreView.currentMeasure();
			playInOutPos1.setChecked(false);
			playInOutPos2.setChecked(true);
			playInOutPos1.setText(currentPosText);
			playInOutPos2.setText(touchedPosText);
			playInOutPos1.setOnClickListener(new CurrentPositionListener(this));
			playInOutPos2.setOnClickListener(new TouchedMeasureListener(this));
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
					.setNegativeButton(closeText, new ClosePlayInOutListener(this)).create();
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

	// Lists the sub folders and .mid files of the given folder below external storage
	private void listFolder(String path) {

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
				} else if (file.getName().matches("(?i:.*.mid)")) {
					fileNames.add(file.getName());
					filePaths.add(file.getPath());
				}
			}
		}
		Collections.sort(fileNames);
		Collections.sort(filePaths);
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

		// Nothing is built when playback is already prepared, so calling this again does not add a
		// second metronome track.
		if (isPlaybackReady())
			return;

		Track track = new Track();
		track.isMetronome = true;
		track.closeTrack();
		track.isDrum = true;
		track.events = new ArrayList();

		// A controller event on channel 9 is placed at tick 0, before any click.
		track.addEvent(new MidiControllerEvent(0, 9, 118, 98));

		int quarterLen = midiFile.getDivision();
		int tickOffset = 0;

		while (true) {
			// The next measure's start comes from the time signature at the current offset.
			// measureTicks must be positive, or the loop never advances.
			int nextOffset = tickOffset + measureTicks(BeatPattern.forTick(tickOffset));
			int beats = BeatPattern.getBeats(tickOffset);
			int beatType = BeatPattern.getBeatType(tickOffset);

			for (int i = 0; i < beats; i++) {

				int pitch = noteNumber(i);
				int velocity;

				// In 9/8 and 12/8 the accent is chosen per group of three, so i = 0..2 all use
				// velocityFor(0).
				if (isAutoScroll) {
					if (beats != 9 && beats != 12)
						velocity = velocityFor(i);
					else
						velocity = velocityFor(i / 3);
				} else {
					velocityFor(i);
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
			if (nextOffset > MidiFile.totalTicks) {
				track.closeTrack();
				midiFile.tracks.add(track);
				midiFile.updateTrackCount();
				return;
			}
			tickOffset = nextOffset;
		}
	}

}
