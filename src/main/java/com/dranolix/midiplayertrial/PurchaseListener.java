/*
 * When er.c() is false and pu.a() equals PlayMidi.fileKey, sets the static bannerSuppressed flag,
 * then refreshes the held PlayMidi's score page.
 */
package com.dranolix.midiplayertrial;

class PurchaseListener implements com.a.a.a.a.d {
	final PlayMidi midi;
	PurchaseListener(PlayMidi m) {
		midi = m;
	}
	public void a(com.a.a.a.a.f er, com.a.a.a.a.g pu) {
		if(!er.c() && (pu.a().equals(PlayMidi.fileKey))) {
		    PlayMidi.bannerSuppressed = true;
		    midi.scoreView.refreshPage(true);
		} // end if
	} // end void
}
