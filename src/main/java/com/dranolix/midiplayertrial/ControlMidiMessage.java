package com.dranolix.midiplayertrial;

public class ControlMidiMessage extends DataEvent 
{
	  public ControlMidiMessage(int track, int tick, byte[] data) 
	  {
	    // Every control message passes type code 7 to DataEvent.
	    super(track, tick, 7, data);
	  }
	}
