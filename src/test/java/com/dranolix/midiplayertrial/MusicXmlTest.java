package com.dranolix.midiplayertrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * Opening MusicXML (.xml, and .mxl zipped) in the player as the start screen opens a file on
 * storage: the parts become tracks of events, the repeat and its endings become the jump signs the
 * playback follows; a root other than score-partwise opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MusicXmlTest {

	private static final String FORWARD = "<barline location='left'><repeat direction='forward'/></barline>";
	private static final String ATTRIBUTES = "<attributes><divisions>2</divisions><key><fifths>-1</fifths></key>"
			+ "<time><beats>3</beats><beat-type>4</beat-type></time></attributes>";
	private static final String SOFT = "<direction placement='below'><direction-type><dynamics><p/></dynamics></direction-type></direction>";
	private static final String ENDING1 = "<barline location='left'><ending number='1' type='start'/></barline>";
	private static final String BACKWARD = "<barline location='right'><ending number='1' type='stop'/><repeat direction='backward'/></barline>";
	private static final String ENDING2 = "<barline location='left'><ending number='2' type='start'/></barline>";

	// 3/4, one flat. Measure 1 opens a repeat (a chord, a tie into measure 2), measure 3 is the
	// first ending closing the repeat, measure 4 the second ending.
	private static final String P1 = "<measure number='1'>" + FORWARD + ATTRIBUTES + SOFT
			+ note("C", 0, 5, "") + note("F", 0, 4, "") + note("A", 0, 4, "<chord/>") + note("D", 0, 5, "<tie type='start'/>") + "</measure>"
			+ "<measure number='2'>" + note("D", 0, 5, "<tie type='stop'/>") + note("B", -1, 4, "") + note("C", 0, 5, "") + "</measure>"
			+ "<measure number='3'>" + ENDING1 + note("F", 0, 5, "") + note("E", 0, 5, "") + note("D", 0, 5, "") + BACKWARD + "</measure>"
			+ "<measure number='4'>" + ENDING2 + note("G", 0, 5, "") + note("A", 0, 5, "") + note("F", 0, 5, "") + "</measure>";
	private static final String P2 = "<measure number='1'>" + FORWARD + ATTRIBUTES + whole("C", 3) + "</measure>"
			+ "<measure number='2'>" + whole("D", 3) + "</measure>"
			+ "<measure number='3'>" + ENDING1 + whole("E", 3) + BACKWARD + "</measure>"
			+ "<measure number='4'>" + ENDING2 + whole("F", 3) + "</measure>";
	// a quarter note; extra is a chord mark (put first) or a tie (put after the duration)
	private static String note(String step, int alter, int octave, String extra) {
		return "<note>" + (extra.equals("<chord/>") ? extra : "") + "<pitch><step>" + step + "</step>"
				+ (alter != 0 ? "<alter>" + alter + "</alter>" : "") + "<octave>" + octave + "</octave></pitch>"
				+ "<duration>2</duration>" + (extra.equals("<chord/>") ? "" : extra) + "</note>";
	}

	private static String whole(String step, int octave) {
		return "<note><pitch><step>" + step + "</step><octave>" + octave + "</octave></pitch><duration>6</duration></note>";
	}

	// 3/4 at 240 bpm, a bar to each note: C | D |: E | [1. F :| [2. G | A
	private static final String REPEAT = "<?xml version='1.0' encoding='UTF-8'?><score-partwise version='3.1'><part-list>"
			+ "<score-part id='P1'><part-name>Cello</part-name></score-part></part-list><part id='P1'>"
			+ "<measure number='1'>" + ATTRIBUTES + "<sound tempo='240'/>" + whole("C", 3) + "</measure>"
			+ "<measure number='2'>" + whole("D", 3) + "</measure>"
			+ "<measure number='3'>" + FORWARD + whole("E", 3) + "</measure>"
			+ "<measure number='4'>" + ENDING1 + whole("F", 3) + BACKWARD + "</measure>"
			+ "<measure number='5'>" + ENDING2 + whole("G", 3) + "</measure>"
			+ "<measure number='6'>" + whole("A", 3) + "</measure></part></score-partwise>";

	private static String score(String root) {
		return "<?xml version='1.0' encoding='UTF-8'?><!DOCTYPE " + root + " PUBLIC \"-//Recordare//DTD MusicXML 3.1 Partwise//EN\""
				+ " \"http://www.musicxml.org/dtds/partwise.dtd\"><" + root + " version='3.1'><part-list>"
				+ "<score-part id='P1'><part-name>Flute</part-name></score-part>"
				+ "<score-part id='P2'><part-name>Cello</part-name></score-part></part-list>"
				+ "<part id='P1'>" + P1 + "</part><part id='P2'>" + P2 + "</part></" + root + ">";
	}

	private ActivityController<PlayMidi> controller;

	@Before
	public void host() {
		// the signatures of a piece another test class opened and did not close
		KeySignatureEvent.clearAll();
		TempoEvent.clearAll();
		TimeSignatureEvent.clearAll();
		// no trial notes played yet, as at a fresh start
		PlayMidi.bankOffset = 0;
		// The host's media player knows every data source as a piece of one minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void close() {
		if (!controller.get().isFinishing()) controller.pause().stop();
		controller.destroy();
	}

	// Opens a file on storage as MspMain's open dialog does in XML mode: the full path as the extra,
	// with the storage list in use.
	private PlayMidi open(String path) {
		MspMain.listExternal = true;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMidi.class);
		intent.putExtra("com.dranolix.midipracticeplayer.midifile", path);
		controller = Robolectric.buildActivity(PlayMidi.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static File write(String name, String text) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		return file;
	}

	// "tick:pitch" of each note-on of a track, in order
	private static List<String> notes(int track) {
		List<String> list = new ArrayList<String>();
		for (MidiEvent e : ((Track) PlayMidi.midiFile.getTracks().get(track)).getEvents())
			if (e instanceof PianoNote)
				list.add(e.getTick() + ":" + ((PianoNote) e).data1);
		return list;
	}

	private static int offTick(int track, int pitch) {
		for (MidiEvent e : ((Track) PlayMidi.midiFile.getTracks().get(track)).getEvents())
			if (e instanceof EightStepSettings && ((EightStepSettings) e).data1 == pitch)
				return e.getTick();
		return -1;
	}

	private static Note sign(int program) {
		for (Object o : PlayMidi.events)
			if (((Note) o).program == program)
				return (Note) o;
		return null;
	}

	private static int noteIndexAt(int tick) {
		for (int i = 0; i < PlayMidi.noteList.size(); i++)
			if (((PianoNote) PlayMidi.noteList.get(i)).columnX == tick)
				return i;
		return -1;
	}

	// 480 ticks a quarter, 1440 a measure
	private static void assertScore() {
		assertEquals(Arrays.asList("0:72", "480:65", "480:69", "960:74", "1920:70", "2400:72",
				"2880:77", "3360:76", "3840:74", "4320:79", "4800:81", "5280:77"), notes(1));
		assertEquals(Arrays.asList("0:48", "1440:50", "2880:52", "4320:53"), notes(2));
		// the tie makes one D5 of a half note (sounding 90%, less a tenth of the last quarter)
		assertEquals(1872, offTick(1, 74));
		assertEquals(-1, KeySignatureEvent.parseStatus(0).getKey());
		for (MidiEvent e : ((Track) PlayMidi.midiFile.getTracks().get(0)).getEvents())
			if (e instanceof TimeSignatureEvent)
				assertEquals(3, ((TimeSignatureEvent) e).upperBeats());
		// The repeat plays twice: the backward repeat closing the first ending jumps once (until
		// used) back to the start; the first ending's sign lets the first pass through and jumps
		// over the ending to the second one on the next.
		Note back = sign(2);
		assertEquals(4320, back.channel);
		assertEquals(0, back.bank);
		assertFalse(back.solo);
		Note first = sign(1);
		assertEquals(2880, first.channel);
		assertEquals(noteIndexAt(4320), first.bank);
		assertEquals(-2, first.passCount);
		assertEquals(2, PlayMidi.events.size());
	}

	@Test
	public void xmlOpensIntoTracksWithTheRepeat() throws Exception {
		PlayMidi play = open(write("duo.xml", score("score-partwise")).getAbsolutePath());
		assertTrue(PlayMidi.hasChanged);
		assertFalse(play.isFinishing());
		assertScore();
		assertTrue(new File(play.getFilesDir(), "midiplay.mid").length() > 0);
	}

	@Test
	public void mxlOpensTheSame() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "duo.mxl");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
			zip.write("<container><rootfiles><rootfile full-path='duo.xml'/></rootfiles></container>".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("duo.xml"));
			zip.write(score("score-partwise").getBytes("UTF-8"));
		}
		open(file.getAbsolutePath());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MxlExtracted/duo.xml").exists());
		assertScore();
	}

	private static void pickMenuItem(PlayMidi play, int item) {
		play.findViewById(R.id.toolbutton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Integer> velocities(int track) {
		List<Integer> list = new ArrayList<Integer>();
		for (MidiEvent e : ((Track) PlayMidi.midiFile.getTracks().get(track)).getEvents())
			if (e instanceof PianoNote)
				list.add(((PianoNote) e).data2);
		return list;
	}

	@Test
	public void repeatControlSkipsAnUncheckedRepeat() throws Exception {
		PlayMidi play = open(write("duo.xml", score("score-partwise")).getAbsolutePath());
		pickMenuItem(play, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		CheckBox repeat = (CheckBox) dialog.findViewById(100);
		assertTrue(repeat.isChecked());
		repeat.performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sign(2).highlight);
		assertTrue(sign(2).solo);
	}

	@Test
	public void dynamicsOptionChangesVelocities() throws Exception {
		PlayMidi play = open(write("duo.xml", score("score-partwise")).getAbsolutePath());
		// p is 55% of full velocity; the cello has no dynamic and keeps the default
		assertEquals(Integer.valueOf(69), velocities(1).get(0));
		pickMenuItem(play, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editP)).setText("30");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.nCopies(12, 38), velocities(1));
		assertEquals(Collections.nCopies(4, 100), velocities(2));
	}

	// The repeat switched off is saved on leaving; MspMain's "configured" opens the file by its
	// "xml" prefixed name and restores it, "original" opens it plain and does not.
	@Test
	public void configuredOpenRestoresTheFileSettings() throws Exception {
		File file = write("duo.xml", score("score-partwise"));
		PlayMidi play = open(file.getAbsolutePath());
		pickMenuItem(play, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(100)).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		play.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(play.getFileStreamPath("xmlduo").exists());
		close();

		String path = file.getAbsolutePath();
		open("xml" + path.substring(0, path.length() - 4));
		assertTrue(sign(2).highlight);
		close();
		open(file.getAbsolutePath());
		assertFalse(sign(2).highlight);
	}

	// Live mode (a soundfont on storage, the option on): play sends each part's mixer settings to
	// the BASS stream and the cursor follows the notes.
	@Test
	@Config(shadows = Host.ScreenSurface.class)
	public void livePlayFollowsTheNotes() throws Exception {
		Host.soundFont("Sinfon36Plus.sf2");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("enable_soundfont", true).commit();
		PlayMidi play = open(write("duo.xml", score("score-partwise")).getAbsolutePath());
		assertTrue(PlayMidi.applyOnClose);
		Host.showSurfaces(play.getWindow().getDecorView());
		play.findViewById(R.id.playbutton).performClick();
		for (int i = 0; i < 16 && play.scoreView.playbackThread.index < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(40);
		}
		assertTrue(play.scoreView.playbackThread.index >= 2);
	}

	// Taps Play and lets the clock run until the playback thread ends, for at most ms: the index of
	// each note played, in turn (each note the thread drew its cursor at).
	private static List<Integer> play(PlayMidi play, long ms) throws InterruptedException {
		Host.showSurfaces(play.getWindow().getDecorView());
		Host.ScreenSurface.cursorNotes.clear();
		assertTrue(play.findViewById(R.id.playbutton).isEnabled());
		play.findViewById(R.id.playbutton).performClick();
		// the thread is started by a posted task
		for (long t = 0; t < ms && (play.scoreView.playbackThread == null || play.scoreView.playbackThread.isAlive()); t += 250) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(40);
		}
		PlaybackThread thread = play.scoreView.playbackThread;
		List<Integer> played = new ArrayList<Integer>();
		for (PianoNote note : new ArrayList<PianoNote>(Host.ScreenSurface.cursorNotes))
			if (played.isEmpty() || played.get(played.size() - 1) != thread.events.indexOf(note))
				played.add(thread.events.indexOf(note));
		return played;
	}

	// The first piece after the app starts, with no division left from an earlier one, plays: its
	// tempo is taken with its own division. MidiFile's lastDivision is a static that outlives a
	// test in this JVM, so it is set back here to its initial 0.
	@Test
	@Config(shadows = Host.ScreenSurface.class)
	public void firstPieceAfterTheStartPlays() throws Exception {
		ReflectionHelpers.setStaticField(MidiFile.class, "lastDivision", 0);
		PlayMidi play = open(write("repeat.xml", REPEAT).getAbsolutePath());
		play(play, 1500);
		assertTrue(play.scoreView.playbackThread.isAlive());
		assertEquals("=240", ((TextView) play.findViewById(R.id.bpmview)).getText().toString());
	}

	// The repeat goes back to its own start and the second pass skips the first ending: C D E F E G,
	// where the trial stops a piece from storage, having played as many notes as the piece holds.
	@Test
	@Config(shadows = Host.ScreenSurface.class)
	public void repeatWithEndingsPlaysInOrder() throws Exception {
		PlayMidi play = open(write("repeat.xml", REPEAT).getAbsolutePath());
		assertEquals(Arrays.asList(0, 1, 2, 3, 2, 4), play(play, 8000));
		assertFalse(play.scoreView.playbackThread.isAlive());
	}

	// 3/4 at 240 bpm: C |: D | E :| F. The backward repeat goes back to the forward repeat of bar 2,
	// not to bar 1: C D E D, where the trial stops it (issue 29).
	@Test
	@Config(shadows = Host.ScreenSurface.class)
	public void repeatFromBarTwoPlaysFromBarTwo() throws Exception {
		PlayMidi play = open(write("bar2.xml", "<?xml version='1.0' encoding='UTF-8'?><score-partwise version='3.1'><part-list>"
				+ "<score-part id='P1'><part-name>Cello</part-name></score-part></part-list><part id='P1'>"
				+ "<measure number='1'>" + ATTRIBUTES + "<sound tempo='240'/>" + whole("C", 3) + "</measure>"
				+ "<measure number='2'>" + FORWARD + whole("D", 3) + "</measure>"
				+ "<measure number='3'>" + whole("E", 3) + "<barline location='right'><repeat direction='backward'/></barline></measure>"
				+ "<measure number='4'>" + whole("F", 3) + "</measure></part></score-partwise>").getAbsolutePath());
		assertEquals(Arrays.asList(0, 1, 2, 1), play(play, 8000));
	}

	// 4/4 at 240 bpm in whole notes, the last under a fermata, stopped in bar 2 or 3: the running tempo
	// reads the piece's 240, and each entry of the tempo map (the fermata's at 120 included) has
	// the ms per tick of its tempo, which the label is worked out from (issue 29).
	@Test
	@Config(shadows = Host.ScreenSurface.class)
	public void runningTempoAfterAStopIsThePiecesTempo() throws Exception {
		String bar = "<note><pitch><step>C</step><octave>4</octave></pitch><duration>4</duration></note>";
		PlayMidi play = open(write("fermata.xml", "<?xml version='1.0' encoding='UTF-8'?><score-partwise version='3.1'><part-list>"
				+ "<score-part id='P1'><part-name>Cello</part-name></score-part></part-list><part id='P1'>"
				+ "<measure number='1'><attributes><divisions>1</divisions><time><beats>4</beats><beat-type>4</beat-type></time></attributes>"
				+ "<sound tempo='240'/>" + bar + "</measure><measure number='2'>" + bar + "</measure><measure number='3'>" + bar
				+ "</measure><measure number='4'>" + bar.replace("</duration>", "</duration><notations><fermata/></notations>")
				+ "</measure></part></score-partwise>").getAbsolutePath());
		Host.showSurfaces(play.getWindow().getDecorView());
		play.findViewById(R.id.playbutton).performClick();
		// stopped with Play (enabled once the count-in is over) when the cursor is in bar 2
		for (int i = 0; i < 40 && !(play.findViewById(R.id.playbutton).isEnabled() && play.scoreView.playbackThread.index >= 1); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(40);
		}
		assertTrue(play.findViewById(R.id.playbutton).isEnabled());
		play.findViewById(R.id.playbutton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(play.scoreView.playbackThread.isAlive());
		assertEquals("240", ((TextView) play.findViewById(R.id.running_bpmview)).getText().toString());
		for (TempoEvent tempo : TempoEvent.tempoEvents)
			assertEquals(tempo.getBpm(), 6E07 / (MidiFile.getLastDivision() * tempo.tickDuration * 1000.0), 0.01);
	}

	@Test
	public void otherRootOpensNothing() throws Exception {
		PlayMidi play = open(write("timewise.xml", score("score-timewise")).getAbsolutePath());
		assertNull(PlayMidi.midiFile);
		assertEquals(0, PlayMidi.noteList.size());
		assertTrue(play.isFinishing());
		assertEquals("Failed to open file.", ShadowToast.getTextOfLatestToast());
	}
}
