/*
 * Shows a long toast reporting PlayMidi.repeatCount finished repetitions, in Korean for a ko
 * locale and in English otherwise, with enlarged text.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

class RepetitionToast implements Runnable {
	final Score score;

	RepetitionToast(Score score) {
		this.score = score;
	}

	public void run() {
		String langCode = Locale.getDefault().getLanguage();
		String message;
		if (langCode.equals("ko")) {
			message = (new StringBuilder(String.valueOf(PlayMidi.repeatCount)))
					.append(" \uD68C \uBC18\uBCF5\uC744 \uB2E4 \uB9C8\uCCE4\uC2B5\uB2C8\uB2E4..")
					.toString();
		} else {
			message = (new StringBuilder("Finished ")).append(
					PlayMidi.repeatCount).append(" repetition").toString();
		}
		Toast toast = Toast.makeText(score.hostActivity, message, 1);
		// This assumes the default toast view is a LinearLayout whose first child is the message
		// TextView, and sets that text to 20 SP; a different layout would throw
		// ClassCastException.
		View toastView = toast.getView();
		TextView toastTextView = (TextView) ((LinearLayout) toastView)
				.getChildAt(0);
		toastTextView.setTextSize(20F);
		toast.show();
	}
}
