/*
 * Singleton that drives one Amazon coin purchase from start to server charge and reports the
 * outcome to the screen's Handler. startPurchase stores the purchase intent, item code, payment id
 * and handler. It then either asks the observer for a user id, or sends the purchase request
 * directly once an id is known. The observer's successful response calls runCharge, and the server
 * outcome returns through responseListener. The listener logs analytics and, for the current
 * billing, sends a Message and resets the per-purchase fields. state is 1 while a purchase runs, 2
 * once a result was delivered, 3 after cancelPurchase and 0 after resetPurchase.
 */
package com.norratro.purchase.amazon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.norratro.billing.ApiRequestType;
import com.norratro.billing.ResponseCode;
import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AmazonIapManager
{
	private static AmazonIapManager instance = new AmazonIapManager();
	private AmazonPurchasingObserver observer;
	Context appContext;
	String itemCode;
	int state = 0;
	/**
	 * Set by runCachedCharge. trackPurchase reads it for recharged_ events when no lastResult
	 * exists.
	 */
	private PendingPurchase chargeData;
	Intent purchaseIntent;
	String paymentId = "";
	private Handler resultHandler = null;
	private boolean busy = false;
	private boolean ignoreResults = false;

	/**
	 * All three error callbacks classify codes the same way. Network, HTTP and access-token codes
	 * count as "fail" and leave lastResult, amazonEnabled and AIA.bin untouched. Every other code
	 * counts as "error" and clears all three, the same as a success does.
	 */
	private WebApiListener responseListener = new WebApiListener()
	{
		@Override
		public void onErrorWithCode(ApiRequestType requestType, ResponseCode resultCode, int httpResponseCode, boolean isCurrentBilling)
		{
			Logger.logDebug("onErrorResponseReceived():requestType=" + requestType + " resultCode=" + resultCode + " httpResponseCode=" + httpResponseCode + " isCurrentBilling=" + isCurrentBilling);

			switch (resultCode)
			{
				case HTTP_CLIENT_ERROR:
				case HTTP_SERVER_ERROR:
				case HTTP_OTHER_RESPONSE_CODE:
				case NETWORK_NOT_CONNECTED:
				case ACCESS_TOKEN_ERROR:
					if (isCurrentBilling) {
						AmazonIapManager.this.trackPurchase("charged_fail");
					} else {
						AmazonIapManager.this.trackPurchase("recharged_fail");
					}
					break;
				default:
					if (isCurrentBilling)
					{
						AmazonIapManager.this.trackPurchase("charged_error");
					}
					else
					{
						AmazonIapManager.this.trackPurchase("recharged_error");
					}
					// Tracking above runs before these clears, because trackPurchase reads
					// lastResult for recharged_ events.
					AmazonPurchasingObserver.lastResult = null;
					AmazonPurchaseActivity.amazonEnabled = false;
					AmazonIapManager.this.appContext.deleteFile("AIA.bin");
					break;
			}

			if (isCurrentBilling)
			{
				// Message 16385 carries the ResponseCode ordinal in arg1 and the HTTP status in
				// arg2. The request type ordinal goes in the bundle so the receiver can rebuild
				// both enums.
				Message msg = Message.obtain(null, 16385, resultCode.ordinal(), httpResponseCode);

				Bundle bundle = new Bundle();
				bundle.putInt("webApiRequestType", requestType.ordinal());
				msg.setData(bundle);
				AmazonIapManager.this.sendResultMessage(msg);
				// resetPurchase sets state to 0 and clears purchaseIntent. Tracking must therefore
				// happen before this call, and state is set to 2 after it so the final state is 2.
				AmazonIapManager.this.resetPurchase(null);
				AmazonIapManager.this.state = 2;
			}
		}

		@Override
		public void onErrorWithMessage(ApiRequestType requestType, ResponseCode resultCode, String jsonError, boolean isCurrentBilling)
		{
			Logger.logDebug("onErrorResponseReceived(): requestType:" + requestType + " resultCode=" + resultCode + " jsonError=" + jsonError + " isCurrentBilling=" + isCurrentBilling);

			switch (resultCode)
			{
				case HTTP_CLIENT_ERROR:
				case HTTP_SERVER_ERROR:
				case HTTP_OTHER_RESPONSE_CODE:
				case NETWORK_NOT_CONNECTED:
				case ACCESS_TOKEN_ERROR:
					if (isCurrentBilling) {
						AmazonIapManager.this.trackPurchase("charged_fail");
					} else {
						AmazonIapManager.this.trackPurchase("recharged_fail");
					}
					break;
				default:
					if (isCurrentBilling)
					{
						AmazonIapManager.this.trackPurchase("charged_error");
					}
					else
					{
						AmazonIapManager.this.trackPurchase("recharged_error");
					}
					AmazonPurchasingObserver.lastResult = null;
					AmazonPurchaseActivity.amazonEnabled = false;
					AmazonIapManager.this.appContext.deleteFile("AIA.bin");
					break;
			}

			if (isCurrentBilling)
			{
				// Same message as the code-only error, but arg2 is 0 and the server's JSON error
				// text is added to the bundle.
				Message msg = Message.obtain(null, 16385, resultCode.ordinal(), 0);

				Bundle bundle = new Bundle();
				bundle.putString("ggeeWebApiJsonError", jsonError);
				bundle.putInt("webApiRequestType", requestType.ordinal());
				msg.setData(bundle);
				AmazonIapManager.this.sendResultMessage(msg);
				AmazonIapManager.this.resetPurchase(null);
				AmazonIapManager.this.state = 2;
			}
		}

		@Override
		public void onError(ApiRequestType requestType, ResponseCode resultCode, boolean isCurrentBilling)
		{
			Logger.logDebug("onErrorResponseReceived():requestType=" + requestType + " resultCode=" + resultCode + " isCurrentBilling=" + isCurrentBilling);

			switch (resultCode)
			{
				case HTTP_CLIENT_ERROR:
				case HTTP_SERVER_ERROR:
				case HTTP_OTHER_RESPONSE_CODE:
				case NETWORK_NOT_CONNECTED:
				case ACCESS_TOKEN_ERROR:
					if (isCurrentBilling) {
						AmazonIapManager.this.trackPurchase("charged_fail");
					} else {
						AmazonIapManager.this.trackPurchase("recharged_fail");
					}
					break;
				default:
					if (isCurrentBilling)
					{
						AmazonIapManager.this.trackPurchase("charged_error");
					}
					else
					{
						AmazonIapManager.this.trackPurchase("recharged_error");
					}
					AmazonPurchasingObserver.lastResult = null;
					AmazonPurchaseActivity.amazonEnabled = false;
					AmazonIapManager.this.appContext.deleteFile("AIA.bin");
					break;
			}

			if (isCurrentBilling)
			{
				Message msg = Message.obtain(null, 16385, resultCode.ordinal(), 0);

				Bundle bundle = new Bundle();
				bundle.putInt("webApiRequestType", requestType.ordinal());
				msg.setData(bundle);
				AmazonIapManager.this.sendResultMessage(msg);
				AmazonIapManager.this.resetPurchase(null);
				AmazonIapManager.this.state = 2;
			}
		}

		@Override
		public void onSuccess(String itemCode, String coinBalance, boolean isCurrentBilling)
		{
			Logger.logDebug("onOkResponseReceived(): itemCode=" + itemCode + " coinBalance=" + coinBalance + " isCurrentBilling=" + isCurrentBilling);

			if (isCurrentBilling) {
				AmazonIapManager.this.trackPurchase("charged_success");
			} else {
				AmazonIapManager.this.trackPurchase("recharged_success");
			}
			AmazonPurchasingObserver.lastResult = null;
			AmazonPurchaseActivity.amazonEnabled = false;
			AmazonIapManager.this.appContext.deleteFile("AIA.bin");

			if (isCurrentBilling)
			{
				Bundle bundle = new Bundle();
				bundle.putString("coinBalance", coinBalance);
				// Message 8196 carries RESULT_OK's ordinal, which is 0, in arg1 and the new
				// balance in the bundle under "coinBalance".
				Message msg = Message.obtain(null, 8196, PurchaseResult.RESULT_OK.ordinal(), 0);
				msg.setData(bundle);
				AmazonIapManager.this.sendResultMessage(msg);
				AmazonIapManager.this.resetPurchase(null);
				AmazonIapManager.this.state = 2;
			}
		}
	};

	public static AmazonIapManager getInstance(){ return instance; }

	private AmazonIapManager()
	{
	}

	/**
	 * Writes two lowercase hex digits per byte. Masking with 0xFF maps negative bytes to 128..255,
	 * so {0x0A, (byte)0xFF} gives "0aff".
	 */
	public static String toHexString(byte[] block)
	{
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<block.length; i++)
		{
			if ((block[i] & 0xFF) < 0x10)
				buf.append("0");
			buf.append( Long.toString(block[i] & 0xFF, 16));
		}

		return buf.toString();
	}

	/**
	 * Does nothing when no handler is set, which is the case after cancelPurchase or
	 * resetPurchase. Results that arrive then are dropped, and send failures are only logged.
	 */
	void sendResultMessage(Message resultMessage)
	{
		try
		{
			if (this.resultHandler != null)
				this.resultHandler.sendMessage(resultMessage);
		}
		catch (Exception e)
		{
			Logger.logErrorMessage("Amazon IAP sendResultMessage Error:"+e.toString());
		}
	}

	/**
	 * Returns the HMAC-SHA1 of the string's default-charset bytes as 40 hex characters. It returns
	 * an empty string if any step throws.
	 */
	public static String hashString(String fileContents)
    {
		String hash = "";
        try
        {
            KeyGenerator.getInstance("HmacSHA1");

            SecretKeySpec key = new SecretKeySpec("YOUR_HMAC_KEY".getBytes(), "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            hash = new String(toHexString(mac.doFinal(fileContents.getBytes())));
        }
        catch (Exception e)
        {
			Logger.logErrorMessage("Failed to hash string.");
        }
        return hash;
    }

	/**
	 * Only the first call creates the observer. Later calls replace only the stored context.
	 */
	public void init(Context context)
	{
		appContext = context;
		if ( observer == null )
			observer = new AmazonPurchasingObserver( context, this );
	}

	public void startPurchase( Context context, Handler resultHandler, Intent intent, String causeType)
	{
		try
		{
			Logger.logDebug("Amazon InApp start. paymentId:"+causeType);
			// While state is 3, every start request is ignored until resetPurchase sets state back
			// to 0.
			if (state == 3)
			{
				Logger.logDebug("Amazon InApp cancell");
			}
			else
			{
				state = 1;
				appContext = context;
				this.resultHandler = resultHandler;
				purchaseIntent = intent;
				// For appId "123" and coinId 5 the SKU is "123_gcoin_5". A missing coinId gives
				// "123_gcoin_-1".
				itemCode = purchaseIntent.getStringExtra("appId")+"_gcoin_"+purchaseIntent.getIntExtra("coinId", -1);
				paymentId = causeType;
				// Without a user id only the id request is sent; the observer sends the purchase
				// request when the id arrives.
				if( observer.userId == null )
				{
					observer.requestUserIdIfNeeded();
				}
				else
				{
					sendPurchaseRequest();
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is only logged, including one raised because init or resetPurchase has
			// not yet created the observer. The fields set above keep their new values.
			Logger.logErrorMessage("Amazon InApp initialize error."+e.toString());
		}
	}

	/**
	 * Reached from startPurchase, or from the observer once a user id arrives while state is 1.
	 * Tracking "start" precedes the store call, and the returned request id is kept through
	 * setReportedUserId.
	 */
	void sendPurchaseRequest()
	{
		trackPurchase("start");
		String requestId = PurchasingManager.initiatePurchaseRequest(itemCode);
		observer.setReportedUserId(requestId);
	}

	public void runCachedCharge(PendingPurchase chargeData, boolean isNetCharge)
	{
		Logger.logDebug("Amazon in app runChargeCoinCache.");

		this.chargeData = chargeData;

		// The returned code is only logged. The outcome is handled in responseListener's
		// callbacks.
		PurchaseResult resultCode = new WebApiRunner(this.appContext.getApplicationContext(), this.responseListener, chargeData).execute(isNetCharge);

		Logger.logDebug("runChargeCoinCache.doCharge():resultCode=" + resultCode);
		switch (resultCode) {
			case RESULT_OK:
				break;
			default:
				break;
		}
	}

	public void runCharge( PurchaseInfo info, boolean isCurrentBilling)
	{
		Logger.logDebug("Amazon in app runChargeCoin.");

		// With no screen waiting for a result, the charge is sent with an empty payment id.
		if( resultHandler == null )
		{
			paymentId = "";
		}
		PurchaseResult resultCode = new WebApiIntentHandler(this.appContext.getApplicationContext(), this.responseListener, paymentId, info).execute(isCurrentBilling);

		Logger.logDebug("chargeCoin.doCharge():resultCode=" + resultCode);
		switch (resultCode)
		{
			case RESULT_OK:
				break;
			default:
				break;
		}
	}

	public void trackPurchase(String result)
	{
		try
		{
			String appId;
			int coinId;
			String purchasePaymentId;
			// recharged_ events take their ids from lastResult, falling back to chargeData. All
			// other events use the current purchaseIntent and paymentId. For example, appId "123",
			// coinId 5, "charged_success" and paymentId "AmazonPaymentDelay" give
			// "123/5/charged_success_delay". A null source throws, and the exception is only
			// logged.
			if( result.startsWith("recharged_"))
			{
				if( AmazonPurchasingObserver.lastResult != null )
				{
					Intent amazonIntent = AmazonPurchasingObserver.lastResult.intent;
					appId = amazonIntent.getStringExtra("appId");
					coinId = amazonIntent.getIntExtra("coinId", -1);
					purchasePaymentId = AmazonPurchasingObserver.lastResult.paymentId;
				}
				else
				{
					appId = chargeData.getAppId();
					coinId = chargeData.getCoinId();
					purchasePaymentId = chargeData.getPaymentId();
				}
			}
			else
			{
				appId = purchaseIntent.getStringExtra("appId");
				coinId = purchaseIntent.getIntExtra("coinId", -1);
				purchasePaymentId = paymentId;
			}
			if (purchasePaymentId.equals("AmazonPaymentDelay"))
				result += "_delay";

			String trackingStr = appId + "/" + coinId + "/" + result;

			Logger.logDebug("amazon_purchase:" + trackingStr);
			AnalyticsHub.trackEvent2("amazon_purchase", trackingStr);
		}
		catch (Exception e)
		{
			Logger.logErrorMessage("Amazon InApp track error."+e.toString());
		}
	}

	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	/**
	 * Reads all of AIA.bin, decrypts it with AES, deserializes a PendingPurchase and recomputes
	 * its HMAC over ten fields joined in a fixed order. The result is accepted only if this HMAC
	 * equals the stored hash. On a mismatch or any exception the file is deleted and null is
	 * returned, so a rejected file is never read twice.
	 */
	public PendingPurchase loadChargeData()
	{
		PendingPurchase chash = null;
		try
		{
			byte IV[] = "YOUR_AES_KEY_16B".getBytes();
			SecretKeySpec key = new SecretKeySpec(IV, "AES");

			FileInputStream fis = appContext.openFileInput("AIA.bin");
			byte[] cipher = new byte[fis.available()];
			fis.read(cipher);
			fis.close();

			Cipher aesCipher = Cipher.getInstance("AES");
			aesCipher.init(Cipher.DECRYPT_MODE, key);
			byte[] plain = aesCipher.doFinal(cipher);

			ByteArrayInputStream bis = new ByteArrayInputStream(plain);
			ObjectInputStream ois = new ObjectInputStream(bis);
			chash = (PendingPurchase) ois.readObject();
			ois.close();
			bis.close();

			StringBuffer hashStringBuffer = new StringBuffer();
			// The field order is part of the hash. Reordering these appends makes every saved file
			// fail the check and be deleted.
			hashStringBuffer.append(chash.getUserId())
							.append(chash.getRequestId())
							.append(chash.getPurchaseToken())
							.append(chash.getSku())
							.append(chash.getItemType())
							.append(chash.getPurchaseStatus())
							.append(String.valueOf(chash.getCoinId()))
							.append(chash.getPurchaseTime())
							.append(chash.getPaymentId())
							.append(chash.getAppId());

			String incomingChashHash = hashString(hashStringBuffer.toString());

			if (!incomingChashHash.equals(chash.getHash()))
			{
				Logger.logErrorMessage("Amazon IAP read chash is improper data");
				appContext.deleteFile("AIA.bin");
				chash = null;
			}
			return chash;
		}
		catch (Exception e)
		{
			Logger.logErrorMessage("Amazon IAP read chash error:" + e.toString());
			appContext.deleteFile("AIA.bin");
		}
		return null;
	}

	/**
	 * Clears all per-purchase fields and returns state to 0. The passed context is used only if
	 * none is stored yet. The observer is then readied: without a user id it requests one,
	 * otherwise restorePurchases runs.
	 */
	public void resetPurchase( Context appContext )
	{
		busy = false;
		ignoreResults = false;
		resultHandler = null;
		paymentId = "";
		purchaseIntent = null;
		itemCode = null;
		if( this.appContext == null )
		{
			this.appContext = appContext;
		}
		if (( observer == null ) && ( this.appContext != null ) )
		{
			observer = new AmazonPurchasingObserver( this.appContext, this );
		}
		state = 0;
		observer.setReportedUserId(null);
		if (observer.userId == null)
		{
			observer.requestUserIdIfNeeded();
		}
		else
		{
			AmazonPurchaseActivity.restorePurchases(this.appContext);
		}
	}

	public void setIgnoreResults(boolean ignoreResults)
	{
		this.ignoreResults = ignoreResults;
	}

	/**
	 * A delivered result (state 2) is not overwritten. Otherwise state 3 blocks further starts.
	 * Dropping the handler means any result still pending is not delivered.
	 */
	public void cancelPurchase()
	{
		if (state != 2) {
			state = 3;
		}
		resultHandler = null;
	}
}
