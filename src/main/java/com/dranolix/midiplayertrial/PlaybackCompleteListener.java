package com.dranolix.midiplayertrial;

import com.thirdparty.android.store.util.Transaction;
import com.thirdparty.android.store.util.TransactionListener;
import com.thirdparty.android.store.util.TransactionResult;

/**
 * Reacts to a finished store transaction for this score's key by suppressing the banner and
 * refreshing the page.
 */
class PlaybackCompleteListener implements TransactionListener {
	final Score score;

	PlaybackCompleteListener(Score score) {
		this.score = score;
	}

	@Override
	public void onTransactionFinished(TransactionResult error, Transaction transaction) {
		// Acts only on a successful result whose key matches score.scoreKey; failures and other
		// keys are ignored.
		if (!error.isFailure() && transaction.getKey().equals(score.scoreKey)) {
			// Set before refreshPage(true) so the flag is already in place during the refresh.
			PlayMidi.bannerSuppressed = true;
			score.refreshPage(true);
		}
	}
}
