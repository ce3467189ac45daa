/*
 * Receives Amazon purchasing callbacks after registering itself in its constructor, and hands them
 * to the AmazonIapManager it was built with. It fetches the user id at most once at a time and
 * resumes a purchase that was waiting for it. A successful purchase becomes a PurchaseInfo, is
 * kept in the static lastResult that the manager's listener later clears, and is charged through
 * runCharge. Any other outcome is reported to the screen as an error.
 */
package com.norratro.purchase.amazon;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.norratro.purchase.AmazonPurchaseActivity;

public class AmazonPurchasingObserver extends BasePurchasingObserver
{
	public static PurchaseInfo lastResult = null;
	private final String updateOffsetKey = "AMAZON_IAP_UPDATE_OFFSET";

	private final String secretKey = "YOUR_SECRET_KEY_";

	/**
	 * 1 while a user-id request is outstanding, which stops requestUserIdIfNeeded from sending a
	 * duplicate. 0 otherwise.
	 */
	private int updateState = 0;

	String userId = null;

	private String reportedUserId = null;
	private AmazonIapManager manager;
	private Context context;

	public AmazonPurchasingObserver(Context context, AmazonIapManager manager)
	{
		super(context);
		this.context = context;
		this.manager = manager;
		PurchasingManager.registerObserver(this);
	}

	public void requestUserIdIfNeeded()
	{
		if ((userId == null) && (this.updateState != 1))
		{
			PurchasingManager.initiateGetUserIdRequest();
			this.updateState = 1;
		}
	}

	public void setReportedUserId(String userId)
	{
		this.reportedUserId = userId;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response)
	{
		userId = response.getUserId();
		// Reset before the purchase resumes so a later requestUserIdIfNeeded can send again.
		updateState = 0;
		// A purchase that waited for the id is sent now.
		if (manager.state == 1)
		{
			manager.sendPurchaseRequest();
		}
	}

	/**
	 * A paid purchase is charged at the store server; any other answer goes to the purchase
	 * screen as message 8256.
	 */
	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		// A successful response is still sent to the error branch when purchaseIntent is null,
		// which happens after resetPurchase.
		if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
				&& manager.purchaseIntent != null)
		{
			PurchaseInfo info = new PurchaseInfo();
			info.intent = manager.purchaseIntent;
			info.paymentId = manager.paymentId;
			info.response = response;
			// A social purchase (no access token) buys coins only and is completed with the session cookie.
			info.done = TextUtils.isEmpty(info.intent.getStringExtra("accessToken"));
			// With no access token, done is true and so is currentBilling. With a token,
			// currentBilling follows the intent's isChaegeCoinOnly extra, which defaults to false.
			info.currentBilling = info.done || info.intent.getBooleanExtra("isChaegeCoinOnly", false);
			lastResult = info;
			AmazonPurchaseActivity.amazonEnabled = true;
			manager.runCharge(info, true);
		}
		else
		{
			manager.sendResultMessage(Message.obtain(null, 8256, PurchaseResult.RESULT_ERROR.ordinal(), 0));
			// Set after sending, so the message reaches the handler even if a cancel comes later.
			manager.state = 2;
		}
	}
}
