/*
 * Handles the timecode meta event, type 0x54 (84). readFrom parses the five data bytes after the
 * length, splitting the first byte into a frame-rate code (bits 5–7) and hours (low 5 bits).
 * writeMetaHeader writes the fields back in the same layout, and compareTo orders events by tick.
 */
package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimecodeFrame extends MetaEvent {

	private FrameRate frameRate;
	private int hours;
	private int minutes;
	private int seconds;
	private int frames;
	private int userBits;

	public TimecodeFrame(int tick, int delta, FrameRate frameRate, int hours,
			int minutes, int seconds, int frames, int userBits) {
		super(tick, delta, 84, new EventMeta(5)); // meta type 0x54
		this.frameRate = frameRate;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.frames = frames;
		this.userBits = userBits;
	}

	public static TimecodeFrame readFrom(int tick, int delta,
			InputStream input) throws IOException {
		input.read();// skip body length
		int hourFrameRate = input.read();
		// Codes above 3 give a null rate. Example: byte 0x61 (97) gives rate code 3 and hours 1.
		FrameRate frameRate = FrameRate.fromValue(hourFrameRate >> 5);
		int minutes = input.read();
		int seconds = input.read();
		int frames = input.read();
		int userBits = input.read();
		return new TimecodeFrame(tick, delta, frameRate,
				hourFrameRate & 0x1F, minutes, seconds, frames, userBits);
	}

	@Override
	protected int bodyLength() {
		return 8;
	}

	@Override
	public void writeMetaHeader(OutputStream output) throws IOException {
		super.writeMetaHeader(output);
		output.write(5);
		// With a null rate only hours is written, so the rate bits come out 0. Example: rate code
		// 1 and hours 2 write 32|2=34.
		output.write(frameRate == null ? hours : (frameRate.value << 5) | hours);
		output.write(minutes);
		output.write(seconds);
		output.write(frames);
		output.write(userBits);
	}

	/**
	 * Orders by tick ascending, then larger delta time first. At the same tick and delta it sorts
	 * after any non-timecode event.
	 */
	public int compareToTimecode(MidiEvent obj) {
		if (this.tick != obj.getTick()) {
			return (this.tick < obj.getTick()) ? -1 : +1;
		} else if (this.deltaTime.value() != obj.getDeltaTime()) {
			return (this.deltaTime.value() < obj.getDeltaTime()) ? +1 : -1;
		} else {
			if (obj instanceof TimecodeFrame) {
				return 0;
			}
			return +1;
		}
	}

	@Override
	public int compareTo(Object obj) {
		return compareToTimecode((MidiEvent) obj);
	}

}
