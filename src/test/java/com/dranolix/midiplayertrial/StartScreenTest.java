/*
 * Drives the start screen and the entry activities through their own UI under Robolectric and
 * checks what they store, show and start. Each test builds MspMain through launch, finds list rows
 * by their text, presses dialog buttons and reads the next started intent from the shadow
 * application's queue to see which screen or page would open. Static flags on MspMain and PlayMidi
 * outlive an activity, so setUp resets some of them and tests read them directly; default
 * preferences also carry over between launches within a test. Downloads run against a local
 * HttpServer set up by serve and stopped in tearDown, and awaitDownload polls the looper until
 * DownloadFile finishes.
 */
package com.dranolix.midiplayertrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start screen (MspMain as the launcher starts it) and the other entry activities
 * (LaunchedFromFile, DownloadFile) with the intents the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceToast.class)
public class StartScreenTest {

	/**
	 * The string extra that carries a piece's asset name, files-dir name or storage path to
	 * PlayMidi.
	 */
	private static final String EXTRA = "com.dranolix.midipracticeplayer.midifile";
	/**
	 * Written wherever a test only needs a file with a MIDI name to exist; the download test
	 * copies it to the start of a larger body whose saved size is checked.
	 */
	private static final byte[] MIDI = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60,
			'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0 };

	/**
	 * Storage root as the host reports it; expected paths are built as sd + "/..." strings.
	 */
	private File sd;
	private HttpServer server;

	@Before
	public void setUp() {
		// The mode flags are static in MspMain and outlive an activity, as in one process.
		MspMain.xmlMode = false;
		// Reset because LaunchedFromFile sets it to true, as the last test checks.
		MspMain.listExternal = false;
		sd = Environment.getExternalStorageDirectory();
		// Mounted before any launch so the storage listing and the downloads can use it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// The server exists only when a test called serve; stop(0) closes it without waiting.
		if (server != null) server.stop(0);
	}

	/**
	 * Runs the tasks already due on the main looper without moving its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call builds a new MspMain, and earlier ones are left alive; idling after setup lets
	 * dialogs posted during start-up be shown before the test looks for them.
	 */
	private MspMain launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MspMain main = Robolectric.buildActivity(MspMain.class, intent).setup().get();
		idle();
		return main;
	}

	/**
	 * Asks the adapter for each row's view with no view to reuse and reads its R.id.rowtext, so
	 * the text matches what the list would display.
	 */
	private static List<String> rows(MspMain main) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = main.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(rowText(main, i).getText().toString());
		return rows;
	}

	private static TextView rowText(MspMain main, int position) {
		return (TextView) main.getListAdapter().getView(position, null, main.getListView()).findViewById(R.id.rowtext);
	}

	/**
	 * indexOf takes the first row with that text, so a repeated label would always tap the earlier
	 * row; a missing row fails with the current rows in the message.
	 */
	private static void tap(MspMain main, String row) {
		int position = rows(main).indexOf(row);
		assertTrue(row + " in " + rows(main), position >= 0);
		main.getListView().performItemClick(null, position, position);
		idle();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/**
	 * Looks through every dialog shown since the last ShadowDialog.reset for an AlertDialog with
	 * exactly this title; returns null when none matches, which tests use to prove a notice stayed
	 * away.
	 */
	private static AlertDialog dialogTitled(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && title.equals(shadowOf((AlertDialog) d).getTitle().toString()))
				return (AlertDialog) d;
		return null;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * Each call consumes one queued intent, so several starts must be read in the order they
	 * happened; null when nothing was started.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Creates the missing parent folders and replaces any existing file.
	 */
	private static File write(File file, byte[] bytes) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	// A1, A13, A14: the sample list, the start-up notices and the up-sell
	@Test
	public void launcherShowsTitledSamplesAndTheStartNotices() throws Exception {
		// A file in the app's files dir named like the sample without its extension marks a saved
		// modified copy, which the list shows in the second row's color.
		write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ms-013 Jingle Bells"), MIDI);
		MspMain main = launch();
		List<String> rows = rows(main);
		assertEquals("ms-009 Reunion-example - musescore.org - FULL Trial", rows.get(0));
		assertTrue(rows.contains("mz-001 Le Cygne (Swan) by Saint-saens - Unpurchased"));
		assertEquals(Color.BLACK, rowText(main, 0).getCurrentTextColor());
		assertEquals(0xFFFF00FF, rowText(main, 1).getCurrentTextColor()); // a saved modified copy
		// Launching without touching the storage button leaves list_ext stored as false.
		assertFalse(prefs().getBoolean("list_ext", true));

		// the 2.1.3 notice and the full-trial notice, each with "don't show again"
		AlertDialog notice = dialogTitled("ver. 2.1.3 Updated");
		((CheckBox) notice.findViewById(R.id.new144Stop)).setChecked(true);
		// Each press idles, so the next notice, shown once the first is dismissed, can be found.
		press(notice, AlertDialog.BUTTON_POSITIVE);
		AlertDialog trial = dialogTitled("Full Trial for All Samples");
		((CheckBox) trial.findViewById(R.id.fullTrialStop)).setChecked(true);
		press(trial, AlertDialog.BUTTON_POSITIVE);
		// The two ticked boxes are stored under these keys, which the second launch below reads.
		assertTrue(prefs().getBoolean("new210_stop", false));
		assertTrue(prefs().getBoolean("full_trial1", false));

		// the move-to-new-demo prompt comes on every resume; Go opens the store
		AlertDialog move = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Move to new Demo App", shadowOf(move).getTitle().toString());
		press(move, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.dranolix.practiceplayerdemo25", nextStarted().getDataString());

		// Clears the shown dialogs while the preferences stay, so the second launch's checks see
		// only its own dialogs and the stored "don't show again" choices.
		ShadowDialog.reset();
		launch();
		assertNull(dialogTitled("ver. 2.1.3 Updated"));
		assertNull(dialogTitled("Full Trial for All Samples"));
		assertNotNull(dialogTitled("Move to new Demo App"));
	}

	// A2: folders holding matching files, ".." up, last path and list kept
	@Test
	public void browsesExternalStorageAndKeepsThePlace() throws Exception {
		write(new File(sd, "Music/Bach/fugue.mid"), MIDI);
		write(new File(sd, "Music/tune.MID"), MIDI);
		write(new File(sd, "Docs/notes.txt"), new byte[1]);
		MspMain main = launch();
		// Only Music/ is listed: Docs holds only a .txt, so a folder with no matching file is left
		// out.
		click(main.getWindow().getDecorView(), R.id.list_ext);
		assertEquals(List.of("Music/"), rows(main));
		tap(main, "Music/");
		// Bach/ is listed as a folder and tune.MID as a file, so the extension matches in any
		// case.
		assertEquals(List.of("Bach/", "tune.MID"), rows(main));
		// The folder is stored as an absolute path, which the next launch restores along with the
		// storage listing.
		assertEquals(sd + "/Music", prefs().getString("lastPath", ""));
		assertTrue(prefs().getBoolean("list_ext", false));

		MspMain again = launch();
		assertEquals(List.of("Bach/", "tune.MID"), rows(again));
		TextView up = (TextView) again.findViewById(R.id.parentPath);
		assertEquals("..", up.getText().toString());
		up.performClick();
		assertEquals(List.of("Music/"), rows(again));
	}

	// A2, A4: each listed name opens its own path, also where names and paths sort apart
	@Test
	public void tappedFileBesideSameNamedFolderOpensThatFile() throws Exception {
		write(new File(sd, "Live/song.mid"), MIDI);
		// "Live.mid" and the folder "Live/" sort differently as names and as paths, which is what
		// the tap below exercises.
		write(new File(sd, "Live.mid"), MIDI);
		MspMain main = launch();
		click(main.getWindow().getDecorView(), R.id.list_ext);
		tap(main, "Live.mid");
		// The open-options dialog comes first; its OK button starts the player with the tapped
		// file's own path.
		click(main.currentDialog.findViewById(R.id.openOptions), R.id.openOptionOK);
		assertEquals(sd + "/Live.mid", nextStarted().getStringExtra(EXTRA));
	}

	// A3 and its rule: the filter keeps only the matching extensions
	@Test
	public void filterKeepsOnlyTheMatchingExtensions() throws Exception {
		// "pyramid" and "notes_xml" end in the letters of an extension without a dot, and "e.midi"
		// has a longer extension.
		for (String name : new String[] { "a.mid", "b.xml", "c.MXL", "d.txt", "e.midi", "pyramid", "notes_xml" })
			write(new File(sd, name), MIDI);
		MspMain main = launch();
		click(main.getWindow().getDecorView(), R.id.filter_xml);
		// Before the storage listing is on, the XML filter lists the bundled XML samples.
		assertEquals(List.of("Sample Canon.mxl", "Sample Duet.xml"), rows(main));
		assertTrue(prefs().getBoolean("filter_xml", false));
		click(main.getWindow().getDecorView(), R.id.list_ext);
		// Only b.xml and c.MXL remain: upper-case extensions match, and names without the dot do
		// not.
		assertEquals(List.of("b.xml", "c.MXL"), rows(main));
		click(main.getWindow().getDecorView(), R.id.filter_midi);
		// Only a.mid is kept; e.midi and pyramid are left out.
		assertEquals(List.of("a.mid"), rows(main));
		assertFalse(prefs().getBoolean("filter_xml", true));
	}

	// A4: first open of a MIDI: split treble/bass and default accidentals, then the player
	@Test
	public void firstOpenOfMidiAsksOptionsAndStartsThePlayer() {
		MspMain main = launch();
		tap(main, "ms-009 Reunion-example - musescore.org - FULL Trial");
		View options = main.currentDialog.findViewById(R.id.openOptions);
		((CheckBox) options.findViewById(R.id.splitTrebleBass)).setChecked(true);
		((Spinner) options.findViewById(R.id.spinnerAccidDefault)).setSelection(2);
		click(options, R.id.openOptionOK);
		// Each choice is stored twice: under a key made from the piece's file name and the option,
		// and as the default for later pieces.
		assertTrue(prefs().getBoolean("ms_009_Reunion_Example.midsplitOption", false));
		assertEquals("2", prefs().getString("ms_009_Reunion_Example.midaccidOption", ""));
		assertTrue(prefs().getBoolean("expand_treble_bass", false));
		assertEquals("2", prefs().getString("accid_default", ""));
		// A progress dialog is shown while the player starts.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Intent player = nextStarted();
		assertEquals(PlayMidi.class.getName(), player.getComponent().getClassName());
		// A sample reaches the player as its asset name, not as a path.
		assertEquals("ms-009 Reunion Example.mid", player.getStringExtra(EXTRA));
	}

	// A5: a MIDI with a saved modified copy opens as the original or as the modified copy
	@Test
	public void midiWithModifiedCopyOpensOriginalOrModified() throws Exception {
		write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ms-013 Jingle Bells"), MIDI);
		MspMain main = launch();
		tap(main, "ms-013 Jingle Bell (Lyric) - sampleplayer.example - FULL Trial");
		// The dialog title is the saved copy's name, not the row's label.
		assertEquals("ms-013 Jingle Bells", shadowOf((AlertDialog) main.currentDialog).getTitle().toString());
		click(main.currentDialog.findViewById(R.id.ask_open), R.id.open_original);
		assertEquals("ms-013 Jingle Bells.mid", nextStarted().getStringExtra(EXTRA));
		tap(main, "ms-013 Jingle Bell (Lyric) - sampleplayer.example - FULL Trial");
		click(main.currentDialog.findViewById(R.id.ask_open), R.id.open_modified);
		// The modified copy is passed by its files-dir name, which has no extension.
		assertEquals("ms-013 Jingle Bells", nextStarted().getStringExtra(EXTRA));
	}

	// A6: a MusicXML file opens at once the first time, later as the original or as configured
	@Test
	public void musicXmlOpensFirstTimeOrOriginalOrConfigured() throws Exception {
		MspMain main = launch();
		click(main.getWindow().getDecorView(), R.id.filter_xml);
		tap(main, "Sample Duet.xml");
		// With no configured copy saved, a plain Open dialog appears and its positive button opens
		// the XML directly.
		AlertDialog open = (AlertDialog) main.currentDialog;
		assertEquals("Open", shadowOf(open).getTitle().toString());
		press(open, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sample Duet.xml", nextStarted().getStringExtra(EXTRA));

		// A files-dir file named "xml" plus the base name marks a configured copy, so later taps
		// ask which version to open.
		write(new File(main.getFilesDir(), "xmlSample Duet"), new byte[1]);
		tap(main, "Sample Duet.xml");
		click(main.currentDialog.findViewById(R.id.ask_xml_open), R.id.open_xml_original);
		assertEquals("Sample Duet.xml", nextStarted().getStringExtra(EXTRA));
		tap(main, "Sample Duet.xml");
		click(main.currentDialog.findViewById(R.id.ask_xml_open), R.id.open_xml_configured);
		assertEquals("xmlSample Duet", nextStarted().getStringExtra(EXTRA));
	}

	// A7: the link-only samples open their web page, not the player
	@Test
	public void linkOnlySamplesOpenTheirPage() {
		MspMain main = launch();
		tap(main, "ms-015 Bach Goldberg Variations - mutopiaproject.com");
		Intent page = nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// Only the prefix is checked for the first link; the second link is compared whole.
		assertTrue(page.getDataString().startsWith("http://www.mutopiaproject.org/"));
		tap(main, "ms-016 Meditation - theviolinsite.com");
		assertEquals("http://www.theviolinsite.com/midi_files/", nextStarted().getDataString());
	}

	// A9: Live mode goes off at once and on through its dialog (with the installer link)
	@Test
	public void liveModeTurnsOffAtOnceAndOnThroughItsDialog() {
		MspMain main = launch();
		View live = main.findViewById(R.id.liveOnOff);
		// The static flag starts out true; the first click turns it off and stores
		// enable_soundfont as false with no dialog.
		assertTrue(PlayMidi.applyOnClose);
		live.performClick();
		assertFalse(PlayMidi.applyOnClose);
		assertFalse(prefs().getBoolean("enable_soundfont", true));

		// Turning it back on goes through a dialog: its installer button starts a view intent, and
		// only its positive button sets the flag and preference again.
		live.performClick();
		AlertDialog ask = (AlertDialog) main.currentDialog;
		assertEquals("Turn On Live Mode", shadowOf(ask).getTitle().toString());
		click(ask.findViewById(R.id.prepareLive), R.id.liveInstallerButton);
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertTrue(PlayMidi.applyOnClose);
		assertTrue(prefs().getBoolean("enable_soundfont", false));
	}

	// A10-A12: the options menu
	@Test
	public void optionsMenuOpensSiteHelpAndAbout() {
		MspMain main = launch();
		// clickMenuItem returns whether the activity handled the item.
		assertTrue(shadowOf(main).clickMenuItem(R.id.midisite));
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		shadowOf(main).clickMenuItem(R.id.help);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.help_text));
		shadowOf(main).clickMenuItem(R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Practice Player Live Trial v.2.1.3", shadowOf(about).getTitle().toString());
		click(about.findViewById(R.id.about_dialog), R.id.go_update);
		assertEquals("market://details?id=com.dranolix.midiplayertrial", nextStarted().getDataString());
	}

	// A8 and its rule: a Dropbox link goes to DownloadFile; any other file type only gets a message
	@Test
	public void dropboxLinkGoesToDownloadUnlessNotMidiOrXml() {
		MspMain main = launch();
		main.findViewById(R.id.dropboxbutton).performClick();
		assertNull(nextStarted()); // the chooser needs the Dropbox app: nothing starts here
		String link = "https://dl.dropboxusercontent.com/1/view/abc/Song.mxl";
		// The link is handed straight to onActivityResult with request code 129; an .mxl name
		// leads to DownloadFile with the link in its own extra.
		main.onActivityResult(129, Activity.RESULT_OK, new Intent().setData(Uri.parse(link)));
		Intent download = nextStarted();
		assertEquals(DownloadFile.class.getName(), download.getComponent().getClassName());
		assertEquals(link, download.getStringExtra("com.dranolix.midipracticeplayer.dropbox"));
		DownloadFile screen = Robolectric.buildActivity(DownloadFile.class, download).setup().get();
		assertEquals("Song.mxl", ((EditText) screen.findViewById(R.id.download_filename_edit)).getText().toString());
		// The file name comes from the link's last segment, and an XML name is saved under
		// XmlDownload/.
		assertEquals(sd + "/XmlDownload", ((TextView) screen.findViewById(R.id.download_path)).getText().toString());

		// A .pdf link starts nothing and only shows the File Type alert.
		main.onActivityResult(129, Activity.RESULT_OK, new Intent().setData(Uri.parse("https://x/y/score.pdf")));
		assertNull(nextStarted());
		assertEquals("File Type", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/**
	 * Port 0 takes a free port; the handler answers 200 only for the exact raw path, still encoded
	 * such as %20, and 404 for anything else, sending the body in both cases.
	 */
	private String serve(String path, byte[] body) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(path.equals(exchange.getRequestURI().getRawPath()) ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The returned link keeps the encoding, so DownloadFile must decode "My%20Tune.mid" to
		// show "My Tune.mid".
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * A plain view intent with the link as its data and no extra, as a browser would send it.
	 */
	private DownloadFile openLink(String link) {
		DownloadFile download = Robolectric.buildActivity(DownloadFile.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		idle();
		return download;
	}

	// the AsyncTask fetches on a background executor and posts its result to the main looper
	private static void awaitDownload(DownloadFile download) throws Exception {
		// Polls up to 1000 times at 10 ms, about ten seconds in all, idling each time so the
		// posted result runs; a timeout returns quietly and leaves the assertions to fail.
		for (int i = 0; i < 1000 && !download.isFinishing(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	// B2: a linked .mid is downloaded into MidiDownload/ under the link's name and opened in the player
	@Test
	public void downloadsLinkedMidiIntoMidiDownloadAndPlaysIt() throws Exception {
		// The first bytes are the MIDI bytes and the rest are zero; the saved size must equal the
		// full 20000.
		byte[] body = new byte[20000];
		System.arraycopy(MIDI, 0, body, 0, MIDI.length);
		DownloadFile download = openLink(serve("/files/My%20Tune.mid", body));
		assertEquals("My Tune.mid", ((EditText) download.findViewById(R.id.download_filename_edit)).getText().toString());
		assertEquals(sd + "/MidiDownload", ((TextView) download.findViewById(R.id.download_path)).getText().toString());
		download.findViewById(R.id.download_start).performClick();
		awaitDownload(download);
		File saved = new File(sd, "MidiDownload/My Tune.mid");
		assertEquals(body.length, Files.readAllBytes(saved.toPath()).length);
		// At the end the progress bar reads 100, and the saved path goes to the player.
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(saved.getPath(), nextStarted().getStringExtra(EXTRA));
		assertTrue(download.isFinishing());
	}

	// B2's rules: an empty name is refused; an existing file is overwritten only when confirmed
	@Test
	public void emptyNameIsRefusedAndExistingFileAsksBeforeOverwrite() throws Exception {
		byte[] body = "<score-partwise/>".getBytes("UTF-8");
		DownloadFile download = openLink(serve("/Duet.xml", body));
		EditText name = (EditText) download.findViewById(R.id.download_filename_edit);
		// A name of only spaces is refused with a toast before any folder is created.
		name.setText("  ");
		download.findViewById(R.id.download_start).performClick();
		assertEquals("Pls. enter filename", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(sd, "XmlDownload").exists());

		File old = write(new File(sd, "XmlDownload/Duet.xml"), new byte[] { 1 });
		// The name has no extension, yet the conflict arises with Duet.xml, so the saved name
		// gains the link's extension.
		name.setText("Duet");
		download.findViewById(R.id.download_start).performClick();
		AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File Conflict", shadowOf(conflict).getTitle().toString());
		// Nothing is written until the overwrite is confirmed.
		assertEquals(1, old.length());
		press(conflict, AlertDialog.BUTTON_POSITIVE);
		awaitDownload(download);
		assertEquals(body.length, old.length());
	}

	// B3: Cancel closes the download screen
	@Test
	public void cancelClosesTheDownloadScreen() throws Exception {
		// Cancel is pressed before any fetch, so the link is never contacted and no folder is
		// made.
		DownloadFile download = openLink("http://127.0.0.1:9/Song.mid");
		download.findViewById(R.id.download_cancel).performClick();
		assertTrue(download.isFinishing());
		assertFalse(new File(sd, "MidiDownload").exists());
	}

	// B1: a file: MIDI opens in the player
	@Test
	public void launchedFromFileOpensTheMidiInThePlayer() throws Exception {
		File file = new File(sd, "Download/ms-009 copy.mid");
		// Copies a bundled asset onto storage so it can be opened by a file URI.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ms-009 Reunion Example.mid")) {
			file.getParentFile().mkdirs();
			Files.copy(in, file.toPath());
		}
		LaunchedFromFile from = Robolectric.buildActivity(LaunchedFromFile.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		// LaunchedFromFile finishes at once, turns on the storage listing and starts the player
		// with the file's path.
		assertTrue(from.isFinishing());
		assertTrue(MspMain.listExternal);
		Intent next = nextStarted();
		assertEquals(file.getPath(), next.getStringExtra(EXTRA));
		// The static piece is cleared so the track check below proves that this player loaded the
		// file.
		PlayMidi.midiFile = null;
		// The shadow media player reports every source as one minute long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Robolectric.buildActivity(PlayMidi.class, next).setup();
		idle();
		assertEquals(file.getPath(), PlayMidi.midiFilePath);
		assertTrue(PlayMidi.midiFile.getTracks().size() > 0);
	}
}
