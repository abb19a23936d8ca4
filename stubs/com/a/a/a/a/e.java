/*
 * Stand-in for com.a.a.a.a.e, the billing helper's other listener (obfuscated in-app billing v3
 * sample; also named com.inapp.billing.store.util.BillingCallback by the code). The app's
 * implementers hold only their activity, so it declares nothing.
 */
package com.a.a.a.a;

public interface e {
}
