package com.dranolix.midiplayertrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A loaded piece laid out into pages of staves and drawn on the Score view, and the rules the
 * layout rests on: accidental spelling by key signature and by the accidental option, and the
 * note size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = Host.ScreenSurface.class)
public class ScoreLayoutTest {


	private ActivityController<PlayMidi> player;

	// A piece is opened from the start screen, after Back closed the player before: a player that
	// another test left open is closed here, which empties the player's static lists.
	@Before
	public void closeOpenPlayers() throws Exception {
		Field activities = MidiActivity.class.getDeclaredField("activities");
		activities.setAccessible(true);
		for (Object activity : new ArrayList<>((List<?>) activities.get(null)))
			if (activity instanceof PlayMidi)
				((PlayMidi) activity).onDestroy();
	}

	// Back to the start screen: the player empties its static lists for the next piece.
	@After
	public void close() {
		if (player != null)
			player.pause().stop().destroy();
		player = null;
	}

	// Opens a piece as MspMain does: an asset name from the sample list, or a path on storage.
	private PlayMidi open(String name, boolean external) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MspMain.listExternal = external;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMidi.class)
				.putExtra("com.dranolix.midipracticeplayer.midifile", name);
		player = Robolectric.buildActivity(PlayMidi.class, intent).setup();
		Host.showSurfaces(player.get().getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		return player.get();
	}


	// The pitches each staff of a section holds in the section's first bar, staff by staff.
	private static List<List<Integer>> firstBar(StaffSection section) {
		ScoreRenderer bar = (ScoreRenderer) PlayMidi.channelList.get(section.startBar);
		List<List<Integer>> staves = new ArrayList<>();
		for (Object o : PlayMidi.midiFile.tracks) {
			Track track = (Track) o;
			if (track.chordGroups == null)
				continue;
			List<Integer> pitches = new ArrayList<>();
			for (int g = bar.noteIndexes[staves.size()]; g >= 0 && g < track.chordGroups.size()
					&& ((Note2) track.chordGroups.get(g)).index < bar.endTick; g++)
				for (Object n : ((Note2) track.chordGroups.get(g)).notes)
					pitches.add(((PianoNote) n).data1);
			staves.add(pitches);
		}
		return staves;
	}

	private static int darkPixels(Bitmap bitmap) {
		int dark = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if ((bitmap.getPixel(x, y) & 0xFF) < 128 && (bitmap.getPixel(x, y) >>> 24) > 0)
					dark++;
		return dark;
	}

	private static int barsOnPage(Page page) {
		int bars = 0;
		for (Object o : page.lines)
			bars += ((StaffSection) o).endBar - ((StaffSection) o).startBar + 1;
		return bars;
	}

	@Test
	public void sampleLaysOutIntoPagesOfStavesAndDrawsThePage() {
		PlayMidi midi = open("ms-013 Jingle Bells.mid", false);
		Score score = midi.scoreView;
		// 16 bars of 4/4 at 480 ticks a quarter, on the pages one after another
		assertEquals(16, PlayMidi.channelList.size());
		assertTrue(score.pages.size() > 1);
		Page first = (Page) score.pages.get(0);
		StaffSection section = (StaffSection) first.lines.get(0);
		assertEquals(0, ((ScoreRenderer) PlayMidi.channelList.get(section.startBar)).startTick);
		// a staff for the melody and one for the chords: B4 B4 B4, then G3-B3-D4 twice
		assertEquals(2, section.rows.size());
		assertEquals(Arrays.asList(Arrays.asList(71, 71, 71), Arrays.asList(55, 59, 62, 55, 59, 62)), firstBar(section));
		// the rows fill the view's width, the section is as high as its staves
		assertEquals(Math.round(score.getWidth() * 0.99), ((StaffRow) section.rows.get(0)).width);
		assertTrue(section.sectionHeight >= section.rows.size() * StaffRow.rowHeight);

		// the page was drawn into the view's bitmap when the surface came; drawing again puts it
		// on the surface
		assertTrue(darkPixels(score.pageBitmap) > 2000);
		Bitmap shown = Bitmap.createBitmap(score.getWidth(), score.getHeight(), Bitmap.Config.ARGB_8888);
		score.onDraw(new Canvas(shown));
		assertEquals(darkPixels(score.pageBitmap), darkPixels(shown));
	}

	// A MIDI file of one track: the key signature (sharps > 0, flats < 0) and quarter notes.
	private static String writeMidi(String name, int key, int... pitches) throws Exception {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		track.write(new byte[] { 0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, 0, (byte) 0xFF, 0x58, 4, 4, 2, 24, 8,
				0, (byte) 0xFF, 0x59, 2, (byte) key, 0 });
		for (int pitch : pitches)
			track.write(new byte[] { 0, (byte) 0x90, (byte) pitch, 100, (byte) 0x83, 0x60, (byte) 0x80, (byte) pitch, 0 });
		track.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0x01, (byte) 0xE0, 'M', 'T', 'r', 'k' });
		out.write(ByteUtils.intToBytes(track.size(), 4));
		track.writeTo(out);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream stream = new FileOutputStream(file)) {
			out.writeTo(stream);
		}
		return file.getAbsolutePath();
	}

	// "letter accidental" of each note of the first staff: letter by headOffset (A 1 ... G 7),
	// accidental by keyOffset (1 sharp, -1 flat, -2 natural, 0 none)
	private static List<String> spelling() {
		List<String> spelled = new ArrayList<>();
		for (Object o : PlayMidi.midiFile.tracks)
			if (((Track) o).chordGroups != null) {
				for (Object n : ((Track) o).notes) {
					PianoNote note = (PianoNote) n;
					spelled.add("?ABCDEFG".charAt(note.headOffset) + (note.keyOffset == 1 ? "#" : note.keyOffset == -1 ? "b"
							: note.keyOffset == -2 ? "n" : ""));
				}
				break;
			}
		return spelled;
	}

	@Test
	public void keySignatureDecidesTheAccidentals() throws Exception {
		// D major: C# and F# stand in the key, C and F take a natural, A#/Bb is spelled sharp
		open(writeMidi("d-major.mid", 2, 61, 60, 66, 65, 70), true);
		assertEquals(Arrays.asList("C", "Cn", "F", "Fn", "A#"), spelling());
		close();
		// F major: Bb stands in the key, B takes a natural, C#/Db is spelled flat
		PlayMidi midi = open(writeMidi("f-major.mid", -1, 70, 71, 61), true);
		assertEquals(Arrays.asList("B", "Bn", "Db"), spelling());
		// The natural left of the B's head: its left stroke rises above the head, its right stroke
		// reaches below it (a sharp's two strokes are alike).
		PianoNote b = (PianoNote) ((Track) PlayMidi.midiFile.tracks.get(0)).notes.get(1);
		int head = b.startOffset, middle = head - StaffRow.noteSize / 2, left = head - StaffRow.noteSize;
		int top = ((ScoreRenderer) PlayMidi.channelList.get(0)).originY + (13 - b.upperOffset) * StaffRow.lineSpacing / 2;
		Bitmap page = midi.scoreView.pageBitmap;
		assertTrue(ink(page, left, middle, top - StaffRow.unit, top) > ink(page, middle, head, top - StaffRow.unit, top));
		int bottom = top + StaffRow.unit;
		assertTrue(ink(page, middle, head, bottom, bottom + StaffRow.unit) > ink(page, left, middle, bottom, bottom + StaffRow.unit));
		close();
		// C# major and Cb major: the key signature draws all seven sharps or flats
		for (int key : new int[] { 7, -7 }) {
			midi = open(writeMidi("seven.mid", key, 61), true);
			assertTrue(darkPixels(midi.scoreView.pageBitmap) > 0);
			close();
		}
	}

	// the pixels of the page's box [x0, x1) x [y0, y1) that are not white
	private static int ink(Bitmap page, int x0, int x1, int y0, int y1) {
		int ink = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (page.getPixel(x, y) != 0xFFFFFFFF)
					ink++;
		return ink;
	}

	@Test
	public void aScoreWithNoKeySignatureOrTempoStartsInCAt120() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "plain.mid");
		try (FileOutputStream stream = new FileOutputStream(file)) {
			stream.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0x01, (byte) 0xE0, 'M', 'T', 'r', 'k',
					0, 0, 0, 13, 0, (byte) 0x90, 60, 100, (byte) 0x83, 0x60, (byte) 0x80, 60, 0, 0, (byte) 0xFF, 0x2F, 0 });
		}
		PlayMidi midi = open(file.getAbsolutePath(), true);
		assertEquals(0, KeySignatureEvent.parseStatus(0).getKey());
		assertEquals(500000, TempoEvent.tempoOf(0));
		Bitmap shown = Bitmap.createBitmap(midi.scoreView.getWidth(), midi.scoreView.getHeight(), Bitmap.Config.ARGB_8888);
		midi.scoreView.onDraw(new Canvas(shown));
		assertTrue(darkPixels(shown) > 0);
	}

	@Test
	public void accidentalOptionSpellsTheBlackKeysOfCMajor() throws Exception {
		String path = writeMidi("c-major.mid", 0, 61, 63, 66, 68, 70);
		String[] expected = { "[C#, Eb, F#, G#, Bb]", "[C#, D#, F#, G#, A#]", "[Db, Eb, Gb, Ab, Bb]" };
		for (int option = 0; option < 3; option++) {
			// default, sharps, flats: the option the start screen stores for the player
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("accid_default", Integer.toString(option)).commit();
			open(path, true);
			assertEquals(expected[option], spelling().toString());
			close();
		}
	}

	@Test
	public void landscapeSoloTrackScrollsTheRowsAndATapDoesNotScrollAgain() throws Exception {
		// one track in 3/4: 48 bars of quarter notes
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		track.write(new byte[] { 0, (byte) 0xFF, 0x58, 4, 3, 2, 24, 8 });
		for (int i = 0; i < 144; i++)
			track.write(new byte[] { 0, (byte) 0x90, (byte) (60 + i % 12), 100, (byte) 0x83, 0x60, (byte) 0x80, (byte) (60 + i % 12), 0 });
		track.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
		File file = new File(Environment.getExternalStorageDirectory(), "waltz.mid");
		try (FileOutputStream stream = new FileOutputStream(file)) {
			stream.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0x01, (byte) 0xE0, 'M', 'T', 'r', 'k' });
			stream.write(ByteUtils.intToBytes(track.size(), 4));
			track.writeTo(stream);
		}
		PlayMidi midi = open(file.getAbsolutePath(), true);
		assertTrue(midi.findViewById(R.id.orientation_button).isEnabled());
		midi.findViewById(R.id.orientation_button).performClick();
		// the device turns: the configuration change comes, the surface is made anew at the new size
		RuntimeEnvironment.setQualifiers("+land");
		player.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
		Score score = midi.scoreView;
		((Host.ScreenSurface) Shadow.extract(score)).frame = null;
		Host.showSurfaces(midi.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("* Solo Track Scroll Mode *", midi.statusText.getText().toString());

		// a swipe up moves the rows up by one row on the surface
		Bitmap frame = ((Host.ScreenSurface) Shadow.extract(score)).frame;
		int row = StaffRow.rowHeight + StaffSection.rowHeight, x = score.getWidth() / 2, y = score.getHeight() - 10;
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y - 200 }, { MotionEvent.ACTION_UP, y - 200 } })
			score.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], x, move[1], 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Bitmap.createBitmap(frame, 0, 0, score.getWidth(), score.getHeight() - row)
				.sameAs(Bitmap.createBitmap(score.pageBitmap, 0, row, score.getWidth(), score.getHeight() - row)));

		// a tap then toggles the panel and leaves the rows where they are
		Bitmap scrolled = frame.copy(Bitmap.Config.ARGB_8888, false);
		int panel = midi.slidingPanel.getVisibility();
		Thread.sleep(600);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			score.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scrolled.sameAs(frame));
		assertTrue(panel != midi.slidingPanel.getVisibility());
	}
}
