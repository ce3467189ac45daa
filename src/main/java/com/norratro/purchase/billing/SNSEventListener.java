/*
 * Wraps the Play Store's In-app Billing v3 service behind callbacks and checked exceptions.
 * startSetup must run first: the service field is set only when onServiceConnected fires, and
 * every later call uses it. A purchase takes two steps that share the purchaseRequestCode,
 * purchaseItemType and purchaseCallback fields. launchPurchaseFlow stores them and starts the buy
 * screen; the activity then passes the screen's result to handleActivityResult, which checks the
 * signature before handing a PurchaseInfo on. queryInventory pages through owned purchases,
 * consume uses one up, and dispose unbinds and clears the state.
 */
package com.norratro.purchase.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Google Play 課金サービス（In-app Billing v3）のヘルパー.
 * <p>
 * Binds the Play Store's billing service and runs setup, the purchase flow, the inventory query and
 * consumption on it. Purchases are checked with SignatureVerifier before they are handed on.
 */
final class SNSEventListener {

	private static final int API_VERSION = 3;

	/**
	 * The application context, so the binding does not hold on to the activity that created this
	 * helper.
	 */
	private final Context context;

	private final String publicKey;

	/**
	 * Null until onServiceConnected, and again after a disconnect or dispose. launchPurchaseFlow,
	 * consume and queryInventory call it without a null check, so setup must have connected first.
	 */
	private IInAppBillingService service;

	private ServiceConnection connection;

	/**
	 * This field and the two after it are set by launchPurchaseFlow and read by
	 * handleActivityResult. Only one purchase can be pending: a new launch overwrites them.
	 */
	private int purchaseRequestCode;

	private String purchaseItemType;

	private PurchaseFinishedCallback purchaseCallback;

	SNSEventListener(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	/**
	 * Binds the billing service; the listener gets the outcome of isBillingSupported.
	 */
	void startSetup(final SetupFinishedListener listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				OperationResult result;
				try {
					// Only the "inapp" item type is checked here.
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
					result = new OperationResult(RequestCode.IS_BILLING_SUPPORTED, toResultCode(response), "Setup");
				} catch (RemoteException e) {
					result = new OperationResult(RequestCode.IS_BILLING_SUPPORTED, ResultCode.REMOTE_EXCEPTION,
							"billing service failed during setup");
				}
				listener.onSetupFinished(result);
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When bindService returns false, no connection will ever arrive, so the listener is told
		// at once. connection is set back to null so that dispose does not unbind.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onSetupFinished(new OperationResult(RequestCode.IS_BILLING_SUPPORTED,
					ResultCode.RESULT_BILLING_UNAVAILABLE, "billing service cannot be bound"));
		}
	}

	/**
	 * Asks the service for the buy intent of sku and starts it; the callback gets the outcome from
	 * handleActivityResult, or at once if the service refuses.
	 */
	void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			PurchaseFinishedCallback callback, String developerPayload) {
		try {
			Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType,
					developerPayload);
			int response = buyIntent.getInt("RESPONSE_CODE");
			// 0 is the service's OK answer; any other answer is mapped to a ResultCode, and no
			// screen is shown.
			if (response != 0) {
				callback.onPurchaseFinished(new OperationResult(RequestCode.GET_BY_INTENT, toResultCode(response),
						"no buy intent for " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
			// Stored before the screen starts so that handleActivityResult can match the request
			// code when the screen returns.
			purchaseRequestCode = requestCode;
			purchaseItemType = itemType;
			purchaseCallback = callback;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			callback.onPurchaseFinished(new OperationResult(RequestCode.START_INTENT, ResultCode.SEND_INTENT_FAILED,
					"buy intent could not be started"), null);
		} catch (RemoteException e) {
			callback.onPurchaseFinished(new OperationResult(RequestCode.GET_BY_INTENT, ResultCode.REMOTE_EXCEPTION,
					"billing service failed at the buy intent"), null);
		}
	}

	/**
	 * Hands the result of the purchase screen to the purchase callback.
	 *
	 * @return false if the result is not the purchase flow's
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or arriving when no purchase is pending, are left to
		// the caller.
		if (requestCode != purchaseRequestCode || purchaseCallback == null) {
			return false;
		}
		PurchaseFinishedCallback callback = purchaseCallback;
		// Cleared before the callback runs, so a repeated result is ignored and each launch gets
		// at most one answer.
		purchaseCallback = null;
		if (data == null) {
			callback.onPurchaseFinished(new OperationResult(RequestCode.START_INTENT, ResultCode.BAD_RESPONSE,
					"purchase screen returned no data"), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as 0.
		int response = data.getIntExtra("RESPONSE_CODE", 0);
		// Success needs both RESULT_OK and 0. RESULT_OK with a nonzero response goes to the last
		// branch.
		if (resultCode == Activity.RESULT_OK && response == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			PurchaseInfo purchase = null;
			ResultCode code = ResultCode.RESULT_OK;
			// A PurchaseInfo is built only after the raw data checks against publicKey; on any
			// failure purchase stays null, so no unverified purchase is handed on.
			if (purchaseData == null || signature == null) {
				code = ResultCode.BAD_RESPONSE;
			} else if (!SignatureVerifier.verifyPurchase(publicKey, purchaseData, signature)) {
				code = ResultCode.VERIFICATION_FAILED;
			} else {
				try {
					purchase = new PurchaseInfo(purchaseItemType, purchaseData, signature);
				} catch (JSONException e) {
					code = ResultCode.BAD_RESPONSE;
				}
			}
			callback.onPurchaseFinished(new OperationResult(RequestCode.START_INTENT, code, ""), purchase);
		} else if (resultCode == Activity.RESULT_CANCELED && response == 0) {
			callback.onPurchaseFinished(new OperationResult(RequestCode.START_INTENT, ResultCode.RESULT_USER_CANCELED,
					"purchase screen canceled"), null);
		} else {
			callback.onPurchaseFinished(new OperationResult(RequestCode.START_INTENT, toResultCode(response),
					"purchase screen answered an error"), null);
		}
		return true;
	}

	/**
	 * Consumes a purchase so that it can be bought again.
	 */
	void consume(PurchaseInfo purchase) throws PurchaseException {
		String token = purchase.getToken();
		// Without a token, the service is not asked at all.
		if (token == null || token.length() == 0) {
			throw new PurchaseException(RequestCode.CONSUME_PURCHASE, ResultCode.MISSING_TOKEN,
					"no purchase token: " + purchase.getProductId());
		}
		try {
			int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
			if (response != 0) {
				throw new PurchaseException(RequestCode.CONSUME_PURCHASE, toResultCode(response),
						"consume refused: " + purchase.getProductId());
			}
		} catch (RemoteException e) {
			throw new PurchaseException(RequestCode.CONSUME_PURCHASE, ResultCode.REMOTE_EXCEPTION,
					"billing service failed at consume: " + purchase, e);
		}
	}

	/**
	 * Lists the owned (not yet consumed) purchases whose signature is valid.
	 */
	PurchaseRegistry queryInventory() throws PurchaseException {
		PurchaseRegistry registry = new PurchaseRegistry();
		String continuationToken = null;
		try {
			// Repeats while the service returns a non-empty continuation token, adding the
			// purchases from each page to one registry.
			do {
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), "inapp", continuationToken);
				int response = owned.getInt("RESPONSE_CODE");
				if (response != 0) {
					throw new PurchaseException(RequestCode.GET_PURCHASES, toResultCode(response),
							"owned purchases refused");
				}
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < dataList.size(); i++) {
					// The data and signature lists are read in step by index. An entry with a bad
					// signature is logged and skipped rather than failing the whole query.
					if (SignatureVerifier.verifyPurchase(publicKey, dataList.get(i), signatureList.get(i))) {
						registry.addPurchase(new PurchaseInfo("inapp", dataList.get(i), signatureList.get(i)));
					} else {
						BillingLog.logWarning("owned purchase with a bad signature skipped: " + dataList.get(i));
					}
				}
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continuationToken != null && continuationToken.length() != 0);
		} catch (RemoteException e) {
			throw new PurchaseException(RequestCode.GET_PURCHASES, ResultCode.REMOTE_EXCEPTION,
					"billing service failed at the owned purchases", e);
		} catch (JSONException e) {
			throw new PurchaseException(RequestCode.GET_PURCHASES, ResultCode.BAD_RESPONSE,
					"owned purchase unreadable", e);
		}
		return registry;
	}

	/**
	 * Unbinds the billing service.
	 */
	void dispose() {
		// connection is null when setup never ran or binding failed, and then there is nothing to
		// unbind.
		if (connection != null) {
			context.unbindService(connection);
		}
		connection = null;
		service = null;
		// With the callback cleared, any later handleActivityResult returns false.
		purchaseCallback = null;
	}

	private static ResultCode toResultCode(int response) {
		// When fromCode gives null, UNKNOWN_ERROR is used instead, so callers never get a null
		// code.
		ResultCode code = ResultCode.fromCode(response);
		return code != null ? code : ResultCode.UNKNOWN_ERROR;
	}
}
