package com.norratro.purchase.amazon;

import java.io.Serializable;

/**
 * An Amazon charge that was paid but not yet completed at the store server, as cached in AIA.bin.
 */
public class PendingPurchase implements Serializable {
	/**
	 * AIA.bin is read back by Java serialization. Changing this number makes files already written
	 * fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No constructor or setter here sets these fields. A freshly built instance holds null, 0 and
	 * false.
	 */
	private String userId;
	private String requestId;
	private String purchaseToken;
	private String sku;
	private String itemType;
	private String purchaseStatus;
	private int coinId;
	private long purchaseTime;
	private String paymentId;
	private String appId;
	private String hash;
	private String accessToken;
	private String settlementType;
	private String receiptString;
	private boolean socialGame;

	public String getUserId() {
		return userId;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public String getItemType() {
		return itemType;
	}

	public String getPurchaseStatus() {
		return purchaseStatus;
	}

	public int getCoinId() {
		return coinId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public String getAppId() {
		return appId;
	}

	/** The HMAC of the fields above, checked by AmazonIapManager.loadChargeData. */
	public String getHash() {
		return hash;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getSettlementType() {
		return settlementType;
	}

	/** The purchase answer's text, sent as the settlement result. */
	public String getReceiptString() {
		return receiptString;
	}

	public boolean isSocialGame() {
		return socialGame;
	}
}
