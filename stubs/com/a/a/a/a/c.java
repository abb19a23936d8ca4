/*
 * Stand-in for com.a.a.a.a.c, the in-app billing helper (the helper class of the in-app billing v3
 * sample, shipped obfuscated), which no registry serves. The code also names it
 * com.inapp.billing.store.util.BillingHelper, com.util.activity.result.handler.ActivityResultHandler
 * and com.external.library.service.client.ServiceClient; those callers use this class. No store is
 * reached here: nothing is owned and no purchase is started, so no activity result is the helper's.
 */
package com.a.a.a.a;

import android.content.Context;
import android.content.Intent;

public class c {

	Context context;

	public c(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * true when the result answers a purchase this helper started; none is ever started here, so
	 * the result is left to the activity.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Lets go of the context; no billing service was bound. */
	public void dispose() {
		context = null;
	}
}
