package com.dranolix.midiplayertrial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Base class of the events stored in a Track: a generic event
// scheduled within the midi stream after a delta time.
// Extending classes provide their body length and write
// themselves after the encoded delta time.

public abstract class MidiEvent implements Comparable {
	/**
	 * Running-status state lives in statics, so it carries over between readEvent calls, tracks
	 * and files.
	 */
	private static int status = -1;
	private static int type = -1;
	private static int channel = -1;
	
	protected int tick;				// absolute tick of this event
	protected EventMeta deltaTime; 		// delta time of this event
	protected int offset = 0;			// offset in track
	
	public MidiEvent(int tick, int delta) {
		this.tick = tick;
		this.deltaTime = new EventMeta(delta);
	}	

	/**
	 * @param tick: Absolute tick of this message
	 * @param delta: Delta-time of this message
	 * @param in: The stream from which we read the message
	 * @throws IOException
	 */
	public static final MidiEvent readEvent(int tick, int delta, InputStream in) 
	throws IOException {
		MidiEvent e = null;
		// The mark lets a byte that turns out to be data, not a status, be pushed back; the stream
		// must support mark.
		in.mark(1);
		
		// Without a new status byte the previous (running) status is reused
		if(!parseStatus(in.read()))
			in.reset();
		
		// Channel messages have a high nibble of 0x8 to 0xE, and these values are unchanged by the
		// byte casts.
		if(type >= (byte)0x8 && type <= (byte)0xe)
			e = MidiEvent2.fromStream(tick, delta, type, channel, in);
		else if(status == 0xff)
			e = MetaEvent.parse(tick, delta, in);
		else if (status == 240 || status == 247) {
			// The SysEx length is a variable-length value read from the stream just before the
			// data.
			byte[]  sysData = readData(in, new EventMeta(in).getValue());
			e = new SysExMessage(status, tick, delta, sysData);
		}
		else System.out.println("No Fucking Clue: " + status);
		return e;
	}
	
	/**
	 * Reads in chunks of up to 8192 bytes; at end of stream it returns fewer than length bytes
	 * instead of failing.
	 */
	private static byte[] readData(InputStream in, int length) throws IOException {
		if (length < 0)
			throw new IOException("Invalid SysEx length: " + length);
		byte[] buf = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buf.length));
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0)
				break;
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * Returns false for a data byte or end of stream (-1 shifts to -1), leaving the previous
	 * status in place.
	 */
	private static boolean parseStatus(int status) {
		boolean rv = true;
		// For example, 0x93 gives type 0x9 and channel 3.
		int high  = (status >> 4);
	    int low = status & 0xF;
	    
        if(high >= (byte)0x8 && high <= (byte)0xe) {
        	MidiEvent.status = status;
        	MidiEvent.type = high;
        	MidiEvent.channel = low;
        }
        else if(status == 0xff) {
        	MidiEvent.status = status;
        	MidiEvent.type = -1;
        	MidiEvent.channel = -1;
        }
        else if (high == 0xf){
        	MidiEvent.status = status;
        	MidiEvent.type = high;
        	MidiEvent.channel = -1;
        }
        else rv = false;
        
        return rv;
	}
	
	public void write(OutputStream o, boolean deltas) 
		throws IOException {
		o.write(deltaTime.getBytes());
	}
	
	public boolean sameTypeAs(MidiEvent e) {
		if(e == null || this instanceof MetaEvent || 
				!(getClass().equals(e.getClass()))) {
			return false;
		}
		return true;
	}
	
	protected abstract int bodyLength();
	public void setDeltaTime(int d) { deltaTime.setValue(d); }
	public int getTick() { return tick; }
	public int getDeltaTime() { return deltaTime.getValue(); }
	/**
	 * For example, a 3-byte body with a 2-byte delta gives 5.
	 */
	public int getTotalLength() { return bodyLength() 
			+ deltaTime.getByteCount(); }
	public String toString() { 
		return (tick 
				+ " ("
				+ deltaTime.getValue()
				+ "): "  
				+ getClass().getSimpleName()); 
	}
	
	
	
}
