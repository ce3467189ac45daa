package com.norratro.billing;

/**
 * The enumeration type of the kind of meaning to classify an API request.
 */
public enum ApiRequestType {
	/** @see ItemListRequest */
	ITEM_GET_LSIT(0x00, 0x1000),
	/** @see ItemInfoRequest */
	ITEM_GET_INFO(0x01, 0x2000),
	/** @see UserCoinBalanceRequest */
	USER_GET_COIN_BALANCE(0x02, 0x3000),
	/** @see PurchaseCoinPurchaseStartRequest */
	PURCHASE_COIN_PURCHASE_START(0x03, 0x4000),
	/** @see ItemPaymentIdRequest */
	ITEM_GET_PAYMENT_ID(0x04, 0x5000),
	/** @see PurchaseItemPurchaseCompleteRequest */
	PURCHASE_ITEM_PURCHASE_COMPLETE(0x05, 0x6000),
	/** @see PurchaseOptionsRequest */
	PURCHASE_GET_OPTIONS(0x06, 0x7000),
	/** @see CoinListRequest */
	COIN_GET_LIST(0x07, 0x8000),
	/** @see PurchaseItemCoinPurchaseCompleteRequest */
	PURCHASE_ITEM_COIN_PURCHASE_COMPLETE(0x08, 0x9000),
	ITEM_IS_PURCHASED(0x09, 0xA000),
	/** @see ItemPaymentHistoryRequest */
	ITEM_GET_ITEM_PAYMENT_HISTORY(0x0A, 0xB000),
	/** @see CoinPurchaseCompleteRequest2 */
	COIN_PURCHASE_COMPLETE(0x0B, 0xC000),
	/** @see PurchaseCoinPurchaseCompleteRequest */
	PURCHASE_COIN_PURCHASE_COMPLETE(0x0C, 0xD000),
	GET_FOOTER_ZIP(0x0D, 0xE000),

	V3_PURCHASE_GET_INAPP_KEY(0xE, 0x1800),
	V3_PURCHASE_REGIST_PURCHASE_INFO(0xF, 0x2800),
	V3_PURCHASE_ITEM_COIN_PURCHASE_COMPLETE(0x10, 0x3800),
	V3_PURCHASE_COIN_PURCHASE_COMPLETE(0x11, 0x9800),
	V3_CONSUME_PRUCHASE_ERROR(0x12, 0xC800),
	V3_COIN_PURCHASE_COMPLETE(0x13, 0xD800),
	/**
	 * Offsets need not be unique: this offset 0x1000 equals the offset of ITEM_GET_LSIT.
	 */
	MYCARD_REGISTER(0x14, 0x1000),

	/** Unknown */
	UNKNOWN_REQUEST(0x15, 0x0000);
	;

	/** The number that identifies this request type. */
	private int code;
	
	/** The offset value of this request type. */
	private int offset;

	/**
	 * The constructor to set a specified value in an internal field.
	 *
	 * @param code The number that identifies this request type.
	 * @param offset The offset value of this request type.
	 */
	private ApiRequestType(int code, int offset) {
		this.code = code;
		this.offset = offset;
	}

	/**
	 * Fetches ApiRequestType from the number specifying the nature.
	 *
	 * @param code The number to specify nature.
	 * @return Nature to receive, or UNKNOWN_REQUEST if the number is out of range.
	 */
	public static ApiRequestType fromCode(int code) {
		ApiRequestType[] vals = ApiRequestType.values();
		// fromCode indexes values() by position, so each code must equal the constant's ordinal;
		// inserting or reordering constants without renumbering breaks the lookup. Negative or too
		// large codes fall back to UNKNOWN_REQUEST.
		if (code >= 0 && code < vals.length) {
			return vals[code];
		} else {
			return UNKNOWN_REQUEST;
		}
	}

	/**
	 * Gets the offset value of this request type.
	 */
	public int getOffset() {
		return offset;
	}
}
