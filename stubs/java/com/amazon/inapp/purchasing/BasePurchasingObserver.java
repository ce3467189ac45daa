// Stand-in for the Amazon In-App Purchasing SDK v1 observer base class, not served by any public
// repository. PurchasingManager (stand-in) calls these callbacks on the main thread.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {
	}

	public void onGetUserIdResponse(GetUserIdResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}
}
