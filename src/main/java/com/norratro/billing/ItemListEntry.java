package com.norratro.billing;

/**
 * One entry of the item list API's answer.
 */
public class ItemListEntry {
	private final String code;
	private final String name;
	private final String coinQuantity;

	/**
	 * Only the code, name and coin quantity are kept. The id, the summary and options 1 to 5 are
	 * accepted and dropped.
	 */
	public ItemListEntry(int id, String code, String name, String summary, String coinQuantity,
			String option1, String option2, String option3, String option4, String option5) {
		this.code = code;
		this.name = name;
		this.coinQuantity = coinQuantity;
	}

	public String getItemCode() {
		return code;
	}

	public String getItemName() {
		return name;
	}

	/** The price of the item in coins. */
	public String getPrice() {
		return coinQuantity;
	}
}
