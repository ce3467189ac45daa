/*
 * Runs one Amazon in-app purchase screen. onCreate validates the launch, reads the purchase
 * details from the intent through extractData and calls runPurchase. runPurchase either starts a
 * coin-only purchase directly or first fetches a payment id through GetPaymentIdTask. Results
 * arrive as Handler messages: 8196 records analytics and finishes with the coin balance, while
 * 8256 and 16385 set an error code and show an error dialog. A dialog raised while the activity is
 * paused is stored in pendingDialogId and shown in onResume.
 */
package com.norratro.purchase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.norratro.GgeeSdk;
import com.norratro.billing.ApiRequestType;
import com.norratro.billing.ResponseCode;
import com.norratro.config.ServiceRegistry;
import com.norratro.purchase.amazon.AmazonIapManager;
import com.norratro.purchase.amazon.AmazonPurchasingObserver;
import com.norratro.purchase.amazon.PendingPurchase;
import com.norratro.purchase.amazon.PurchaseResult;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;

import java.security.SecureRandom;

public class AmazonPurchaseActivity extends PurchaseActivityBase
{
	protected AmazonIapManager billingManager;

	/**
	 * While this is false, restorePurchases always goes through the saved file.
	 */
	public static boolean amazonEnabled = false;
	/**
	 * When true, no item code is required, no item analytics are sent, and no payment id is
	 * requested.
	 */
	protected boolean chargeCoinOnly = false;
	protected String settlementType;
	protected int coinId;
	protected String coinQuantity;
	protected String itemCoinQuantity;
	protected String itemCode;
	protected int itemId;
	protected boolean isActive = false;
	/**
	 * Holds a dialog raised while paused; -1 means none is waiting.
	 */
	protected int pendingDialogId = -1;
	protected Intent launchIntent;

	/**
	 * Catches Throwable, so even errors thrown during initialisation are swallowed and the caller
	 * carries on.
	 */
	public static void initBilling(Context appContext)
	{
		try
		{
			AmazonIapManager.getInstance().init(appContext);
		}
		catch(Throwable e)
		{
		}
	}

	/**
	 * Prefers the observer's last result. When Amazon billing is off or no result has arrived yet,
	 * it falls back to the saved charge file.
	 */
	public static void restorePurchases(Context context)
	{
		if(!amazonEnabled || AmazonPurchasingObserver.lastResult == null)
		{
			restoreFromFile(context);
			return;
		}
		AmazonIapManager.getInstance().runCharge(AmazonPurchasingObserver.lastResult, false);
	}

	/**
	 * Created with the activity, so it runs on the UI thread, and the showDialog calls inside are
	 * allowed.
	 */
	protected final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				Logger.logDebug("AmazonInAppControl result code:" + msg.what);
				switch(msg.what)
				{
					// Message 1 is posted by runPurchase for coin-only purchases.
					case 1:
						startPurchase();
						return;
					case 8196:
					{
						Logger.logDebug("MSG_BILLING_SUCCEED");
						int coinsInt, itemCoinsInt;
						coinsInt = CoinChargeNotifier.parseCoinInt(coinQuantity);
						Logger.logDebug("handleMessage() coinQuantity:" + coinsInt);
						// A parsed value of -1 is counted as 0 coins in analytics.
						if(-1 == coinsInt)
						{
							coinsInt = 0;
						}
						// Service 12 gets the per-coin-id event; every other service gets the
						// uniform event.
						if(ServiceRegistry.getInstance().getServiceId() == 12)
						{
							AnalyticsHub.trackPurchaseCoin2("InAppBilling", coinId, coinsInt, getPaymentId());
						}
						else
						{
							AnalyticsHub.trackPurchaseCoinUniform("InAppBilling", coinsInt, getPaymentId());
						}
						if(!chargeCoinOnly)
						{
							itemCoinsInt = CoinChargeNotifier.parseCoinInt(itemCoinQuantity);
							Logger.logDebug("handleMessage() itemCoinQuantity:" + itemCoinsInt);
							if(-1 == itemCoinsInt)
							{
								itemCoinsInt = 0;
							}
							AnalyticsHub.trackPurchaseItem2(ItemInfoActivity.translate(itemCode), itemCode, itemCoinsInt, itemId, getPaymentId());
						}
						// Bundle.getString returns null when the message has no coinBalance, and
						// that null is passed through to the result intent.
						String coinBalance = msg.getData().getString("coinBalance");
						Intent intent = new Intent();
						intent.putExtra("coinBalance", coinBalance);
						finishWithPaymentId(intent, getPaymentId());
						return;
					}
					case 8256:
					{
						PurchaseResult epret = PurchaseResult.fromIndex(msg.arg1);
						// The error code is set first. Only service unavailable, item unavailable
						// and error show a dialog; any other result returns with the code set and
						// no dialog.
						ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeAmazonPurchase2(epret));
						switch(epret)
						{
						case RESULT_SERVICE_UNAVAILABLE:
							showDialogIfActive(1001);
							return;
						case RESULT_ITEM_UNAVAILABLE:
							showDialogIfActive(1206);
							return;
						case RESULT_ERROR:
							showDialogIfActive(1206);
							return;
						default:
							return;
						}
					}
					case 16385:
					{
						ResponseCode webApiImplResultCode = ResponseCode.fromIndex(msg.arg1);
						Bundle data = msg.getData();
						ApiRequestType webApiRequestType = ApiRequestType.fromCode(data.getInt("webApiRequestType"));
						Logger.logDebug("WebApiRequestType=" + webApiRequestType);
						Logger.logDebug("WebApiImplResultCode=" + webApiImplResultCode);
						// Dialog 1200 covers HTTP failures, 1201 covers no network, and 1206
						// covers the rest. Only the HTTP case puts the status from arg2 into the
						// error code.
						switch(webApiImplResultCode)
						{
						case HTTP_CLIENT_ERROR:
						case HTTP_SERVER_ERROR:
						case HTTP_OTHER_RESPONSE_CODE:
							ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeAmazonPurchaseWebApiHttp2(webApiRequestType, msg.arg2));
							showDialogIfActive(1200);
							return;
						case PARAMETER_ERROR:
						case ACCESS_TOKEN_ERROR:
						case JSON_ERROR_OTHERS:
						case XML_PARSE_ERROR:
							ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeAmazonPurchaseWebApi2(webApiRequestType, webApiImplResultCode));
							showDialogIfActive(1206);
							return;
						case NETWORK_NOT_CONNECTED:
							ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeAmazonPurchaseWebApi2(webApiRequestType, webApiImplResultCode));
							showDialogIfActive(1201);
							return;
						case JSON_RESULT_ERROR:
							ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeAmazonPurchaseWebApiJson2(webApiRequestType,
									data.getString("ggeeWebApiJsonError")));
							showDialogIfActive(1206);
							return;
						default:
							ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeAmazonPurchaseWebApi2(webApiRequestType, webApiImplResultCode));
							showDialogIfActive(1206);
							return;
						}
					}
					default:
						return;
				}
			}
			catch(Exception e)
			{
				// Any exception raised while handling a message becomes an internal error code and
				// dialog 1206.
				Logger.logErrorMessage("handleMessage error:" + e.toString());
				ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.EXTRA_INVALD));
				showDialogIfActive(1206);
			}
		}
	};

	/**
	 * Shows the wait progress. GetPaymentIdTask calls this from its worker thread, so the view
	 * change is posted to the UI thread.
	 */
	final void showProgress()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_progressbar")).setVisibility(View.VISIBLE);
				findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_progressbar_txt")).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Uses billingManager and the payment id, so it can only run after runPurchase has set them
	 * up.
	 */
	final void startPurchase()
	{
		billingManager.startPurchase(getApplicationContext(), handler, launchIntent, getPaymentId());
	}

	public static void restoreFromFile(Context context)
	{
		// The file check skips loading when nothing was saved. A null load also means there is
		// nothing to replay.
		if(context.getFileStreamPath("AIA.bin").exists())
		{
			AmazonIapManager amazonIapManager = AmazonIapManager.getInstance();
			PendingPurchase chargeData = amazonIapManager.loadChargeData();
			if(chargeData != null)
			{
				amazonIapManager.runCachedCharge(chargeData, false);
			}
		}
	}

	private void showDialogIfActive(int id)
	{
		Logger.logVerbose("showDialogIfActive() id:" + id + " mIsActive:" + isActive);
		// While paused, the id is stored and shown later by onResume. Only the most recently
		// deferred id survives.
		if(!isActive)
		{
			pendingDialogId = id;
		}
		else
		{
			showDialog(id);
			pendingDialogId = -1;
		}
	}

	@Override
	public String getPageName()
	{
		return "purchase/amazon";
	}

	@Override
	public void finishWithResult(int resultCode)
	{
		super.finishWithResult(resultCode);
	}

	@Override
	public void finishWithResultIntent(int resultCode, Intent result)
	{
		super.finishWithResultIntent(resultCode, result);
	}

	protected boolean extractData(Intent data)
	{
		if(isBackEnabled())
		{
			// When back is enabled, the accessToken extra goes to setPurchaseTitle and serviceId
			// goes to setDialogMode. A null, empty or -1 value rejects the launch.
			setPurchaseTitle(data.getStringExtra("accessToken"));
			setDialogMode(data.getIntExtra("serviceId", -1));
			if(getPurchaseTitle() == null || getPurchaseTitle().length() == 0 || -1 == getDialogMode())
			{
				Logger.logErrorMessage("extractData() Some extracted data is empty.");
				return false;
			}
		}
		// Extras are checked in order. The first missing one returns false, but the fields already
		// read stay set.
		int extractedCoinId = data.getIntExtra("coinId", -1);
		if(-1 != extractedCoinId)
		{
			coinId = extractedCoinId;
		}
		else
		{
			return false;
		}
		// Read under the key isChaegeCoinOnly and defaults to false, in which case itemCode is
		// required.
		chargeCoinOnly = data.getBooleanExtra("isChaegeCoinOnly", false);
		if(!chargeCoinOnly)
		{
			String extractedItemCode = data.getStringExtra("itemCode");
			if(extractedItemCode != null && extractedItemCode.length() != 0)
			{
				itemCode = extractedItemCode;
			}
			else
			{
				return false;
			}
		}
		String extractedSettlementType = data.getStringExtra("settlementType");
		if(extractedSettlementType != null && extractedSettlementType.length() != 0)
		{
			settlementType = extractedSettlementType;
		}
		else
		{
			return false;
		}
		setScreenName(data.getStringExtra("appId"));
		if(getScreenName() == null || getScreenName().length() == 0)
		{
			Logger.logErrorMessage("Extracted app id is empty.");
			return false;
		}
		// These three are optional: the quantities may be null and itemId defaults to -1.
		itemCoinQuantity = data.getStringExtra("itemCoinQuantity");
		coinQuantity = data.getStringExtra("coinQuantity");
		itemId = data.getIntExtra("itemId", -1);
		// Kept for startPurchase, which passes it to the billing manager.
		launchIntent = data;
		Logger.logDebug("extractData() mCoinId:" + coinId + " mSettlementType:" + settlementType + " mItemCode:" + itemCode
				+ " mIsChargeCoinOnly:" + chargeCoinOnly + " mItemCoinQuantity:" + itemCoinQuantity + " mCoinQuantity:" + coinQuantity
				+ " mItemId:" + itemId);
		return true;
	}

	protected void runPurchase()
	{
		Logger.logDebug("runPurchase()");
		billingManager = AmazonIapManager.getInstance();
		// Clears the state of any earlier purchase before this one starts.
		billingManager.resetPurchase(getApplicationContext());
		if(chargeCoinOnly)
		{
			billingManager.setBusy(true);
			// Coin-only purchases skip GetPaymentIdTask and use a random long prefixed with dummy
			// as their id.
			Long dummyPaymentId = new SecureRandom().nextLong();
			Logger.logDebug("runPurchase() dummyPaymentId:" + dummyPaymentId);
			startPurchaseWithContext("dummy" + Long.toString(dummyPaymentId));
			// Posting the message instead of calling startPurchase directly lets onCreate return
			// before the purchase starts.
			handler.sendMessage(handler.obtainMessage(1, null));
			return;
		}
		new GetPaymentIdTask(this).execute(new Void[0]);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent key)
	{
		// Consumes every key event, including Back, so key presses cannot close the screen while
		// the purchase runs.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.logDebug("onCreate()");
		super.onCreate(savedInstanceState);
		if(ItemListActivity.active)
		{
			setTheme(GgeeSdk.getInstance().lookupInt("R.style.ggee_DialogStyleNoTranslucent"));
		}
		if(!isValidateLaunch(savedInstanceState))
		{
			Logger.logDebug("onCreate() FATAL ERROR OCCURRED! -> finish()");
			finish();
			return;
		}
		setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_wait"));
		// getCallingActivity is non-null only for a startActivityForResult launch; any other
		// launch finishes at once.
		ComponentName componentName = getCallingActivity();
		Logger.logDebug("onCreate() getCallingActivity():" + componentName);
		if(componentName != null)
		{
			// Back is enabled unless ChargeCoinActivity started this screen, and the error code is
			// reset only in that case.
			setBackEnabled(!ChargeCoinActivity.class.getName().equals(componentName.getClassName()));
			Logger.logDebug("onCreate() isDirectStarted():" + isBackEnabled());
			if(isBackEnabled())
			{
				ErrorCodes.resetErrorCode();
			}
			if(!extractData(getIntent()))
			{
				ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.EXTRA_INVALD));
				showDialog(1006);
				return;
			}
			runPurchase();
			return;
		}
		Logger.logDebug("onCreate() FATAL ERROR OCCURRED! -> finish()");
		finish();
	}

	@Override
	public void onDestroy()
	{
		Logger.logDebug("onDestroy()");
		super.onDestroy();
		if(billingManager != null)
		{
			// Cancels any purchase still running in the billing manager once the screen is
			// destroyed.
			billingManager.cancelPurchase();
		}
	}

	@Override
	public void onPause()
	{
		Logger.logVerbose("onPause()");
		super.onPause();
		isActive = false;
	}

	@Override
	public void onRestart()
	{
		Logger.logDebug("onRestart()");
		super.onRestart();
		// Coming back after the activity was stopped counts as a failed purchase. Because
		// onRestart runs before onResume while isActive is still false, dialog 1206 is deferred
		// and then shown by onResume.
		ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeAmazonPurchase2(PurchaseResult.RESULT_ERROR));
		showDialogIfActive(1206);
	}

	@Override
	public void onResume()
	{
		Logger.logDebug("onResume()");
		super.onResume();
		isActive = true;
		Logger.logVerbose("onResume() mPendingDialogId:" + pendingDialogId);
		// The > 0 test excludes -1, which means no dialog is waiting.
		if(pendingDialogId > 0)
		{
			showDialogIfActive(pendingDialogId);
		}
	}
}
