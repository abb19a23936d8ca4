/*
 * Stand-in for com.un4seen.bass.BASSMIDI, the Java interface of the un4seen BASSMIDI 2.4 add-on
 * (native libbassmidi.so), which no registry serves. A stream made from a MIDI file lasts as long
 * as the file plays (its ticks and tempos, read here from its MThd/MTrk chunks) and keeps the
 * fonts set on it and the events sent to it; it plays through BASS (a device with no sound).
 * A soundfont is an .sf2 file whose name (INFO/INAM) and presets (pdta/phdr) are read from its
 * RIFF chunks. Only the members the app calls are here.
 */
package com.un4seen.bass;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class BASSMIDI {

	public static final int MIDI_EVENT_PROGRAM = 2, MIDI_EVENT_VOLUME = 12, MIDI_EVENT_PAN = 13;

	public static class BASS_MIDI_FONT {
		public int font, preset, bank;
	}

	public static class BASS_MIDI_FONTINFO {
		public String name;
		public int presets;
	}

	static class Font {
		String name;
		final List<String> names = new ArrayList<String>(); // preset names, in file order
		final List<Integer> presets = new ArrayList<Integer>(); // bank << 16 | preset
	}

	static BASS_MIDI_FONT[] defaultFonts = new BASS_MIDI_FONT[0];
	static final HashMap<Integer, Font> fonts = new HashMap<Integer, Font>();
	static int nextFont = 1;

	/** flags and freq are not used; a MIDI file that can't be read or parsed gives 0. */
	public static int BASS_MIDI_StreamCreateFile(String file, long offset, long length, int flags, int freq) {
		long lengthMs;
		try {
			lengthMs = midiLength(file, offset, length);
		} catch (IOException e) {
			BASS.fail(new File(file).canRead() ? BASS.BASS_ERROR_FILEFORM : BASS.BASS_ERROR_FILEOPEN);
			return 0;
		}
		BASS.Stream s = new BASS.Stream(file, lengthMs);
		synchronized (BASS.class) {
			s.fonts = defaultFonts.clone();
			return BASS.addStream(s);
		}
	}

	/** Length in ms of the MIDI file: the last track end, at the tempos the file sets (120 bpm before any). */
	static long midiLength(String file, long offset, long length) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.skip(offset);
			if (in.readInt() != 0x4D546864) // MThd
				throw new IOException("not a MIDI file");
			int headerSize = in.readInt();
			in.readShort(); // format
			int tracks = in.readUnsignedShort();
			short division = in.readShort();
			in.skipBytes(headerSize - 6);
			TreeMap<Long, Integer> tempos = new TreeMap<Long, Integer>(); // tick -> microseconds per quarter
			long endTick = 0;
			for (int t = 0; t < tracks; t++) {
				int id = in.readInt();
				int size = in.readInt();
				byte[] data = new byte[size];
				in.readFully(data);
				if (id != 0x4D54726B) { // not MTrk: skipped
					t--;
					continue;
				}
				long tick = 0;
				int i = 0, status = 0;
				while (i < size) {
					int delta = 0, b;
					do {
						b = data[i++] & 0xFF;
						delta = (delta << 7) | (b & 0x7F);
					} while ((b & 0x80) != 0);
					tick += delta;
					if ((data[i] & 0x80) != 0)
						status = data[i++] & 0xFF;
					if (status == 0xFF || status == 0xF0 || status == 0xF7) {
						int type = status == 0xFF ? data[i++] & 0xFF : -1;
						int len = 0;
						do {
							b = data[i++] & 0xFF;
							len = (len << 7) | (b & 0x7F);
						} while ((b & 0x80) != 0);
						if (type == 0x51 && len == 3)
							tempos.put(tick, ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF));
						i += len;
						if (type == 0x2F)
							break;
					} else
						i += (status & 0xF0) == 0xC0 || (status & 0xF0) == 0xD0 ? 1 : 2;
				}
				endTick = Math.max(endTick, tick);
			}
			if (division < 0) // SMPTE: frames per second times ticks per frame
				return endTick * 1000 / (-(division >> 8) * (division & 0xFF));
			double ms = 0;
			long tick = 0;
			int tempo = 500000;
			for (java.util.Map.Entry<Long, Integer> e : tempos.entrySet()) {
				if (e.getKey() >= endTick)
					break;
				ms += (e.getKey() - tick) * tempo / 1000.0 / division;
				tick = e.getKey();
				tempo = e.getValue();
			}
			return (long) (ms + (endTick - tick) * tempo / 1000.0 / division);
		} catch (EOFException | ArrayIndexOutOfBoundsException e) {
			throw new IOException("broken MIDI file");
		} finally {
			in.close();
		}
	}

	public static boolean BASS_MIDI_StreamEvent(int handle, int chan, int event, int param) {
		synchronized (BASS.class) {
			BASS.Stream s = BASS.stream(handle);
			if (s == null)
				return false;
			s.events.add(new int[] { chan, event, param });
			return true;
		}
	}

	/** handle 0 sets the fonts of the streams created after it. */
	public static boolean BASS_MIDI_StreamSetFonts(int handle, BASS_MIDI_FONT[] fonts, int count) {
		BASS_MIDI_FONT[] copy = new BASS_MIDI_FONT[count];
		for (int i = 0; i < count; i++) {
			copy[i] = new BASS_MIDI_FONT();
			copy[i].font = fonts[i].font;
			copy[i].preset = fonts[i].preset;
			copy[i].bank = fonts[i].bank;
		}
		synchronized (BASS.class) {
			if (handle == 0) {
				defaultFonts = copy;
				BASS.error = BASS.BASS_OK;
				return true;
			}
			BASS.Stream s = BASS.stream(handle);
			if (s == null)
				return false;
			s.fonts = copy;
			return true;
		}
	}

	/** Opens an .sf2 file; 0 when it isn't there or isn't a soundfont. flags are not used. */
	public static int BASS_MIDI_FontInit(String file, int flags) {
		Font font = new Font();
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				if (in.readInt() != 0x52494646) // RIFF
					throw new IOException("not RIFF");
				long end = 8 + (Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL);
				if (in.readInt() != 0x7366626B) // sfbk
					throw new IOException("not a soundfont");
				readChunks(in, Math.min(end, in.length()), font);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			BASS.fail(new File(file).canRead() ? BASS.BASS_ERROR_FILEFORM : BASS.BASS_ERROR_FILEOPEN);
			return 0;
		}
		synchronized (BASS.class) {
			int handle = nextFont++;
			fonts.put(handle, font);
			BASS.error = BASS.BASS_OK;
			return handle;
		}
	}

	/** Walks the chunks up to end, going into the LIST chunks; reads INAM and phdr. */
	static void readChunks(RandomAccessFile in, long end, Font font) throws IOException {
		while (in.getFilePointer() + 8 <= end) {
			int id = in.readInt();
			long size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
			long next = in.getFilePointer() + size + (size & 1);
			if (id == 0x4C495354) { // LIST: INFO, sdta or pdta
				in.readInt();
				readChunks(in, Math.min(in.getFilePointer() - 4 + size, end), font);
			} else if (id == 0x494E414D) { // INAM
				byte[] name = new byte[(int) size];
				in.readFully(name);
				font.name = new String(name, "ISO-8859-1").split("\0")[0];
			} else if (id == 0x70686472) { // phdr: 38-byte records, the last one (EOP) ends the list
				byte[] data = new byte[(int) size];
				in.readFully(data);
				for (int r = 0; r + 38 <= size - 38; r += 38) {
					font.names.add(new String(data, r, 20, "ISO-8859-1").split("\0")[0]);
					int preset = (data[r + 20] & 0xFF) | (data[r + 21] & 0xFF) << 8;
					int bank = (data[r + 22] & 0xFF) | (data[r + 23] & 0xFF) << 8;
					font.presets.add(bank << 16 | preset);
				}
			}
			in.seek(next);
		}
	}

	static synchronized Font font(int handle) {
		Font f = fonts.get(handle);
		if (f == null)
			BASS.fail(BASS.BASS_ERROR_HANDLE);
		return f;
	}

	public static synchronized boolean BASS_MIDI_FontFree(int handle) {
		return fonts.remove(handle) != null || BASS.fail(BASS.BASS_ERROR_HANDLE);
	}

	public static synchronized boolean BASS_MIDI_FontGetInfo(int handle, BASS_MIDI_FONTINFO info) {
		Font f = font(handle);
		if (f == null)
			return false;
		info.name = f.name;
		info.presets = f.presets.size();
		return true;
	}

	/** Each entry is bank << 16 | preset. */
	public static synchronized boolean BASS_MIDI_FontGetPresets(int handle, int[] presets) {
		Font f = font(handle);
		if (f == null)
			return false;
		for (int i = 0; i < presets.length && i < f.presets.size(); i++)
			presets[i] = f.presets.get(i);
		return true;
	}

	/** The preset's name, or null when the font has no such preset. */
	public static synchronized String BASS_MIDI_FontGetPreset(int handle, int preset, int bank) {
		Font f = font(handle);
		if (f == null)
			return null;
		int i = f.presets.indexOf(bank << 16 | preset);
		if (i < 0) {
			BASS.fail(BASS.BASS_ERROR_ILLTYPE);
			return null;
		}
		return f.names.get(i);
	}
}
