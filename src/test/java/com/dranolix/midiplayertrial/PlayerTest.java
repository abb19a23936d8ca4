package com.dranolix.midiplayertrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The player screen: play/stop with the cursor, navigation, touch on the score, tempo, the panel,
 * rotation, Back, pause; then the rules: play-in before play-out, N repeat passes, the 40-second
 * trial, and (Live mode) the end of the BASS stream ending playback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = { Host.ScreenSurface.class, Host.DeviceToast.class })
public class PlayerTest {

	private static final String EXTRA = "com.dranolix.midipracticeplayer.midifile";
	private static final String SAMPLE = "ms-013 Jingle Bells.mid";


	@Before
	public void host() {
		// The host's media player plays every data source for mediaLength ms.
		mediaLength = 120000;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mediaLength, 0));
		MspMain.listExternal = false;
		PlayMidi.hasError = false;
		PlayMidi.bankOffset = 0;
		PlayMidi.interactionMode = 0;
		PlayMidi.applyOnClose = false;
		PlayMidi.bannerSuppressed = false;
		PlayMidi.noteLengthMode = NoteType.AUTO;
		PlayMidi.beatUnit = NoteType.QUARTER;
		Score.repeatIndex = 1;
		Score.speedUpRepeat = false;
		Page.repeatStartMarker = null;
		Page.repeatEndMarker = null;
	}


	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	// Moves the clock by ms in small steps, giving the playback thread real time to follow it.
	private static void play(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 250) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(40);
		}
		idle();
	}

	private ActivityController<PlayMidi> controller;
	private int mediaLength;

	// The user leaves the score before the next test opens one, as the app expects (onDestroy).
	@After
	public void leave() throws InterruptedException {
		if (controller == null)
			return;
		controller.pause();
		// the clock runs on until the playback thread and the tasks have seen the stop, as a device's does
		PlaybackThread thread = controller.get().scoreView.playbackThread;
		for (int i = 0; i < 200 && (i < 12 || thread != null && thread.isAlive()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(20);
		}
		controller.stop().destroy();
		controller = null;
	}

	// Plays until done holds, for at most ms.
	private static void playUntil(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 250) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(40);
		}
		assertTrue(done.getAsBoolean());
	}

	private PlayMidi open(String file) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMidi.class).putExtra(EXTRA, file);
		if (controller != null)
			leave();
		controller = Robolectric.buildActivity(PlayMidi.class, intent).setup();
		PlayMidi midi = controller.get();
		Host.showSurfaces(midi.getWindow().getDecorView());
		idle();
		return midi;
	}

	private PlayMidi openExternal(int quarters) throws Exception {
		return openExternal(quarters, 1);
	}

	// A piece of the given number of quarter notes at 120 bpm (half a second each), played on
	// staves tracks (channels 0 up), on storage as the file browser lists it.
	private PlayMidi openExternal(int quarters, int staves) throws Exception {
		byte[] tempo = { 0x00, (byte) 0xFF, 0x51, 0x03, 0x07, (byte) 0xA1, 0x20,
				0x00, (byte) 0xFF, 0x58, 0x04, 0x04, 0x02, 0x18, 0x08, 0x00, (byte) 0xFF, 0x59, 0x02, 0x00, 0x00,
				0x00, (byte) 0xFF, 0x2F, 0x00 };
		List<byte[]> tracks = new ArrayList<>(List.of(tempo));
		for (int c = 0; c < staves; c++) {
			ByteArrayOutputStream notes = new ByteArrayOutputStream();
			for (int i = 0; i < quarters; i++)
				notes.write(new byte[] { 0x00, (byte) (0x90 + c), (byte) (60 + i % 12), 0x64, (byte) 0x83, 0x60, (byte) (0x80 + c), (byte) (60 + i % 12), 0x40 });
			notes.write(new byte[] { 0x00, (byte) 0xFF, 0x2F, 0x00 });
			tracks.add(notes.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, (byte) tracks.size(), 0x01, (byte) 0xE0 });
		for (byte[] track : tracks) {
			out.write(new byte[] { 'M', 'T', 'r', 'k' });
			out.write(ByteUtils.intToBytes(track.length, 4));
			out.write(track);
		}
		File file = new File(Environment.getExternalStorageDirectory(), "Music/scale.mid");
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			out.writeTo(stream);
		}
		MspMain.listExternal = true;
		return open(file.getPath());
	}

	private static void touch(PlayMidi midi, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		midi.onTouch(midi.scoreView, event);
	}

	// A finger down at (x, y), held for ms, moved to (x + dx, y + dy) and lifted. The score times
	// taps on the wall clock.
	private static void gesture(PlayMidi midi, float x, float y, float dx, float dy, long ms) throws InterruptedException {
		touch(midi, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(ms);
		touch(midi, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(midi, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	// a tap: only an enabled view takes it
	private static void click(PlayMidi midi, int id) {
		assertTrue(midi.findViewById(id).isEnabled());
		midi.findViewById(id).performClick();
		idle();
	}

	private static String message(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	@Test
	public void playFollowsTheNotesAndStops() throws Exception {
		PlayMidi midi = open(SAMPLE);
		click(midi, R.id.playbutton);
		assertEquals(1, PlayMidi.interactionMode);
		assertFalse(midi.prevButton.isEnabled());
		play(4000);
		int reached = midi.scoreView.playbackThread.index;
		assertTrue("cursor moved: " + reached, reached > 2);
		click(midi, R.id.playbutton);
		assertEquals(0, PlayMidi.interactionMode);
		assertTrue(midi.prevButton.isEnabled());
		assertFalse(midi.scoreView.playbackThread.isAlive());
		assertTrue(midi.scoreView.currentNoteIndex >= reached);
	}

	@Test
	public void playbackEndsAtTheEnd() throws Exception {
		PlayMidi midi = openExternal(12);
		click(midi, R.id.playbutton);
		play(9000);
		assertFalse(midi.scoreView.playbackThread.isAlive());
		assertEquals(0, PlayMidi.interactionMode);
		assertTrue(midi.findViewById(R.id.playbutton).isEnabled());
	}

	@Test
	public void pageButtonsAndSwipesTurnPages() throws Exception {
		PlayMidi midi = openExternal(160);
		assertTrue("pages: " + midi.scoreView.pages.size(), midi.scoreView.pages.size() > 2);
		click(midi, R.id.nextbutton);
		assertEquals(1, midi.scoreView.currentPage);
		click(midi, R.id.prevbutton);
		assertEquals(0, midi.scoreView.currentPage);
		gesture(midi, 300, 300, -280, 0, 100);
		assertEquals(1, midi.scoreView.currentPage);
		gesture(midi, 20, 300, 280, 0, 100);
		assertEquals(0, midi.scoreView.currentPage);
	}

	@Test
	public void smallSwipeStepsANote() throws Exception {
		PlayMidi midi = openExternal(24);
		gesture(midi, 200, 300, 100, 0, 100);
		assertEquals(1, midi.scoreView.currentNoteIndex);
		gesture(midi, 200, 300, -100, 0, 100);
		assertEquals(0, midi.scoreView.currentNoteIndex);
	}

	// x, y on the screen of note n of the first page, on the staff of its bar
	private static int[] note(PlayMidi midi, int n) {
		int[] at = new int[2];
		midi.scoreView.getLocationOnScreen(at);
		PianoNote note = (PianoNote) midi.scoreView.noteList.get(n);
		for (Object o : ((Page) midi.scoreView.pages.get(0)).lines) {
			StaffSection line = (StaffSection) o;
			if (note.columnX < ((ScoreRenderer) PlayMidi.channelList.get(line.endBar)).endTick) {
				return new int[] { at[0] + note.startOffset, at[1] + line.drawY + line.sectionHeight / 2 };
			}
		}
		return null;
	}

	private static void doubleTap(PlayMidi midi, int x, int y) throws InterruptedException {
		Thread.sleep(600);
		gesture(midi, x, y, 0, 0, 20);
		gesture(midi, x, y, 0, 0, 20);
		idle();
	}

	@Test
	public void longPressSetsThePosition() throws Exception {
		PlayMidi midi = openExternal(24);
		int[] at = note(midi, 9);
		gesture(midi, at[0], at[1], 0, 0, 700);
		assertEquals(9, midi.scoreView.currentNoteIndex);
	}

	@Test
	public void doubleTapOnTheClefHighlightsTheTrack() throws Exception {
		PlayMidi midi = openExternal(8);
		int[] at = note(midi, 0);
		doubleTap(midi, at[0] - ((PianoNote) midi.scoreView.noteList.get(0)).startOffset + 40, at[1]);
		Track notes = midi.midiFile.findTrackByIndex(0);
		assertTrue(notes.shaded);
		// a second double tap clears the highlight
		doubleTap(midi, at[0] - ((PianoNote) midi.scoreView.noteList.get(0)).startOffset + 40, at[1]);
		assertFalse(notes.shaded);
	}

	// a double tap on the middle of a lower staff of three toggles that staff's track alone
	@Test
	public void doubleTapOnALowerStaffHighlightsItsOwnTrack() throws Exception {
		PlayMidi midi = openExternal(8, 3);
		int[] at = new int[2];
		midi.scoreView.getLocationOnScreen(at);
		for (int staff = 1; staff < 3; staff++) {
			StaffSection line = (StaffSection) ((Page) midi.scoreView.pages.get(0)).lines.get(0);
			doubleTap(midi, at[0] + 40, at[1] + ((StaffRow) line.rows.get(staff)).offsetX + StaffRow.staffHeight / 2);
			for (int i = 0; i < 3; i++)
				assertEquals("staff " + (i + 1), i > 0 && i <= staff, midi.midiFile.findTrackByIndex(i).shaded);
		}
	}

	// a double tap on the score (off the clefs) opens the Play In/Out dialog for the touched measure
	private static Dialog rangeDialog(PlayMidi midi, int note) throws InterruptedException {
		int[] at = note(midi, note);
		doubleTap(midi, at[0], at[1]);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void playInOutButtonsAndMarksAndPlayInMustComeBeforePlayOut() throws Exception {
		PlayMidi midi = openExternal(24);
		click(midi, R.id.play_out_button);
		assertEquals(midi.scoreView.noteList.size() - 1, midi.scoreView.currentNoteIndex);
		click(midi, R.id.play_in_button);
		assertEquals(0, midi.scoreView.currentNoteIndex);
		// marks set in the Play In/Out dialog; the buttons go to them
		rangeDialog(midi, 6).findViewById(R.id.playInButton).performClick();
		idle();
		assertEquals(4, Page.repeatStartMarker.noteIndex);
		click(midi, R.id.play_in_button);
		assertEquals(4, midi.scoreView.currentNoteIndex);
		// a play-out before the play-in is refused
		rangeDialog(midi, 1).findViewById(R.id.playOutButton).performClick();
		idle();
		assertNull(Page.repeatEndMarker);
		assertEquals("Please make Play-Out AFTER Play-In", message(ShadowAlertDialog.getLatestAlertDialog()));
		rangeDialog(midi, 6).findViewById(R.id.playOutButton).performClick();
		idle();
		assertEquals(7, Page.repeatEndMarker.noteIndex);
		click(midi, R.id.play_out_button);
		assertEquals(7, midi.scoreView.currentNoteIndex);
	}

	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repeatPlaysThePieceNTimes() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("repeat_count", "2").commit();
		mediaLength = 31500;	// the sample's last note starts at 31 s
		PlayMidi midi = open(SAMPLE);
		click(midi, R.id.repeatbutton);
		click(midi, R.id.playbutton);
		playUntil(() -> toast().equals("Repeat 1/2"), 40000);
		playUntil(() -> toast().equals("Repeat 2/2"), 40000);
		assertEquals(1, PlayMidi.interactionMode);
		playUntil(() -> toast().startsWith("Finished 2"), 40000);
		assertEquals(0, PlayMidi.interactionMode);
		assertEquals(0, midi.scoreView.currentNoteIndex);
	}

	@Test
	public void speedUpRepeatRaisesTheTempoEachPass() throws Exception {
		mediaLength = 31500;
		PlayMidi midi = open(SAMPLE);
		click(midi, R.id.repeatbutton);
		click(midi, R.id.toolbutton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(7);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		midi.autoSpeedUpCheck.setChecked(true);
		midi.increaseByPercentButton.setChecked(true);
		midi.inputTextB.setText("10");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(midi, R.id.playbutton);
		playUntil(() -> ((TextView) midi.findViewById(R.id.scaleview)).getText().toString().equals("110 %"), 40000);
		assertEquals(1, PlayMidi.interactionMode);
	}

	// Live mode: the end of the BASS stream (its END sync) ends each pass, and playback after the last.
	@Test
	public void liveModeStreamEndEndsPlayback() throws Exception {
		Host.soundFont("Sinfon36Plus.sf2");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("enable_soundfont", true).putString("repeat_count", "1").commit();
		PlayMidi midi = open(SAMPLE);
		assertTrue(PlayMidi.applyOnClose);
		click(midi, R.id.repeatbutton);
		click(midi, R.id.playbutton);
		playUntil(() -> toast().equals("Repeat 1/1"), 40000);
		assertEquals(1, PlayMidi.interactionMode);
		playUntil(() -> toast().startsWith("Finished 1"), 40000);
		assertEquals(0, PlayMidi.interactionMode);
		assertEquals(0, midi.scoreView.currentNoteIndex);
	}

	@Test
	public void beatUnitDialogShowsTheBpmInEighths() throws Exception {
		PlayMidi midi = openExternal(8);
		assertEquals("=120", ((TextView) midi.findViewById(R.id.bpmview)).getText().toString());
		click(midi, R.id.bpmimage);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.radioEighth).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(NoteType.EIGHTH, PlayMidi.beatUnit);
		assertEquals("=240", ((TextView) midi.findViewById(R.id.bpmview)).getText().toString());
	}

	@Test
	public void goToDialogMovesToTheMeasure() throws Exception {
		PlayMidi midi = openExternal(40);
		click(midi, R.id.pageNumber);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		midi.indexField.requestFocus();
		// a number past an int's digits is out of range like any other: the last measure
		midi.indexField.setText("99999999999");
		assertEquals(String.valueOf(PlayMidi.channelList.size()), midi.indexField.getText().toString());
		midi.indexField.setText("3");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(8, midi.scoreView.currentNoteIndex);
	}

	private static void changeTempo(PlayMidi midi, String percent) {
		click(midi, R.id.scaleview);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		midi.percentEdit.requestFocus();
		midi.percentEdit.setText(percent);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// the first tempo (microseconds a quarter) in a MIDI file
	private static int tempoIn(File file) throws Exception {
		byte[] b = java.nio.file.Files.readAllBytes(file.toPath());
		for (int i = 0;; i++)
			if (b[i] == (byte) 0xFF && b[i + 1] == 0x51 && b[i + 2] == 3)
				return (b[i + 3] & 0xFF) << 16 | (b[i + 4] & 0xFF) << 8 | b[i + 5] & 0xFF;
	}

	@Test
	public void tempoDialogChangesTheTempo() throws Exception {
		PlayMidi midi = openExternal(8);
		changeTempo(midi, "50");
		assertEquals("50 %", ((TextView) midi.findViewById(R.id.scaleview)).getText().toString());
		assertEquals("=60", ((TextView) midi.findViewById(R.id.bpmview)).getText().toString());
		// a second change is taken against the file's tempo, not the first change
		changeTempo(midi, "150");
		assertEquals("150 %", ((TextView) midi.findViewById(R.id.scaleview)).getText().toString());
		assertEquals("=180", ((TextView) midi.findViewById(R.id.bpmview)).getText().toString());
		// Back offers to save the changed tempo, and saves it
		midi.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ask Save before exit", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(333333, tempoIn(new File(midi.getFilesDir(), "scale")));
	}

	@Test
	public void sourceLinkShowsTheSamplesPage() throws Exception {
		PlayMidi midi = open(SAMPLE);
		click(midi, R.id.scoreSource);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = dialog.findViewById(R.id.source_web1);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/"));
	}

	@Test
	public void tapAndVerticalSwipeShowAndHideThePanel() throws Exception {
		PlayMidi midi = openExternal(8);
		gesture(midi, 200, 300, 0, 0, 50);
		idle();
		assertEquals(View.GONE, midi.slidingPanel.getVisibility());
		Thread.sleep(600);
		gesture(midi, 200, 300, 0, 0, 50);
		idle();
		assertEquals(View.VISIBLE, midi.slidingPanel.getVisibility());
		gesture(midi, 200, 100, 0, 200, 50);
		idle();
		assertEquals(View.GONE, midi.slidingPanel.getVisibility());
		gesture(midi, 200, 300, 0, -200, 50);
		idle();
		assertEquals(View.VISIBLE, midi.slidingPanel.getVisibility());
	}

	@Test
	public void rotateKeepsTheFilesOrientation() throws Exception {
		PlayMidi midi = openExternal(8);
		click(midi, R.id.orientation_button);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, midi.getRequestedOrientation());
		assertEquals("L", PreferenceManager.getDefaultSharedPreferences(midi).getString("scaleO", ""));
		PlayMidi again = openExternal(8);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
	}

	@Test
	public void backAsksBeforeClosing() throws Exception {
		PlayMidi midi = openExternal(8);
		midi.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(midi.isFinishing());
	}

	@Test
	public void backAfterChangesAsksToSave() throws Exception {
		PlayMidi midi = openExternal(24);
		rangeDialog(midi, 6).findViewById(R.id.playInButton).performClick();
		idle();
		midi.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ask Save before exit", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(midi.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(midi).contains("scaleG"));
	}

	@Test
	public void pauseStopsPlayback() throws Exception {
		PlayMidi midi = open(SAMPLE);
		click(midi, R.id.playbutton);
		play(2000);
		controller.pause();
		idle();
		assertEquals(0, PlayMidi.interactionMode);
		assertFalse(midi.scoreView.mediaPlayer.isPlaying());
		controller.resume();
		idle();
		assertTrue(midi.findViewById(R.id.playbutton).isEnabled());
	}

	// plays for ms, stops, rewinds and plays again until playback has stopped
	private static void playStopAndReplay(PlayMidi midi, long ms) throws InterruptedException {
		click(midi, R.id.playbutton);
		play(ms);
		click(midi, R.id.playbutton);
		click(midi, R.id.play_in_button);
		click(midi, R.id.playbutton);
		playUntil(() -> PlayMidi.interactionMode == 0 && !midi.scoreView.playbackThread.isAlive(), 40000);
	}

	// The 40 seconds count over every play of a purchasable mz- song; a built-in ms- sample plays whole each time.
	@Test
	public void trialCountsEveryPlayOfAnMzSongButNotOfABuiltInSample() throws Exception {
		mediaLength = 33000;
		PlayMidi midi = open("mz-001 Swan.mid");
		playStopAndReplay(midi, 20000);
		int stoppedAt = midi.scoreView.currentNoteIndex;
		assertTrue(stoppedAt > 0 && stoppedAt < midi.scoreView.noteList.size() - 1);
		assertEquals(PlayMidi.trialLimit, PlayMidi.bankOffset);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Price is "));
		mediaLength = 14000;
		midi = open("ms-009 Reunion Example.mid");
		// the trial is used up, yet the built-in sample plays whole
		playStopAndReplay(midi, 10000);
		assertEquals(midi.scoreView.noteList.size() - 1, midi.scoreView.currentNoteIndex);
		assertFalse(PlayMidi.hasError);
	}

	@Test
	public void trialCountsARunThatEndsByItself() throws Exception {
		// a piece shorter than 40 seconds plays whole once; its notes count, so the next run stops
		PlayMidi midi = openExternal(60);
		click(midi, R.id.playbutton);
		play(32000);
		assertFalse(PlayMidi.hasError);
		click(midi, R.id.playbutton);
		playUntil(() -> PlayMidi.hasError, 20000);
		assertTrue(PlayMidi.hasError);
	}

	@Test
	public void trialStopsAnExternalFileAtFortySeconds() throws Exception {
		PlayMidi midi = openExternal(100);
		// four runs of 5 seconds, each stopped while the cursor waits for its next note: the 40
		// seconds count over them all, each run once
		for (int run = 0; run < 4; run++) {
			click(midi, R.id.playbutton);
			play(5000);
			Thread.sleep(500);
			click(midi, R.id.playbutton);
		}
		click(midi, R.id.playbutton);
		playUntil(() -> PlayMidi.hasError, 50000);
		// stopped at the note 40 seconds in (a quarter at 120 bpm lasts half a second)
		assertEquals(40000.0, ((PianoNote) midi.scoreView.noteList.get(midi.scoreView.currentNoteIndex)).ratio, 1.0);
		assertTrue(PlayMidi.hasError);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("40 seconds"));
		click(midi, R.id.playbutton);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Consumed all 40 sec."));
		assertEquals(0, PlayMidi.interactionMode);
	}
}
