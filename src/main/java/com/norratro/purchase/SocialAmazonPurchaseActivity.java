/*
 * Runs a social-game coin purchase on top of AmazonPurchaseActivity, taking its inputs from the
 * launch intent. extractData accepts the intent only when coinId, paymentId, settlementType and
 * appId are all present. runPurchase starts the billing manager on a fresh launch. A flag kept in
 * the saved instance state marks later recreations, and a recreated instance finishes with result
 * 0 instead of starting a second purchase.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.os.Bundle;

import com.norratro.GgeeSdk;
import com.norratro.purchase.amazon.AmazonIapManager;
import com.norratro.utils.android.Logger;

public class SocialAmazonPurchaseActivity extends AmazonPurchaseActivity {
    /**
     * Copied from the launch intent by extractData, and only after every earlier extra in its
     * chain has passed.
     */
    private String settlementType2;
    private String appId;
    /** 初回起動か否か */
    private boolean isFirst = true;

    /**
     * Checks the extras in a fixed order and stops at the first one that fails: coinId must not be
     * -1, and paymentId, settlementType and appId must each be non-null and non-empty. It returns
     * true only when all four pass. startPurchaseWithContext is called as soon as paymentId
     * passes, even if a later extra then fails.
     */
    @Override
    protected boolean extractData(final Intent intent) {
        boolean result = false;

        // コインID
        int coinIdExtra = intent.getIntExtra("coinId", -1);
        Logger.logDebug("extractData() coinId:" + coinIdExtra);
        // -1 is the default that getIntExtra returns when the extra is absent, so a missing coinId
        // and an explicit -1 are treated alike.
        if (-1 != coinIdExtra) {
            coinId = coinIdExtra;
            // 注文番号
            String paymentId = intent.getStringExtra("paymentId");
            Logger.logDebug("extractData() paymentId:" + paymentId);
            if (paymentId != null && paymentId.length() != 0) {
                startPurchaseWithContext(paymentId);
                // トランザクション種別
                String settlementType = intent.getStringExtra("settlementType");
                Logger.logDebug("extractData() settlementType:" + settlementType);
                if (settlementType != null && settlementType.length() != 0) {
                    settlementType2 = settlementType;
                    // アプリID
                    String appIdExtra = intent.getStringExtra("appId");
                    if (appIdExtra != null && appIdExtra.length() != 0) {
                        appId = appIdExtra;
                        // 起動用intent保持
                        launchIntent = intent;

                        result = true;
                    }
                }
            }
        }
        return result;
    }


    /**
     * On a first launch this sets up the singleton billing manager and posts message 1 to the
     * inherited handler, which continues the purchase asynchronously. On a recreated instance it
     * ends the purchase and finishes with result 0.
     */
    @Override
    protected void runPurchase() {

        Logger.logDebug("runPurchase() mIsFirst:" + isFirst);
        if (isFirst) {
            // manager取得
            billingManager = AmazonIapManager.getInstance();
            billingManager.init(getApplicationContext());
            // Both flags are set on the shared manager before message 1 is posted, so they are
            // already in place when the handler runs.
            billingManager.setBusy(true);
            billingManager.setIgnoreResults(true);

            handler.sendMessage(handler.obtainMessage(1, null));
        } else {
            Logger.logDebug("runPurchase() NOT RUN.");
            finishPurchase();
            finishWithResult(0);
        }
    }


	@Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("onCreate()");

    	// savedInstanceState is non-null only when the activity is being recreated. The flag is
    	// read before super.onCreate so that it is set before any superclass setup runs, and it
    	// defaults to true if the key is missing.
    	if (null != savedInstanceState) {
            // 保存された状態から復帰した場合は初回起動ではない
            isFirst = savedInstanceState.getBoolean("keyIsFirst", true);
    	}

        super.onCreate(savedInstanceState);

        GgeeSdk sdk = GgeeSdk.getInstance();

        setContentView(sdk.lookupInt("R.layout.ggee_purchase_wait_no_frame"));
	}

    @Override
    protected void onSaveInstanceState(final Bundle outBundle) {
        super.onSaveInstanceState(outBundle);

        // 初回起動状態を保存する
        Logger.logDebug("onSaveInstanceState() BUNDLE_KEY_IS_FIRST SET false");
        // Always writes false, so any instance restored from this bundle counts as a repeat
        // launch.
        outBundle.putBoolean("keyIsFirst", false);
    }
}
