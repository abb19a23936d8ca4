package com.dranolix.midiplayertrial;

/**
 * Keeps a reference to the MspMain activity it was built for.
 */
class MspMainRef implements com.a.a.a.a.e {
	
	final MspMain activity;
	
	MspMainRef (MspMain a) {
		super();
		this.activity = a;
	}
}
