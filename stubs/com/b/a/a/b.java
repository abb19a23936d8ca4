/*
 * Stand-in for com.b.a.a.b, the Dropbox Chooser (obfuscated Dropbox Chooser SDK), which no
 * registry serves. Choosing a file needs the Dropbox app and an account; there is neither here,
 * so launching starts nothing and no result comes back.
 */
package com.b.a.a;

import android.app.Activity;

public class b {

	final String appKey;
	e resultType;

	public b(String appKey) {
		this.appKey = appKey;
	}

	/** Sets the kind of link the result carries. */
	public b a(e resultType) {
		this.resultType = resultType;
		return this;
	}

	/** Launches the chooser for the activity's result under requestCode: nothing to launch here. */
	public void a(Activity activity, int requestCode) {
	}
}
