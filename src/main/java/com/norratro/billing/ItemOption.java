package com.norratro.billing;

/**
 * One purchase option (settlement type and its display name) of the purchase options API.
 */
public class ItemOption {
	/** The settlement type, e.g. "8" Google Play, "D" Amazon. */
	private final String type;
	private final String name;

	public ItemOption(String type, String name) {
		this.type = type;
		this.name = name;
	}

	/** The option id, sent as the coin list's type. */
	public String getId() {
		return type;
	}

	/**
	 * Returns the same value as getId, because the settlement type serves both as the option id
	 * and as the type.
	 */
	public String getSettlementType() {
		return type;
	}

	public String getDisplayName() {
		return name;
	}
}
