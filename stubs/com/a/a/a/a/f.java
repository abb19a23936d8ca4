/*
 * Stand-in for com.a.a.a.a.f, the billing helper's result (obfuscated in-app billing v3 sample;
 * also named com.thirdparty.android.store.util.TransactionResult by the code): a response code,
 * 0 meaning success.
 */
package com.a.a.a.a;

public class f {

	final int response;

	public f(int response) {
		this.response = response;
	}

	/** isFailure */
	public boolean c() {
		return response != 0;
	}
}
