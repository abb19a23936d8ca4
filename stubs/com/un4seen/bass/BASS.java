/*
 * Stand-in for com.un4seen.bass.BASS, the Java interface of the un4seen BASS 2.4 audio library
 * (native libbass.so), which no registry serves. It is a device with no sound: it keeps each
 * stream's state (playing or paused, position, flags, FX and their parameters, syncs) and calls a
 * stream's END sync (type 2) on its own thread once the stream has played as long as its MIDI file
 * lasts, pauses not counted. Time is android.os.SystemClock.uptimeMillis(). Only the members the
 * app calls are here; BASSMIDI creates the streams.
 */
package com.un4seen.bass;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BASS {

	public interface SYNCPROC {
		void SYNCPROC(int handle, int channel, int data, Object user);
	}

	public static class BASS_DX8_PARAMEQ {
		// DirectX defaults of a new PARAMEQ effect
		public float fCenter = 8000, fBandwidth = 12, fGain;
	}

	public static class BASS_DX8_REVERB {
		public float fReverbMix;
	}

	// the output format: 44100 Hz, stereo, 16 bit
	static final double BYTES_PER_SECOND = 44100 * 4;

	static final int BASS_OK = 0, BASS_ERROR_FILEOPEN = 2, BASS_ERROR_HANDLE = 5, BASS_ERROR_INIT = 8,
			BASS_ERROR_ALREADY = 14, BASS_ERROR_ILLTYPE = 19, BASS_ERROR_FILEFORM = 41;
	static final int BASS_SYNC_END = 2;
	static final int BASS_FX_DX8_PARAMEQ = 7, BASS_FX_DX8_REVERB = 8;

	static class Stream {
		final String file;
		final long lengthMs;
		boolean playing;
		long positionMs; // position when last played, paused or set
		long startedAt; // uptime when it last started playing
		long flags;
		BASSMIDI.BASS_MIDI_FONT[] fonts = new BASSMIDI.BASS_MIDI_FONT[0];
		final List<int[]> events = new ArrayList<int[]>(); // {chan, event, param} in the order sent
		final List<Object[]> syncs = new ArrayList<Object[]>(); // {sync handle, type, proc, user}
		final Runnable end = new Runnable() {
			public void run() {
				ended(Stream.this);
			}
		};

		Stream(String file, long lengthMs) {
			this.file = file;
			this.lengthMs = lengthMs;
		}

		long position() {
			return playing ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
		}
	}

	static class Fx {
		final int channel;
		final Object params;

		Fx(int channel, Object params) {
			this.channel = channel;
			this.params = params;
		}
	}

	static boolean initialized;
	static int error;
	static int nextHandle = 1;
	static final HashMap<Integer, Stream> streams = new HashMap<Integer, Stream>();
	static final HashMap<Integer, Fx> fxs = new HashMap<Integer, Fx>();
	static Handler device;

	static synchronized boolean fail(int code) {
		error = code;
		return false;
	}

	static synchronized Stream stream(int handle) {
		Stream s = streams.get(handle);
		error = s == null ? BASS_ERROR_HANDLE : BASS_OK;
		return s;
	}

	static synchronized int addStream(Stream s) {
		if (!initialized) {
			fail(BASS_ERROR_INIT);
			return 0;
		}
		int handle = nextHandle++;
		streams.put(handle, s);
		error = BASS_OK;
		return handle;
	}

	/** (Re)schedules the stream's end on the device thread, or drops it while not playing. */
	static synchronized void schedule(Stream s) {
		if (device == null) {
			HandlerThread thread = new HandlerThread("BASS");
			thread.start();
			device = new Handler(thread.getLooper());
		}
		device.removeCallbacks(s.end);
		// a device thread whose looper has quit takes nothing: a new one is started
		if (s.playing && !device.postAtTime(s.end, s.startedAt + Math.max(0, s.lengthMs - s.positionMs))) {
			device = null;
			schedule(s);
		}
	}

	static void ended(Stream s) {
		List<Object[]> syncs = new ArrayList<Object[]>();
		int channel = 0;
		synchronized (BASS.class) {
			if (!s.playing || !streams.containsValue(s))
				return;
			s.playing = false;
			s.positionMs = s.lengthMs;
			for (java.util.Map.Entry<Integer, Stream> e : streams.entrySet())
				if (e.getValue() == s)
					channel = e.getKey();
			for (Object[] sync : s.syncs)
				if ((Integer) sync[1] == BASS_SYNC_END)
					syncs.add(sync);
		}
		for (Object[] sync : syncs)
			((SYNCPROC) sync[2]).SYNCPROC((Integer) sync[0], channel, 0, sync[3]);
	}

	public static int BASS_GetVersion() {
		return 0x02040000;
	}

	public static synchronized boolean BASS_Init(int device, int freq, int flags) {
		if (initialized)
			return fail(BASS_ERROR_ALREADY);
		initialized = true;
		error = BASS_OK;
		return true;
	}

	public static synchronized int BASS_ErrorGetCode() {
		return error;
	}

	/** Frees the device and every stream and FX on it. */
	public static synchronized boolean BASS_Free() {
		if (!initialized)
			return fail(BASS_ERROR_INIT);
		for (Stream s : streams.values()) {
			s.playing = false;
			schedule(s);
		}
		streams.clear();
		fxs.clear();
		initialized = false;
		error = BASS_OK;
		return true;
	}

	/** Stops the output: every playing stream stops advancing. */
	public static synchronized boolean BASS_Pause() {
		if (!initialized)
			return fail(BASS_ERROR_INIT);
		for (int handle : streams.keySet())
			BASS_ChannelPause(handle);
		error = BASS_OK;
		return true;
	}

	/** No plugin is ever loaded here; 0 frees them all. */
	public static synchronized boolean BASS_PluginFree(int handle) {
		if (handle != 0)
			return fail(BASS_ERROR_HANDLE);
		error = BASS_OK;
		return true;
	}

	/** Frees a stream with its syncs and the FX set on it. */
	public static synchronized boolean BASS_StreamFree(int handle) {
		Stream s = stream(handle);
		if (s == null)
			return false;
		s.playing = false;
		schedule(s);
		streams.remove(handle);
		for (java.util.Iterator<Fx> i = fxs.values().iterator(); i.hasNext();)
			if (i.next().channel == handle)
				i.remove();
		return true;
	}

	public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
		Stream s = stream(handle);
		if (s == null)
			return false;
		if (restart)
			s.positionMs = 0;
		else if (s.playing)
			return true;
		s.playing = true;
		s.startedAt = SystemClock.uptimeMillis();
		schedule(s);
		return true;
	}

	public static synchronized boolean BASS_ChannelPause(int handle) {
		Stream s = stream(handle);
		if (s == null)
			return false;
		if (!s.playing)
			return fail(24); // BASS_ERROR_NOPLAY
		s.positionMs = s.position();
		s.playing = false;
		schedule(s);
		return true;
	}

	public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
		if (stream(handle) == null)
			return -1;
		return ((long) (pos * BYTES_PER_SECOND)) & ~3L;
	}

	/** mode 0 (BASS_POS_BYTE): pos in bytes of the output format. Moves the stream's end. */
	public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
		Stream s = stream(handle);
		if (s == null)
			return false;
		if (mode != 0)
			return fail(BASS_ERROR_ILLTYPE);
		s.positionMs = (long) (pos * 1000 / BYTES_PER_SECOND);
		s.startedAt = SystemClock.uptimeMillis();
		schedule(s);
		return true;
	}

	public static synchronized long BASS_ChannelFlags(int handle, int flags, int mask) {
		Stream s = stream(handle);
		if (s == null)
			return -1;
		s.flags = (s.flags & ~mask) | (flags & mask);
		return s.flags;
	}

	public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
		Stream s = stream(handle);
		if (s == null)
			return 0;
		int sync = nextHandle++;
		s.syncs.add(new Object[] { sync, type, proc, user });
		return sync;
	}

	public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
		if (stream(handle) == null)
			return 0;
		Object params;
		if (type == BASS_FX_DX8_PARAMEQ)
			params = new BASS_DX8_PARAMEQ();
		else if (type == BASS_FX_DX8_REVERB)
			params = new BASS_DX8_REVERB();
		else {
			fail(BASS_ERROR_ILLTYPE);
			return 0;
		}
		int fx = nextHandle++;
		fxs.put(fx, new Fx(handle, params));
		return fx;
	}

	public static synchronized boolean BASS_FXSetParameters(int handle, Object params) {
		Fx fx = fxs.get(handle);
		if (fx == null)
			return fail(BASS_ERROR_HANDLE);
		return copy(params, fx.params);
	}

	public static synchronized boolean BASS_FXGetParameters(int handle, Object params) {
		Fx fx = fxs.get(handle);
		if (fx == null)
			return fail(BASS_ERROR_HANDLE);
		return copy(fx.params, params);
	}

	static boolean copy(Object from, Object to) {
		if (from instanceof BASS_DX8_PARAMEQ && to instanceof BASS_DX8_PARAMEQ) {
			BASS_DX8_PARAMEQ f = (BASS_DX8_PARAMEQ) from, t = (BASS_DX8_PARAMEQ) to;
			t.fCenter = f.fCenter;
			t.fBandwidth = f.fBandwidth;
			t.fGain = f.fGain;
		} else if (from instanceof BASS_DX8_REVERB && to instanceof BASS_DX8_REVERB) {
			((BASS_DX8_REVERB) to).fReverbMix = ((BASS_DX8_REVERB) from).fReverbMix;
		} else
			return fail(20); // BASS_ERROR_ILLPARAM
		error = BASS_OK;
		return true;
	}
}
