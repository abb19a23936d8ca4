/*
 * When error.c() returns false and transaction.a() equals score.scoreKey, sets bannerSuppressed
 * and refreshes the page with refreshPage(true).
 */
package com.dranolix.midiplayertrial;

class PlaybackCompleteListener implements com.a.a.a.a.d {
	final Score score;

	PlaybackCompleteListener(Score score) {
		this.score = score;
	}

	@Override
	public void a(com.a.a.a.a.f error, com.a.a.a.a.g transaction) {
		if (!error.c() && transaction.a().equals(score.scoreKey)) {
			PlayMidi.bannerSuppressed = true;
			score.refreshPage(true);
		}
	}
}
