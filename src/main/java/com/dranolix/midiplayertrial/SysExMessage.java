package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A system-exclusive event: status byte, data length, then the raw bytes.
 */
public class SysExMessage extends MidiEvent
{

	private int status;
	private EventMeta lengthBytes;
	private byte data[];
	
	public  SysExMessage(int status, int tick, int delta, byte data[])
	{
		super(tick, delta);
		this.status = status & 255;
		// Masks status to one byte; anything other than 0xF0 or 0xF7 becomes 0xF0.
		if(this.status != 240 && this.status != 247)
			this.status = 240;
		lengthBytes = new EventMeta(data.length);
		this.data = data;
	}

	@Override
	protected  int bodyLength()
	{
		// Length-field bytes, plus one status byte, plus the data.
		return lengthBytes.byteCount() + 1 + data.length;
	}

	@Override
	public  void write(OutputStream output, boolean running)
		throws IOException
	{
		int eventCount = MidiFile.getEventCount();
		int sysexCount = MidiFile.getSysexCount();
		// Written only for tick >= eventCount (when that is positive) and tick < sysexCount
		// (when that is positive). Otherwise nothing is written, not even the delta time. Example:
		// counts 2 and 5 allow ticks 2 to 4.
		if(eventCount <= 0 || tick >= eventCount)
		{
			if(sysexCount <= 0 || tick < sysexCount)
			{
				super.write(output, running);
				output.write(status);
				output.write(lengthBytes.getBytes());
				output.write(data);
			}
		}
	}

	/**
	 * Tick ascending, then larger delta first, then after non-SysEx events. Equal SysEx events
	 * compare their data decoded with the platform default charset.
	 */
	public int compareToMessage(MidiEvent obj)
	{
		if(tick == obj.tick)
		{
			if(deltaTime.value() == obj.deltaTime.value())
			{
				if(!(obj instanceof SysExMessage))
					return 1;
				String bytes1 = new String(data);
				String bytes2 = new String(((SysExMessage)obj).data);
				return bytes1.compareTo(bytes2);
			} else
			{
				return deltaTime.value() < obj.deltaTime.value() ? 1 : -1;
			}
		}
		return tick >= obj.tick ? 1 : -1;
	}

	@Override
	public int compareTo(Object obj)
	{
		return compareToMessage((MidiEvent)obj);
	}

}
