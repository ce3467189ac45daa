package com.norratro.billing;

/**
 * The item part of the item purchase completion answer (item id, app id, code, name and coin quantity).
 */
public class ItemSummary {
	private final int itemId;
	private final int appId;
	private final String code;
	private final String name;
	private final String coinQuantity;

	/**
	 * All five values are stored as given, with no check or conversion. The coin quantity stays
	 * text.
	 */
	public ItemSummary(int itemId, int appId, String code, String name, String coinQuantity) {
		this.itemId = itemId;
		this.appId = appId;
		this.code = code;
		this.name = name;
		this.coinQuantity = coinQuantity;
	}
}
