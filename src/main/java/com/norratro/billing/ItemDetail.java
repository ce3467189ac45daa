/*
 * Holds one item's details from the item info API in final fields. The constructor keeps the id,
 * code, name, detail, coin quantity and option 5, and does not store the app id, summary or
 * options 1 to 4, so only the kept values have getters.
 */
package com.norratro.billing;

/**
 * The details of one item as the item info API answers them.
 */
public class ItemDetail {
	private final int itemId;
	private final String code;
	private final String name;
	private final String detail;
	/**
	 * Kept as the API's text, not parsed into a number.
	 */
	private final String coinQuantity;
	private final String option5;

	public ItemDetail(int itemId, int appId, String code, String name, String summary, String detail,
			String coinQuantity, String option1, String option2, String option3, String option4, String option5) {
		this.itemId = itemId;
		this.code = code;
		this.name = name;
		this.detail = detail;
		this.coinQuantity = coinQuantity;
		this.option5 = option5;
	}

	public int getItemId() {
		return itemId;
	}

	public String getItemCode() {
		return code;
	}

	public String getItemName() {
		return name;
	}

	public String getItemDetail() {
		return detail;
	}

	public String getCoinQuantity() {
		return coinQuantity;
	}

	/** Option 5; may hold the purchase limit "GGEE_QUANTITATIVE_RESTRICTIONS=N". */
	public String getOption5() {
		return option5;
	}
}
