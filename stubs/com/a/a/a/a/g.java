/*
 * Stand-in for com.a.a.a.a.g, a purchase as the billing helper reports it (obfuscated in-app
 * billing v3 sample; also named com.thirdparty.android.store.util.Transaction by the code).
 */
package com.a.a.a.a;

public class g {

	final String sku;

	public g(String sku) {
		this.sku = sku;
	}

	/** The purchased item's id (SKU). */
	public String a() {
		return sku;
	}
}
