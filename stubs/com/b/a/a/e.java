/*
 * Stand-in for com.b.a.a.e, the Dropbox Chooser's result types (obfuscated Dropbox Chooser SDK);
 * the app asks only for a direct link to the file.
 */
package com.b.a.a;

public enum e {
	DIRECT_LINK
}
