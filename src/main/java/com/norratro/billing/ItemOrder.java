package com.norratro.billing;

/**
 * One order of the item payment history.
 */
public class ItemOrder {
	private final int orderQuantity;
	/** True while the order stands purchased (not returned). */
	private final boolean purchased;

	/**
	 * The order number and date are dropped. Only the quantity and the purchased flag are kept.
	 */
	public ItemOrder(String orderNo, String orderDate, int orderQuantity, boolean purchased) {
		this.orderQuantity = orderQuantity;
		this.purchased = purchased;
	}

	public boolean isNotReturned() {
		return purchased;
	}

	public int getQuantity() {
		return orderQuantity;
	}
}
