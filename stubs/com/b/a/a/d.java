/*
 * Stand-in for com.b.a.a.d, the Dropbox Chooser's result (obfuscated Dropbox Chooser SDK): the
 * chosen file's link, read from the result intent's data.
 */
package com.b.a.a;

import android.content.Intent;
import android.net.Uri;

public class d {

	final Uri link;

	public d(Intent data) {
		link = data.getData();
	}

	/** The link to the chosen file. */
	public Uri a() {
		return link;
	}
}
