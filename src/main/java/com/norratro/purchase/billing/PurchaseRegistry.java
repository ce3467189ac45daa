/*
 * Keeps one PurchaseInfo per product id, so a later purchase with the same id replaces the earlier
 * one. getPurchases returns a fresh list of the values in no fixed order.
 */
package com.norratro.purchase.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PurchaseRegistry
{
	private Map purchases;

	PurchaseRegistry() {
		purchases = new HashMap();
	}

	List getPurchases() {
		return new ArrayList(purchases.values());
	}

	void addPurchase(PurchaseInfo purchaseInfo) {
		BillingLog.logVerboseWithArgs("addPurchase", purchaseInfo);
		purchases.put(purchaseInfo.getProductId(), purchaseInfo);
	}
}
