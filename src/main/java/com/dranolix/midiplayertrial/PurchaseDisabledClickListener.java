/*
 * On click, shows a long toast saying purchase is unavailable: a Korean message when the default
 * locale's language is ko, and English otherwise.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Locale;

class PurchaseDisabledClickListener implements
		android.content.DialogInterface.OnClickListener {
	final Score score;

	PurchaseDisabledClickListener(Score score) {
		this.score = score;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		CharSequence text;
		String langCode = Locale.getDefault().getLanguage();
		if (langCode.equals("ko"))
			text = "\uC2DC\uD5D8\uD310\uC5D0\uC11C\uB294 \uAD6C\uB9E4\uD560\uC218 \uC5C6\uC2B5\uB2C8\uB2E4.";
		else
			text = "Can not purchase with trial version";
		// Duration 1 is Toast.LENGTH_LONG.
		Toast toast = Toast.makeText(score.getContext(), text, 1);
		toast.show();
	}
}
