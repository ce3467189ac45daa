/*
 * Lists the billing request kinds, each pairing an index with a request code; only the code is
 * exposed, through the package-private getCode.
 */
package com.norratro.purchase.billing;

/**
 * Request code used for the billing.
 * 
 */
public enum RequestCode {
	IS_BILLING_SUPPORTED(0, 0x500),
	GET_SKU_DETAILS(1, 0x600),
	GET_BY_INTENT(2, 0x700),
	GET_PURCHASES(3, 0x800),
	CONSUME_PURCHASE(4, 0x900),
	START_INTENT(5, 0xa00);

	private int index;
	private int code;

	RequestCode(int index, int code) {
		this.index = index;
		this.code = code;
	}

	int getCode() {
		return this.code;
	}

}
