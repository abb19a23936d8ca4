/*
 * Stand-in for com.a.a.a.a.d, the billing helper's purchase-finished listener (obfuscated in-app
 * billing v3 sample; also named com.thirdparty.android.store.util.TransactionListener and
 * com.inapp.billing.store.util.BillingFinishedCallback by the code). Called with the result and
 * the purchase when a purchase ends.
 */
package com.a.a.a.a;

public interface d {
	void a(f result, g purchase);
}
