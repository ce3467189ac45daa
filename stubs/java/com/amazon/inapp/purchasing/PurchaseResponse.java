// Stand-in for the Amazon In-App Purchasing SDK v1 purchase answer.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
	/**
	 * This stub's status has only SUCCESSFUL and FAILED, while the SDK's also has INVALID_SKU and
	 * ALREADY_ENTITLED.
	 */
	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String requestId;
	private final String userId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.userId = userId;
		this.status = status;
		this.receipt = receipt;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	/** Null unless the purchase was successful. */
	public Receipt getReceipt() {
		return receipt;
	}

	@Override
	public String toString() {
		return "PurchaseResponse [requestId=" + requestId + ", userId=" + userId + ", status=" + status
				+ (receipt == null ? "" : ", sku=" + receipt.getSku()) + "]";
	}
}
