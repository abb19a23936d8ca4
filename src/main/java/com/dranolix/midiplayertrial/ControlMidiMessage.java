/*
 * Data event whose constructor forwards tick, delta and data bytes to DataEvent, along with the
 * fixed type code 7.
 */
package com.dranolix.midiplayertrial;

public class ControlMidiMessage extends DataEvent 
{
	  public ControlMidiMessage(int tick, int delta, byte[] data) 
	  {
	    super(tick, delta, 7, data);
	  }
	}
