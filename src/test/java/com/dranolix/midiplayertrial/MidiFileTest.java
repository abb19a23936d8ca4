package com.dranolix.midiplayertrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Reading a MIDI file into tracks through MidiFile, writing it back with the file's own writer,
 * and the reading rules: running status, note-on with velocity 0, long meta events.
 */
public class MidiFileTest {

	private static final int[] TEMPO_TRACK = {
			0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20,			// tempo 500000 (120 bpm)
			0x00, 0xFF, 0x58, 0x04, 0x03, 0x02, 0x18, 0x08,		// 3/4
			0x00, 0xFF, 0x59, 0x02, 0x02, 0x00,					// D major
			0x00, 0xFF, 0x01, 0x05, 'h', 'e', 'l', 'l', 'o',	// text
			0x00, 0xFF, 0x54, 0x05, 0x61, 0x00, 0x00, 0x00, 0x00,	// SMPTE offset: 30 fps, hour 1
			0x00, 0xFF, 0x2F, 0x00 };

	// channel 0: program 5, C4 at 0 and E4 at 480, each a quarter long; the second pair uses
	// running status
	private static final int[] NOTE_TRACK_1 = {
			0x00, 0xC0, 0x05,
			0x00, 0x90, 0x3C, 0x64,
			0x83, 0x60, 0x80, 0x3C, 0x40,
			0x00, 0x90, 0x40, 0x50,
			0x83, 0x60, 0x40, 0x00,			// running status, velocity 0: a note-off
			0x00, 0xFF, 0x2F, 0x00 };

	// channel 1: G2 at 960 for a half note
	private static final int[] NOTE_TRACK_2 = {
			0x87, 0x40, 0x91, 0x2B, 0x46,
			0x87, 0x40, 0x81, 0x2B, 0x00,
			0x00, 0xFF, 0x2F, 0x00 };

	@Before
	public void clearMaps() {
		KeySignatureEvent.clearAll();
		TempoEvent.clearAll();
		TimeSignatureEvent.clearAll();
		PianoNote.resetAll();
	}

	private static byte[] midiFile(int[]... tracks) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, (byte) tracks.length, 0x01, (byte) 0xE0 });
		for (int[] track : tracks) {
			out.write(new byte[] { 'M', 'T', 'r', 'k' });
			out.write(ByteUtils.intToBytes(track.length, 4));
			for (int b : track)
				out.write(b);
		}
		return out.toByteArray();
	}

	private static MidiFile read(byte[] bytes) throws Exception {
		return new MidiFile(new ByteArrayInputStream(bytes));
	}

	private static Track track(MidiFile midi, int i) {
		return (Track) midi.getTracks().get(i);
	}

	// class, tick, channel and data of every event of the file, in order
	private static List<String> describe(MidiFile midi) {
		List<String> all = new ArrayList<String>();
		for (Object t : midi.getTracks())
			for (MidiEvent e : ((Track) t).getEvents()) {
				String s = e.getClass().getSimpleName() + "@" + e.getTick();
				if (e instanceof MidiEvent2)
					s += " ch" + ((MidiEvent2) e).getChannel() + " " + ((MidiEvent2) e).data1 + "/" + ((MidiEvent2) e).data2;
				if (e instanceof DataEvent)
					s += " " + ((DataEvent) e).getText();
				all.add(s);
			}
		return all;
	}

	@Test
	public void readsTracksNotesTempoAndSignatures_andWritesThemBack() throws Exception {
		MidiFile midi = read(midiFile(TEMPO_TRACK, NOTE_TRACK_1, NOTE_TRACK_2));

		assertEquals(3, midi.getTracks().size());
		assertEquals(480, midi.getDivision());
		assertEquals(null, track(midi, 0).notes);
		assertEquals("hello", ((TextEvent) track(midi, 0).metaEvents.get(0)).getText());
		assertEquals(500000, TempoEvent.tempoOf(0));
		assertEquals(120.0f, TempoEvent.beatsAt(960), 0.001f);
		assertEquals(3, TimeSignatureEvent.getBeats(0));
		assertEquals(4, TimeSignatureEvent.getBeatType(0));
		assertEquals(2, KeySignatureEvent.parseStatus(0).getKey());

		List notes1 = track(midi, 1).notes;
		assertEquals(2, notes1.size());
		PianoNote c4 = (PianoNote) notes1.get(0), e4 = (PianoNote) notes1.get(1);
		assertArrayEquals(new int[] { 0, 0, 60, 100, 480, 0, 64, 80 },
				new int[] { c4.getTick(), c4.getChannel(), c4.data1, c4.data2, e4.getTick(), e4.getChannel(), e4.data1, e4.data2 });
		assertEquals(5, ((NoteEvent) track(midi, 1).programs.get(0)).data1);
		PianoNote g2 = (PianoNote) track(midi, 2).notes.get(0);
		assertArrayEquals(new int[] { 960, 1, 43, 70 }, new int[] { g2.getTick(), g2.getChannel(), g2.data1, g2.data2 });
		assertEquals(1920, midi.getMaxLength());

		File file = File.createTempFile("midifiletest", ".mid");
		file.deleteOnExit();
		midi.writeTo(new FileOutputStream(file));
		List<String> before = describe(midi);
		clearMaps();
		MidiFile again = new MidiFile(new FileInputStream(file));

		assertEquals(before, describe(again));
		// the SMPTE offset keeps its frame rate beside the hour
		assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("\u00FF\u0054\u0005\u0061"));
		assertEquals(500000, TempoEvent.tempoOf(0));
		assertEquals(3, TimeSignatureEvent.getBeats(0));
		assertEquals(2, KeySignatureEvent.parseStatus(0).getKey());
	}

	@Test
	public void runningStatusAndVelocityZeroNoteOn() throws Exception {
		Track t = track(read(midiFile(NOTE_TRACK_1)), 0);

		// C4 on, C4 off, E4 on (new status), E4 on with velocity 0 under running status; the track's
		// default volume and pan come as events
		List<String> kinds = new ArrayList<String>();
		for (MidiEvent e : t.getEvents())
			kinds.add(e.getClass().getSimpleName() + "@" + e.getTick());
		assertEquals("[NoteEvent@0, Controller@0, Controller@0, PianoNote@0, EightStepSettings@480, PianoNote@480, EightStepSettings@960]",
				kinds.toString());
		EightStepSettings off = (EightStepSettings) t.getEvents().last();
		assertEquals(64, off.data1);
		assertEquals(0, off.getChannel());
	}

	@Test
	public void metaEventOf128BytesOrMoreIsReadAndWrittenWhole() throws Exception {
		int[] longText = new int[200 + 7];
		longText[0] = 0x00; longText[1] = 0xFF; longText[2] = 0x06; longText[3] = 0x81; longText[4] = 0x48; // length 200
		for (int i = 0; i < 200; i++)
			longText[5 + i] = 'a' + i % 26;
		int[] track = new int[longText.length - 2 + 4 + 4];
		System.arraycopy(longText, 0, track, 0, 205);
		int[] rest = { 0x00, 0xC0, 0x07, 0x00, 0xFF, 0x2F, 0x00 };
		System.arraycopy(rest, 0, track, 205, rest.length);
		track = java.util.Arrays.copyOf(track, 205 + rest.length);

		MidiFile midi = read(midiFile(track));
		String text = ((EventType6) track(midi, 0).metaEvents.get(0)).getText();
		assertEquals(200, text.length());
		assertTrue(text.startsWith("abc") && text.endsWith("qr"));
		assertEquals(7, ((NoteEvent) track(midi, 0).programs.get(0)).data1);

		File file = File.createTempFile("midifiletest", ".mid");
		file.deleteOnExit();
		midi.writeTo(new FileOutputStream(file));
		MidiFile again = new MidiFile(new FileInputStream(file));
		assertEquals(text, ((EventType6) track(again, 0).metaEvents.get(0)).getText());
		assertEquals(7, ((NoteEvent) track(again, 0).programs.get(0)).data1);
	}
}
