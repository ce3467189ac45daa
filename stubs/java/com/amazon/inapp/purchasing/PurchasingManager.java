// Stand-in for the Amazon In-App Purchasing SDK v1 PurchasingManager, not served by any public
// repository. It answers UNPAID: every user id request gets the stand-in user, every purchase
// request ends FAILED (nothing is paid) unless a test's own call to setPurchaseAnswer makes it
// SUCCESSFUL, with a receipt for the requested sku. Answers arrive on the main thread like the SDK's.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public final class PurchasingManager {
	static final String USER_ID = "standin-user";

	private static BasePurchasingObserver observer;
	private static int requests = 0;
	private static PurchaseResponse.PurchaseRequestStatus answer = PurchaseResponse.PurchaseRequestStatus.FAILED;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = nextRequestId();
		post(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(new GetUserIdResponse(USER_ID));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = nextRequestId();
		final PurchaseResponse.PurchaseRequestStatus status = answer;
		final Receipt receipt = status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL ? new Receipt(sku, "token-" + requestId) : null;
		post(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID, status, receipt));
			}
		});
		return requestId;
	}

	/** For tests only: how the following purchase requests end. */
	public static void setPurchaseAnswer(PurchaseResponse.PurchaseRequestStatus status) {
		answer = status;
	}

	private static synchronized String nextRequestId() {
		return "standin-" + (++requests);
	}

	private static void post(Runnable answer) {
		if (observer != null) {
			new Handler(Looper.getMainLooper()).post(answer);
		}
	}
}
