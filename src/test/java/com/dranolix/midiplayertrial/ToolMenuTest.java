package com.dranolix.midiplayertrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player's tool menu (tool button, run_menu / run_menu_external) and the dialogs its items open,
 * each picked as a user picks it, then the rules the items keep.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = Host.ScreenSurface.class)
public class ToolMenuTest {


	private static final String EXTRA = "com.dranolix.midipracticeplayer.midifile";
	private static final String SAMPLE = "ms-013 Jingle Bells.mid";

	// channel 0: C4 and E4, a quarter each; channel 9 (drums): 36 twice; each with program, volume
	// and pan
	private static final int[] PIANO = {
			0x00, 0xFF, 0x03, 0x05, 'P', 'i', 'a', 'n', 'o',
			0x00, 0xC0, 0x00, 0x00, 0xB0, 0x07, 0x64, 0x00, 0xB0, 0x0A, 0x40,
			0x00, 0x90, 0x3C, 0x64, 0x83, 0x60, 0x80, 0x3C, 0x40,
			0x00, 0x90, 0x40, 0x64, 0x83, 0x60, 0x80, 0x40, 0x40,
			0x00, 0xFF, 0x2F, 0x00 };
	private static final int[] DRUMS = {
			0x00, 0xFF, 0x03, 0x05, 'D', 'r', 'u', 'm', 's',
			0x00, 0xC9, 0x00, 0x00, 0xB9, 0x07, 0x64, 0x00, 0xB9, 0x0A, 0x40,
			0x00, 0x99, 0x24, 0x64, 0x83, 0x60, 0x89, 0x24, 0x40,
			0x00, 0x99, 0x24, 0x64, 0x83, 0x60, 0x89, 0x24, 0x40,
			0x00, 0xFF, 0x2F, 0x00 };
	private static final int[] TEMPO = {
			0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20,
			0x00, 0xFF, 0x58, 0x04, 0x04, 0x02, 0x18, 0x08,
			0x00, 0xFF, 0x59, 0x02, 0x00, 0x00,
			0x00, 0xFF, 0x2F, 0x00 };

	// the player's settings held in static fields, which the items change and later tests read
	private Object[] settings;

	private static Object[] settings() {
		return new Object[] { MspMain.listExternal, PlayMidi.hasChanged, PlayMidi.applyOnClose,
				PlayMidi.fermataSetting, PlayMidi.repeatCount, PlayMidi.fillIncomplete, PlayMidi.metroLeadMeasures,
				PlayMidi.autoRewind, PlayMidi.bpmIncreaseMode, PlayMidi.isAutoScroll, PlayMidi.removeBanner,
				PlayMidi.reverseLandscape, PlayMidi.doScroll, PlayMidi.autoScroll2, PlayMidi.defaultSoundFont,
				PlayMidi.defaultReverb, PlayMidi.chorusLevel, ScoreRenderer.debugMode, StaffRow.noteSize,
				Score.speedUpRepeat, Score.speedUpRunning, Score.minRepeatCount, Score.maxRepeatCount };
	}

	@Before
	public void host() {
		settings = settings();
		// The host's media player knows every data source as a piece of one minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MspMain.listExternal = false;
		PlayMidi.hasChanged = false;
		PlayMidi.applyOnClose = false;
	}

	// the players a test opened, closed after it as the user leaves them
	private final List<ActivityController<PlayMidi>> opened = new ArrayList<>();

	@After
	public void closeAndRestoreSettings() {
		for (ActivityController<PlayMidi> player : opened)
			player.pause().stop().destroy();
		int i = 0;
		MspMain.listExternal = (Boolean) settings[i++];
		PlayMidi.hasChanged = (Boolean) settings[i++];
		PlayMidi.applyOnClose = (Boolean) settings[i++];
		PlayMidi.fermataSetting = (Integer) settings[i++];
		PlayMidi.repeatCount = (Integer) settings[i++];
		PlayMidi.fillIncomplete = (Boolean) settings[i++];
		PlayMidi.metroLeadMeasures = (Integer) settings[i++];
		PlayMidi.autoRewind = (Boolean) settings[i++];
		PlayMidi.bpmIncreaseMode = (Boolean) settings[i++];
		PlayMidi.isAutoScroll = (Boolean) settings[i++];
		PlayMidi.removeBanner = (Boolean) settings[i++];
		PlayMidi.reverseLandscape = (Boolean) settings[i++];
		PlayMidi.doScroll = (Boolean) settings[i++];
		PlayMidi.autoScroll2 = (Boolean) settings[i++];
		PlayMidi.defaultSoundFont = (String) settings[i++];
		PlayMidi.defaultReverb = (Integer) settings[i++];
		PlayMidi.chorusLevel = (Integer) settings[i++];
		ScoreRenderer.debugMode = (Boolean) settings[i++];
		StaffRow.noteSize = (Integer) settings[i++];
		Score.speedUpRepeat = (Boolean) settings[i++];
		Score.speedUpRunning = (Boolean) settings[i++];
		Score.minRepeatCount = (Integer) settings[i++];
		Score.maxRepeatCount = (Integer) settings[i++];
	}

	// runs what the app posted, waiting for its background tasks to post their results
	private static void idle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// runs the main looper until the background task's progress dialog has closed (its end)
	private static void untilDone(PlayMidi midi) {
		for (int i = 0; i < 100 && midi.progressDialog.isShowing(); i++)
			idle();
	}

	private PlayMidi open(String file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMidi.class).putExtra(EXTRA, file);
		ActivityController<PlayMidi> player = Robolectric.buildActivity(PlayMidi.class, intent).setup();
		opened.add(player);
		PlayMidi midi = player.get();
		Host.showSurfaces(midi.getWindow().getDecorView());
		idle();
		return midi;
	}


	// an external MIDI file with a piano and a drum track, opened as the file browser opens one
	private PlayMidi openExternal() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Music/drums.mid");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(midiFile(TEMPO, PIANO, DRUMS));
		}
		MspMain.listExternal = true;
		return open(file.getPath());
	}

	private static byte[] midiFile(int[]... tracks) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, (byte) tracks.length, 0x01, (byte) 0xE0 });
		for (int[] track : tracks) {
			out.write(new byte[] { 'M', 'T', 'r', 'k', 0, 0, 0, (byte) track.length });
			for (int b : track)
				out.write(b);
		}
		return out.toByteArray();
	}

	// taps the tool button and the menu's item; returns the dialog on top
	private static Dialog pick(PlayMidi midi, int item) {
		midi.findViewById(R.id.toolbutton).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu.getListView()).performItemClick(item);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		idle();
	}

	private static CharSequence message(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getMessage();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static File working(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	// the row views of a dialog's list, laid out as the screen would
	private static View row(ListView list, int i) {
		list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 600, 1200);
		return list.getChildAt(i);
	}

	@Test
	public void toolButtonOpensTheSampleMenuAndExternalFilesGetTheirOwn() throws Exception {
		PlayMidi midi = open(SAMPLE);
		midi.findViewById(R.id.toolbutton).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Menu", shadowOf(menu).getTitle());
		assertEquals(17, menu.getListView().getAdapter().getCount());
		assertEquals("Save Modified Version", menu.getListView().getAdapter().getItem(14));

		midi = openExternal();
		midi.findViewById(R.id.toolbutton).performClick();
		menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(18, menu.getListView().getAdapter().getCount());
		assertEquals("Delete File", menu.getListView().getAdapter().getItem(15));
	}

	@Test
	public void optionsArePersistedAtOnceAndOnApply() {
		PlayMidi midi = open(SAMPLE);
		Dialog options = pick(midi, 3);
		assertEquals("Available Options", shadowOf((AlertDialog) options).getTitle());
		boolean scroll = PlayMidi.doScroll;
		options.findViewById(R.id.checkDoScroll).performClick();
		options.findViewById(R.id.checkRemoveBanner).performClick();
		options.findViewById(R.id.reverseLandscape).performClick();
		options.findViewById(R.id.checkShowMeasure).performClick();
		options.findViewById(R.id.trackColorBlue).performClick();
		options.findViewById(R.id.highlightPanLeft).performClick();
		((Spinner) options.findViewById(R.id.spinnerHighlightAtt)).setSelection(3);
		((Spinner) options.findViewById(R.id.spinnerMaxRepCount)).setSelection(2);
		idle();
		assertEquals(!scroll, prefs().getBoolean("do_scroll", scroll));
		assertTrue(prefs().getBoolean("reverselandscape", false));
		assertTrue(prefs().getBoolean("remove_banner", false));
		assertEquals("3", prefs().getString("repeat_count", ""));
		press(options, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean("show_measure_number", false));
		assertEquals(0, prefs().getInt("track_highlight_color", 1));
		assertTrue(ScoreRenderer.debugMode);
		// the highlight options come back when the player is opened again
		options = pick(open(SAMPLE), 3);
		assertTrue(((RadioButton) options.findViewById(R.id.trackColorBlue)).isChecked());
		assertTrue(((RadioButton) options.findViewById(R.id.highlightPanLeft)).isChecked());
		assertEquals(3, ((Spinner) options.findViewById(R.id.spinnerHighlightAtt)).getSelectedItemPosition());
	}

	@Test
	public void fileDialogBrowsesAFolderAndOpensThePickedMidi() throws Exception {
		File song = new File(Environment.getExternalStorageDirectory(), "Songs/tune.mid");
		song.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(song)) {
			out.write(midiFile(TEMPO, PIANO));
		}
		PlayMidi midi = open(SAMPLE);
		Dialog browser = pick(midi, 4);
		assertTrue(midi.fileNames.contains("Songs/"));
		shadowOf(midi.fileListView).performItemClick(midi.fileNames.indexOf("Songs/"));
		assertEquals(song.getParent(), prefs().getString("last_folder_path", ""));
		shadowOf(midi.fileListView).performItemClick(midi.fileNames.indexOf("tune.mid"));
		press(browser, DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(song.getPath(), next.getStringExtra(EXTRA));
		assertTrue(MspMain.listExternal);
	}

	@Test
	public void hidingATrackRelaysThePagesAndRewritesTheWorkingCopy() {
		PlayMidi midi = open(SAMPLE);
		assertEquals(2, stavesOfFirstLine(midi));
		Dialog tracks = pick(midi, 5);
		row(midi.trackListView, 1).findViewById(R.id.hideBtn1).performClick();
		working("midiplay.mid").delete();
		press(tracks, DialogInterface.BUTTON_POSITIVE);
		assertTrue(((Track) PlayMidi.midiFile.getTracks().get(2)).hidden);
		assertEquals(1, stavesOfFirstLine(midi));
		assertTrue(working("midiplay.mid").length() > 0);
	}

	// the staves the first line of the page draws
	private static int stavesOfFirstLine(PlayMidi midi) {
		int shown = 0;
		for (Object row : ((StaffSection) ((Page) midi.scoreView.pages.get(0)).lines.get(0)).rows)
			if (!((StaffRow) row).hidden)
				shown++;
		return shown;
	}

	@Test
	public void hidingKeepsAtLeastOneTrack() {
		PlayMidi midi = open(SAMPLE);
		pick(midi, 5);
		row(midi.trackListView, 0).findViewById(R.id.hideBtn1).performClick();
		row(midi.trackListView, 1).findViewById(R.id.hideBtn1).performClick();
		assertEquals("At least 1 track should be shown", message(ShadowDialog.getLatestDialog()));
	}

	// which of the trio's parts are muted (M) or not (-)
	private static String mutedParts() {
		String muted = "";
		for (int t = 1; t < 4; t++)
			muted += ((Track) PlayMidi.midiFile.getTracks().get(t)).muted ? "M" : "-";
		return muted;
	}

	@Test
	public void trackControlRowSoloThenMuteGivesEveryOtherTrackItsSavedMuteBack() throws Exception {
		PlayMidi midi = openTrio(true);
		pick(midi, 5);
		new TrackSoloToggleListener(midi).onClick(row(midi.trackListView, 0));
		assertEquals("-MM", mutedParts());
		new TrackSoloReleaseListener(midi).onClick(row(midi.trackListView, 0));
		assertEquals("M--", mutedParts());
	}

	@Test
	public void trackMixerSolosMutesAndSetsInstrumentVolumeAndPanThenRewritesTheWorkingCopy() throws Exception {
		PlayMidi midi = openExternal();
		Dialog mixer = pick(midi, 6);
		Track piano = (Track) PlayMidi.midiFile.getTracks().get(1);
		Track drums = (Track) PlayMidi.midiFile.getTracks().get(2);
		row(midi.channelListView, 0).findViewById(R.id.soloBtn).performClick();
		assertTrue(piano.muted);
		assertTrue(drums.soloMuted);
		row(midi.channelListView, 1).findViewById(R.id.muteBtn).performClick();
		assertTrue(drums.pedalDown);
		row(midi.channelListView, 1).findViewById(R.id.highlightBtn).performClick();
		assertTrue(drums.highlight);
		// highlighting pans the drums to the option's side (left by default)
		assertEquals(0, drums.panControllers.get(0).data2);
		((Spinner) row(midi.channelListView, 0).findViewById(R.id.instSpinner)).setSelection(40);
		idle();
		assertEquals(midi.getMidiNumberAt(40), ((NoteEvent) piano.programs.get(0)).data1);
		SeekBar volume = (SeekBar) row(midi.channelListView, 1).findViewById(R.id.chVolume);
		volume.setProgress(50);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertEquals(50, ((PianoNote) drums.notes.get(0)).data2);
		SeekBar pan = (SeekBar) row(midi.channelListView, 1).findViewById(R.id.chPan);
		pan.setProgress(20);
		shadowOf(pan).getOnSeekBarChangeListener().onStopTrackingTouch(pan);
		assertEquals(20, drums.panControllers.get(0).data2);
		working("midiplay.mid").delete();
		press(mixer, DialogInterface.BUTTON_POSITIVE);
		String written = new String(java.nio.file.Files.readAllBytes(working("midiplay.mid").toPath()), "ISO-8859-1");
		// the drums keep their volume (CC7 100); the soloed piano's notes are written, the muted drums' are not
		assertTrue(written.contains("\u00B9\u0007\u0064"));
		assertTrue(written.contains("\u0090\u003C"));
		assertFalse(written.contains("\u0099\u0024"));
	}

	// an external file of three note parts, flute, cello and horn on channels 0 to 2, two notes each
	// of their own pitch (72, 48, 60); each with a program and CC7 when given, with neither else
	private PlayMidi openTrio(boolean controllers) throws Exception {
		int[][] tracks = { TEMPO, null, null, null };
		String[] names = { "Flute", "Cello", "Horn 50%" };
		for (int ch = 0; ch < 3; ch++) {
			StringBuilder b = new StringBuilder("\0\u00FF\u0003").append((char) names[ch].length()).append(names[ch]);
			if (controllers)
				b.append('\0').append((char) (0xC0 | ch)).append((char) new int[] { 73, 42, 60 }[ch]).append('\0').append((char) (0xB0 | ch)).append("\u0007\u0064");
			for (int i = 0; i < 2; i++)
				b.append('\0').append(noteOn(ch, 100)).append("\u0083\u0060").append((char) (0x80 | ch)).append((char) PITCHES[ch]).append('@');
			tracks[ch + 1] = b.append("\0\u00FF\u002F\0").chars().toArray();
		}
		File file = new File(Environment.getExternalStorageDirectory(), "Music/trio.mid");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(midiFile(tracks));
		}
		MspMain.listExternal = true;
		return open(file.getPath());
	}

	private static final int[] PITCHES = { 72, 48, 60 };

	// a note-on of the trio's part on channel ch, with its velocity when one is given
	private static String noteOn(int ch, int velocity) {
		return "" + (char) (0x90 | ch) + (char) PITCHES[ch] + (velocity < 0 ? "" : "" + (char) velocity);
	}

	// taps a button of a mixer row, as the user does
	private static void tap(PlayMidi midi, int row, int button) {
		View view = row(midi.channelListView, row).findViewById(button);
		assertTrue(view.isEnabled());
		view.performClick();
	}

	// presses the mixer's Apply; then which trio parts the rewritten working copy plays (+) or leaves out (-)
	private static String apply(Dialog mixer) throws Exception {
		working("midiplay.mid").delete();
		press(mixer, DialogInterface.BUTTON_POSITIVE);
		if (!working("midiplay.mid").exists())
			return "not rewritten";
		String parts = "";
		for (int ch = 0; ch < 3; ch++)
			parts += written().contains(noteOn(ch, -1)) ? "+" : "-";
		return parts;
	}

	private static String written() throws Exception {
		return new String(java.nio.file.Files.readAllBytes(working("midiplay.mid").toPath()), "ISO-8859-1");
	}

	@Test
	public void mixerMuteAloneLeavesItsTracksNotesOutAndTappedAgainBringsThemBack() throws Exception {
		PlayMidi midi = openTrio(true);
		Dialog mixer = pick(midi, 6);
		tap(midi, 1, R.id.muteBtn);
		assertEquals("+-+", apply(mixer));
		mixer = pick(midi, 6);
		tap(midi, 1, R.id.muteBtn);
		assertEquals("+++", apply(mixer));
	}

	@Test
	public void mixerUnSoloBringsBackEveryTrackThatMuteLeavesOn() throws Exception {
		PlayMidi midi = openTrio(true);
		Dialog mixer = pick(midi, 6);
		tap(midi, 0, R.id.soloBtn);
		tap(midi, 2, R.id.muteBtn);
		assertEquals("+--", apply(mixer));
		mixer = pick(midi, 6);
		tap(midi, 0, R.id.soloBtn);
		assertEquals("++-", apply(mixer));
		mixer = pick(midi, 6);
		tap(midi, 2, R.id.muteBtn);
		assertEquals("+++", apply(mixer));
	}

	// per row, the letter of each tinted button (Solo, Mute, Highlight): the button's ripple tints its content
	private static String tints(PlayMidi midi) {
		String tints = "";
		int[] buttons = { R.id.soloBtn, R.id.muteBtn, R.id.highlightBtn };
		for (int r = 0; r < 3; r++)
			for (int b = 0; b < 3; b++)
				tints += (b == 0 && r > 0 ? "|" : "") + (((LayerDrawable) row(midi.channelListView, r).findViewById(buttons[b])
						.getBackground()).getDrawable(0).getColorFilter() != null ? "SMH".charAt(b) : '-');
		return tints;
	}

	@Test
	public void mixerButtonsAreTintedByTheirTracksSoloMuteAndHighlight() throws Exception {
		PlayMidi midi = openTrio(true);
		Dialog mixer = pick(midi, 6);
		tap(midi, 0, R.id.soloBtn);
		tap(midi, 1, R.id.muteBtn);
		tap(midi, 2, R.id.highlightBtn);
		assertEquals("S--|-M-|--H", tints(midi));
		apply(mixer);
		pick(midi, 6);
		assertEquals("S--|-M-|--H", tints(midi));
	}

	@Test
	public void mixerHighlightStaysApartFromSoloShadesTheStaffAndWritesItsPansIntoAFileWithoutControllers() throws Exception {
		PlayMidi midi = openTrio(false);
		Dialog mixer = pick(midi, 6);
		tap(midi, 0, R.id.highlightBtn);
		assertTrue(((Track) PlayMidi.midiFile.getTracks().get(1)).shaded);
		tap(midi, 1, R.id.soloBtn);
		assertEquals("-+-", apply(mixer));
		// the options' defaults: the highlighted flute panned left, the others right at 0.4 of their level
		assertTrue(written().contains("\u00B0" + (char) 10 + "\0"));
		assertTrue(written().contains("\u00B1" + (char) 10 + "\u007F"));
		assertTrue(written().contains(noteOn(1, 40)));
		// cleared once the dialog was opened again, the highlight gives the cello its level back
		mixer = pick(midi, 6);
		tap(midi, 0, R.id.highlightBtn);
		assertEquals("-+-", apply(mixer));
		assertTrue(written().contains(noteOn(1, 100)));
	}

	@Test
	public void mixerAndHideListRowsShowTheirTracksNames() throws Exception {
		PlayMidi midi = openTrio(true);
		pick(midi, 6);
		assertEquals("02/01 : Cello", ((TextView) row(midi.channelListView, 1).findViewById(R.id.trackHeader)).getText().toString());
		pick(midi, 5);
		assertTrue(((TextView) row(midi.trackListView, 2).findViewById(R.id.trackHeader1)).getText().toString().endsWith(" : Horn 50%"));
	}

	@Test
	public void mixerOpensOnAMusicXmlPieceAndSolosAPart() throws Exception {
		String part = "<part id='P%d'><measure number='1'><attributes><divisions>1</divisions></attributes>"
				+ "<note><pitch><step>C</step><octave>%2$d</octave></pitch><duration>2</duration><type>half</type></note>"
				+ "<note><pitch><step>C</step><octave>%2$d</octave></pitch><duration>2</duration><type>half</type></note></measure></part>";
		File file = new File(Environment.getExternalStorageDirectory(), "Music/duo.xml");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(("<?xml version='1.0' encoding='UTF-8'?><score-partwise version='3.1'><part-list>"
					+ "<score-part id='P1'><part-name>Oboe</part-name></score-part><score-part id='P2'><part-name>Bassoon</part-name></score-part>"
					+ "</part-list>" + String.format(part, 1, 5) + String.format(part, 2, 3) + "</score-partwise>").getBytes("UTF-8"));
		}
		MspMain.listExternal = true;
		PlayMidi midi = open(file.getPath());
		Dialog mixer = pick(midi, 6);
		assertTrue(((TextView) row(midi.channelListView, 0).findViewById(R.id.trackHeader)).getText().toString().endsWith(" : Oboe"));
		SeekBar volume = (SeekBar) row(midi.channelListView, 0).findViewById(R.id.chVolume);
		volume.setProgress(50);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		tap(midi, 0, R.id.soloBtn);
		working("midiplay.mid").delete();
		press(mixer, DialogInterface.BUTTON_POSITIVE);
		// the oboe's C5 (72) is written at its new level (50), the bassoon's C3 (48) is not
		assertTrue(written().matches("(?s).*[\u0090-\u009F]H2.*"));
		assertFalse(written().matches("(?s).*[\u0090-\u009F]0.*"));
	}

	@Test
	public void liveModePlayKeepsTheTracksThatSoloOrMuteLeaveOutSilent() throws Exception {
		Host.soundFont("Sinfon36Plus.sf2");
		prefs().edit().putBoolean("enable_soundfont", true).commit();
		PlayMidi midi = openTrio(true);
		Dialog mixer = pick(midi, 6);
		// flute and cello soloed, the cello muted: the flute alone sounds
		tap(midi, 0, R.id.soloBtn);
		tap(midi, 1, R.id.soloBtn);
		tap(midi, 1, R.id.muteBtn);
		press(mixer, DialogInterface.BUTTON_POSITIVE);
		midi.findViewById(R.id.playbutton).performClick();
		idle();
		// the mix level (event 65536) each channel was sent last
		int[] levels = new int[3];
		for (int[] e : (List<int[]>) ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(com.un4seen.bass.BASS.class, "stream",
				ReflectionHelpers.ClassParameter.from(int.class, PlayMidi.midiStream)), "events"))
			if (e[1] == 65536)
				levels[e[0]] = e[2];
		assertEquals("[100, 0, 0]", java.util.Arrays.toString(levels));
	}

	@Test
	public void autoSpeedUpRepeatStoresItsStep() {
		PlayMidi midi = open(SAMPLE);
		Dialog speedUp = pick(midi, 7);
		if (!midi.autoSpeedUpCheck.isChecked())
			midi.autoSpeedUpCheck.performClick();
		midi.increaseByPercentButton.setChecked(true);
		midi.inputTextB.setText("7");
		press(speedUp, DialogInterface.BUTTON_POSITIVE);
		assertTrue(Score.speedUpRepeat);
		assertEquals("7", prefs().getString("percent_step", ""));
		assertFalse(prefs().getBoolean("bpm_step_used", true));
		// an emptied step is not stored
		speedUp = pick(midi, 7);
		midi.increaseByPercentButton.setChecked(true);
		midi.inputTextB.setText("");
		press(speedUp, DialogInterface.BUTTON_POSITIVE);
		assertEquals("7", prefs().getString("percent_step", ""));
	}

	@Test
	public void metronomeOnSoundsTheClicksAndOffSilencesThem() {
		PlayMidi midi = open(SAMPLE);
		Track metronome = null;
		for (Object t : PlayMidi.midiFile.getTracks())
			if (((Track) t).isMetronome)
				metronome = (Track) t;
		pick(midi, 8);
		untilDone(midi);
		assertTrue(PlayMidi.isAutoScroll);
		assertTrue(((PianoNote) metronome.notes.get(0)).data2 > 1);
		pick(midi, 9);
		untilDone(midi);
		assertFalse(PlayMidi.isAutoScroll);
		for (Object n : metronome.notes)
			assertEquals(1, ((PianoNote) n).data2);
	}

	@Test
	public void metronomeSetupPreviewsSavesDefaultsAndApplies() {
		PlayMidi midi = open(SAMPLE);
		Dialog warning = pick(midi, 10);
		press(warning, DialogInterface.BUTTON_POSITIVE);
		Dialog setup = ShadowDialog.getLatestDialog();
		midi.beat1SeekBar.setProgress(50);
		press(setup, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(working("midiprev.mid").length() > 0);
		midi.okButton.performClick();
		assertTrue(prefs().contains("bit5thvolDefault"));
		press(setup, DialogInterface.BUTTON_POSITIVE);
		assertTrue(midi.changed);
	}

	@Test
	public void settingsOpenTheSettingsScreenWhoseBackReadsThemBack() {
		PlayMidi midi = open(SAMPLE);
		pick(midi, 11);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		prefs().edit().putString("repeat_count", "4").commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		settings.onBackPressed();
		idle();
		assertEquals(4, PlayMidi.repeatCount);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void emailSendsThePageAsPng() {
		PlayMidi midi = open(SAMPLE);
		// the display's part: a frame of the surface draws the page
		midi.scoreView.onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		pick(midi, 12);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("MidiPlayer-ms-013 Jingle Bells-Page-1", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "midiplayer_currentpage.png").length() > 0);
	}

	@Test
	public void midiInfoShowsTheFilesTexts() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Music/info.mid");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(midiFile(new int[] { 0x00, 0xFF, 0x02, 0x06, '(', 'c', ')', ' ', 'M', 'e', 0x00, 0xFF, 0x2F, 0x00 }, PIANO));
		}
		MspMain.listExternal = true;
		Dialog info = pick(open(file.getPath()), 13);
		assertEquals("Info. on this midi file", shadowOf((AlertDialog) info).getTitle());
		assertEquals("(c) Me", ((TextView) shadowOf((AlertDialog) info).getView()).getText().toString());
	}

	@Test
	public void saveModifiedWritesTheCopy() {
		PlayMidi midi = open(SAMPLE);
		Dialog save = pick(midi, 14);
		((AlertDialog) save).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(working("ms-013 Jingle Bells").length() > 0);
		// the player left, the copy reopened as the start screen's Modified opens it: the same
		// staves and one metronome
		int tracks = PlayMidi.midiFile.getTracks().size();
		int pages = midi.scoreView.pages.size();
		opened.remove(0).pause().stop().destroy();
		midi = open("ms-013 Jingle Bells");
		assertEquals(tracks, PlayMidi.midiFile.getTracks().size());
		assertEquals(pages, midi.scoreView.pages.size());
		assertEquals(2, stavesOfFirstLine(midi));
	}

	@Test
	public void aReopenedCopysMetronomeTurnsOffAndIsNotListedInTheMixer() {
		PlayMidi midi = open(SAMPLE);
		pick(midi, 8);
		untilDone(midi);
		press(pick(midi, 14), DialogInterface.BUTTON_POSITIVE);
		opened.remove(0).pause().stop().destroy();
		midi = open("ms-013 Jingle Bells");
		Track metronome = null;
		for (Object t : PlayMidi.midiFile.getTracks())
			if (((Track) t).solo)
				metronome = (Track) t;
		pick(midi, 9);
		untilDone(midi);
		for (Object n : metronome.notes)
			assertEquals(1, ((PianoNote) n).data2);
		pick(midi, 6);
		assertEquals(2, midi.channelListView.getAdapter().getCount());
	}

	@Test
	public void externalFileSaveStaysPaidOnlyAndDeleteRemovesTheFile() throws Exception {
		PlayMidi midi = openExternal();
		Dialog notice = pick(midi, 14);
		assertEquals("Not available in trial version", shadowOf((AlertDialog) notice).getTitle());
		assertFalse(working("drums").exists());
		Dialog delete = pick(midi, 15);
		press(delete, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Music/drums.mid").exists());
		assertTrue(midi.isFinishing());
	}

	@Test
	public void noteSizePlusStoresTheLargerSize() {
		PlayMidi midi = open(SAMPLE);
		pick(midi, 15);
		int size = StaffRow.noteSize;
		midi.buttonR.performClick();
		idle();
		assertEquals(size + 2, StaffRow.noteSize);
		assertEquals(Integer.toString(size + 2), prefs().getString("note_size", ""));
	}

	@Test
	public void noteSizeThatMustHideATrackHidesTheLastOneAndRedraws() {
		PlayMidi midi = open(SAMPLE);
		pick(midi, 15);
		midi.bankSpinner.setSelection(9);
		idle();
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(midi.progressDialog.isShowing());
		assertFalse(midi.scoreView.pages.isEmpty());
		assertEquals(1, stavesOfFirstLine(midi));
	}

	@Test
	public void keyChangeTransposesAllButTheDrumChannel() throws Exception {
		PlayMidi midi = openExternal();
		Dialog key = pick(midi, 17);
		key.findViewById(R.id.keyPlus).performClick();
		key.findViewById(R.id.keyPlus).performClick();
		key.findViewById(R.id.keyApply).performClick();
		idle();
		Track piano = (Track) PlayMidi.midiFile.getTracks().get(1);
		Track drums = (Track) PlayMidi.midiFile.getTracks().get(2);
		assertEquals(0x3E, ((PianoNote) piano.notes.get(0)).data1);
		assertEquals(0x24, ((PianoNote) drums.notes.get(0)).data1);
	}

	@Test
	public void musicXmlItemsRefuseAMidiFile() {
		PlayMidi midi = open(SAMPLE);
		assertEquals("Only available when musicXml is opened", message(pick(midi, 0)));
		assertEquals("Only available when musicXml is opened", message(pick(midi, 1)));
	}

	@Test
	public void musicXmlRepeatControlAndPlayOptionsApply() {
		PlayMidi midi = open("Sample Duet.xml");
		Dialog repeats = pick(midi, 0);
		((CheckBox) repeats.findViewById(100)).setChecked(false);
		((AlertDialog) repeats).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(repeats.isShowing());
		Note firstRepeat = null;
		for (Object sign : PlayMidi.events)
			if (firstRepeat == null && ((Note) sign).program != 1 && ((Note) sign).program != 5)
				firstRepeat = (Note) sign;
		assertTrue(firstRepeat.highlight);
		Dialog dynamics = pick(midi, 1);
		midi.checkDynaAll.performClick();
		midi.channelEdit.requestFocus();
		midi.channelEdit.setText("50");
		midi.checkX3.performClick();
		press(dynamics, DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, prefs().getInt("xml_fermata", 0));
		assertEquals("050,050,050,050,050,050,050,050,050,050", prefs().getString("xml_dynamics", ""));
	}

	@Test
	public void soundFontItemRefusesOutsideLiveMode() {
		PlayMidi midi = open(SAMPLE);
		assertEquals("will only work in Live Midi Mode", message(pick(midi, 2)));
	}
	@Test
	public void soundFontDialogInLiveModeLoadsAFontAndSetsEqReverbAndChorus() throws Exception {
		Host.soundFont("Small.sf2");
		PlayMidi.applyOnClose = true;
		PlayMidi midi = open(SAMPLE);
		Dialog sounds = pick(midi, 2);
		midi.OpenFontClicked(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
		assertEquals("Small.sf2", PlayMidi.defaultSoundFont);
		assertNotEquals(0, midi.fontHandles[0].font);
		((SeekBar) sounds.findViewById(R.id.eq125)).setProgress(16);
		com.un4seen.bass.BASS.BASS_DX8_PARAMEQ eq = new com.un4seen.bass.BASS.BASS_DX8_PARAMEQ();
		com.un4seen.bass.BASS.BASS_FXGetParameters(PlayMidi.fxHandles[0], eq);
		assertEquals(6f, eq.fGain, 0f);
		((SeekBar) sounds.findViewById(R.id.reverb2)).setProgress(3);
		((SeekBar) sounds.findViewById(R.id.chorus)).setProgress(2);
		assertEquals(3, PlayMidi.defaultReverb);
		assertEquals(2, PlayMidi.chorusLevel);
	}

	// a track transposed alone shows its new key: A major +1 is B flat major, two flats
	@Test
	public void keyChangeOfTheSelectedTrackShowsItsNewKey() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Music/a major.mid");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(midiFile(new int[] { 0x00, 0xFF, 0x59, 0x02, 0x03, 0x00,
					0x00, 0x90, 0x45, 0x64, 0x83, 0x60, 0x80, 0x45, 0x40, 0x00, 0xFF, 0x2F, 0x00 }));
		}
		MspMain.listExternal = true;
		PlayMidi midi = open(file.getPath());
		Dialog key = pick(midi, 17);
		key.findViewById(R.id.keyScoreOnly).performClick();
		key.findViewById(R.id.keyPlus).performClick();
		key.findViewById(R.id.keyApply).performClick();
		idle();
		key = pick(midi, 17);
		assertTrue(((CheckBox) key.findViewById(R.id.keyScoreOnly)).isChecked());
		assertEquals("Bb (bb)", ((TextView) key.findViewById(R.id.keyChangeText)).getText().toString());
	}

	// at 360dp each row of the repeat control shows its measure, its sign and a box one can see
	@Test
	public void repeatControlRowsShowMeasureSignAndBox() {
		Dialog repeats = pick(open("Sample Duet.xml"), 0);
		TextView row = (TextView) repeats.findViewById(0);
		assertEquals("Measure 005: Repeat", row.getText().toString());
		android.graphics.Rect shown = new android.graphics.Rect();
		assertTrue(row.getLocalVisibleRect(shown));
		for (int line = 0; line < row.getLineCount(); line++)
			assertTrue(row.getPaddingLeft() + row.getLayout().getLineRight(line) <= shown.right);
		View box = repeats.findViewById(100);
		assertTrue(box.isShown() && box.getLocalVisibleRect(shown) && shown.width() > 0);
		Bitmap drawn = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
		drawn.eraseColor(android.graphics.Color.WHITE);
		box.draw(new Canvas(drawn));
		int darkest = 255;
		for (int x = 0; x < drawn.getWidth(); x++)
			for (int y = 0; y < drawn.getHeight(); y++)
				darkest = Math.min(darkest, android.graphics.Color.green(drawn.getPixel(x, y)));
		assertTrue("the box is drawn too pale to see: " + darkest, darkest < 128);
	}
}
