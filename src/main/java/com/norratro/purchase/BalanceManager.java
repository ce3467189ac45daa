package com.norratro.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norratro.config.ServiceRegistry;
import com.norratro.purchase.billing.InAppBillingV3;
import com.norratro.utils.android.ConditionFlag;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;

public class BalanceManager {
    private static final int HANDLER_MSG_GGEE_PURCHASE_START = 0;
    private static final int HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_LIST = 1;
    private static final int HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_CODE = 2;
    private static final int HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME = 3;
    private static final int HANDLER_MSG_GGEE_PURCHASE_START_COIN_SELECT = 4;
    private static final int HANDLER_MSG_GGEE_PURCHASE_START_COIN_CHARGE = 5;
    private static final int HANDLER_MSG_GGEE_PURCHASE_SHOW_TERMS = 6;
    private static final int HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_AMAZON = 7;
    private static final int HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_ASIA_NON_MARKET_MYCARD = 8;

    private static final int GGEE_OK = 0;
    private static final int GGEE_ERROR_BAD_ARGUMENT = -5;
    private static final int GGEE_ERROR_NETWORK = -6;
    private static final int GGEE_ERROR_CANCEL = -9;
    private static final int GGEE_ERROR_UNKNOWN = -32768;

    /**
     * Result of the current purchase.
     */
    private static PurchaseResult purchaseResult = PurchaseResult.RESULT_CANCELED;

    /**
     * Error code of the current purchase.
     */
    private static int errorCode = 0;

    /**
     * Payment id passed to the purchase activities.
     */
    private static String paymentId = "";

    /**
     * Intent argument for starting ItemInfoActivity and ChargeCoinActivity.
     */
    private static String itemCode = "";


    private static String coinBalance = "";

    /**
     * The bitmap background of item purchase activities.
     */
    private static BitmapDrawable purchaseBackground = null;
    /**
     * Counts callers of getPurchaseBackground. recyclePurchaseBackground recycles the bitmap only
     * once this is at most 1, and both methods keep it from going below 0.
     */
    private static int backgroundRefCount = 0;

    private static String orientation;
    private static BalanceManager instance = null;
    private PurchaseSession session;
    BalanceListener listener;
    private String itemName = "";
    private final String defaultOrientation = "portrait";
    private boolean purchaseDone = false;
    private String itemListJson;
    private com.norratro.purchase.billing.BalanceListener purchaseListener;
    private Context context;
    private Activity activity;
    private int coinId;
    private String settlementType;
    private String appId;
    private String accessToken;
    private String iconDir;
    private int requestCode;
    /**
     * Opened when onPurchaseResult has mapped a result, and closed when starting the purchase
     * activity throws.
     */
    private ConditionFlag finishListener = null;

    private View rootView;

    private String rootDir;

    public BalanceManager(Context context, Activity activity, View view, String rootDir) {
        this.context = context;
        this.activity = activity;
        this.rootView = view;
        this.rootDir = rootDir;

        // Each new manager replaces the static instance, so getInstance always returns the last
        // one built.
        instance = this;
        // Coin balances recovered by InAppBillingV3 are passed on only if a listener is set when the
        // callback fires; otherwise they are dropped.
        purchaseListener = new com.norratro.purchase.billing.BalanceListener() {
			@Override
			public void onBalanceUpdated(String balance) {
				if (listener != null) {
					listener.onBalanceChanged(balance);
				}
			}
		};
        Logger.logDebug("view:" + view + " rootDir:" + rootDir);
    }

    /**
     * Returns the most recently constructed manager, or null if none has been constructed yet.
     */
    public static BalanceManager getInstance() {
        return instance;
    }

    /**
     * Sets the error code of the current purchase.
     *
     * @param code the error code
     */
    public static void setErrorCode(int code) {
        errorCode = code;
    }

    /**
     * Sets the payment id and stores it in the preferences.
     *
     * @param id the payment id
     */
	public static void setPaymentId(Context context, String id) {
		// A null id is ignored, so the previous payment id and its saved preference stay as they
		// were.
		if (id != null) {
			paymentId = id;
			PrefReader.write(context, "ZeuIEjwLQFlOorw9ACYrohOzEKI=", id, "XLCqJA01E9hFL3U2");
		}
	}

	/**
	 * Unlike setPaymentId, this does not write the id to the preferences.
	 */
	public static void markPurchaseSucceeded(String id) {
    	purchaseResult = PurchaseResult.RESULT_OK;
    	paymentId = id;
    }

    public static void markPurchaseUnknown() {
        purchaseResult = PurchaseResult.UNKNOWN;
    }


    /**
     * The handler for starting activities.
     */
    private Handler startHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	Logger.logDebug("mStartActivityHandler handleMessage()");
			// msg.what carries one of the HANDLER_MSG_ constants. Any other value still starts an
			// intent with no class set.
			startPurchaseActivity(msg.what);
        }
    };

    /**
     * Starts one of the item purchase activities.
     *
     * @param type the type of purchase
     */
    private void startPurchaseActivity(int type) {
        Logger.logDebug("startPurchaseActivity() type:" + type);
        Intent intent = new Intent();
        intent.putExtra("accessToken", accessToken);
        intent.putExtra("serviceId", ServiceRegistry.getInstance().getServiceId());
        // Extras are added before the try block, so a failure in resolveIconDir escapes this
        // method instead of closing finishListener.
        intent.putExtra("iconDir", resolveIconDir(iconDir));
        intent.putExtra("appId", ServiceRegistry.getInstance().getAppId());
		// Only the exact string "portrait" counts as portrait. A null or any other orientation
		// gives false.
		if ("portrait".equals(orientation)) {
			intent.putExtra("isOrientationPortrait", true);
		} else {
			intent.putExtra("isOrientationPortrait", false);
		}
        try {
            switch (type) {
			case HANDLER_MSG_GGEE_PURCHASE_START:
			{
				Logger.logDebug("HANDLER_MSG_GGEE_PURCHASE_START");
				intent.setClassName(getContext(),"com.norratro.purchase.ItemListActivity");
			}
				break;
			case HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_LIST:
			{
				Logger.logDebug("HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_LIST");
				intent.setClassName(getContext(),"com.norratro.purchase.ItemListActivity");
				intent.putExtra("itemListJson", itemListJson);
			}
				break;
			case HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_CODE:
			{
				Logger.logDebug("HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_CODE");
				intent.setClassName(getContext(), "com.norratro.purchase.ItemInfoActivity");
				intent.putExtra("itemCode", itemCode);
			}
				break;
			case HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME:
			{
				Logger.logDebug("HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME");
				intent.setClassName(getContext(),"com.norratro.purchase.InAppBillingV3Activity");
				intent.putExtra("paymentId", paymentId);
				intent.putExtra("coinId", coinId);
				intent.putExtra("settlementType", settlementType);
				// This replaces the ServiceRegistry app id put above with the id passed to
				// purchaseSocialGame.
				intent.putExtra("appId", appId);
				intent.putExtra("isSocial", true);
			}
			break;
			case HANDLER_MSG_GGEE_PURCHASE_START_COIN_SELECT:
			{
				Logger.logDebug("HANDLER_MSG_GGEE_PURCHASE_START_COIN_SELECT");
				intent.setClassName(getContext(),"com.norratro.purchase.ChargeCoinActivity");
				intent.putExtra("itemCode", itemCode);
				intent.putExtra("coinBalance", coinBalance);
				intent.putExtra("isChaegeCoinOnly", true);

			}
			break;
			case HANDLER_MSG_GGEE_PURCHASE_START_COIN_CHARGE:
			{
				Logger.logDebug("HANDLER_MSG_GGEE_PURCHASE_START_COIN_CHARGE mSettlementType:" + settlementType);

				// A null settlement type throws here. The catch below then closes finishListener,
				// and no activity is started.
				if( settlementType.equals("8") ) {
					intent.setClassName(getContext(),"com.norratro.purchase.InAppBillingV3Activity");
				} else if( settlementType.equals("D")) {
					intent.setClassName(getContext(),"com.norratro.purchase.AmazonPurchaseActivity");
				} else {
					intent.setClassName(getContext(),"com.norratro.purchase.WebPurchaseActivity");
				}

				intent.putExtra("coinId", coinId);
				intent.putExtra("settlementType", settlementType);
				intent.putExtra("isChaegeCoinOnly", true);
			}
			break;
			case HANDLER_MSG_GGEE_PURCHASE_SHOW_TERMS:
			{
				Logger.logDebug("HANDLER_MSG_GGEE_PURCHASE_SHOW_TERMS");
				intent.setClassName(getContext(),"com.norratro.purchase.TermsActivity");
			}
			break;
			case HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_AMAZON :
		 	{
				Logger.logDebug("HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_AMAZON");
				intent.setClassName(getContext(),"com.norratro.purchase.SocialAmazonPurchaseActivity");

				intent.putExtra("paymentId", paymentId);
				intent.putExtra("coinId", coinId);
				intent.putExtra("settlementType", settlementType);
				intent.putExtra("appId", appId);
		 	}
		 	break;
			case HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_ASIA_NON_MARKET_MYCARD:
			{
				Logger.logDebug("HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_ASIA_NON_MARKET_MYCARD");
				intent.setClassName(getContext(),"com.norratro.purchase.MyCardPurchaseActivity");

				intent.putExtra("coinId", coinId);
				intent.putExtra("appId", appId);
				intent.putExtra("isSocial", true);
				intent.putExtra("paymentId", paymentId);
				intent.putExtra("settlementType", settlementType);
			}
			// The MyCard case has no break. It falls into the empty default, so the result is the
			// same as breaking.
			default :
            }
            getActivity().startActivityForResult(intent, requestCode);
            Logger.logVerbose("startActivityForResult");
        } catch (final Exception e) {
            Logger.logErrorMessage("startPurchaseActivity e:" + e.toString());

            if (finishListener != null) {
                finishListener.setOpen(false);
            }
        }
    }

    /**
     * Sets the item code required for starting {@link ItemInfoActivity}.
     *
     * @param code the item code of the item to show detail
     */
    public static void setItemCode(String code) {
        if (code != null) {
            itemCode = code;
        }
    }

    /**
     * Marks the current purchase as canceled.
     */
    public static void markPurchaseCanceled() {
        purchaseResult = PurchaseResult.RESULT_CANCELED;
    }

    /**
     * Sets the screen orientation passed to the item purchase activities.
     *
     * @param o the orientation, "portrait" for portrait
     */
    public static void setOrientation(String o) {
        orientation = o;
    }

    /**
     * Returns the background image of the item purchase activities.
     *
     * @return the background image
     */
    public static BitmapDrawable getPurchaseBackground() {
        BitmapDrawable bd = null;
        // Returns null when there is no background or its bitmap is already recycled, and the
        // count is left unchanged. The clamp below brings the count back to 1 if it overflows.
        if (purchaseBackground != null) {
            if (!purchaseBackground.getBitmap().isRecycled()) {
                bd = purchaseBackground;
                ++backgroundRefCount;
                if (backgroundRefCount <= 0) {
                    backgroundRefCount = 1;
                }
                Logger.logVerbose("getPurchaseActivityBg() mPurchaseBgRefCnt:" + backgroundRefCount);
            }
        }
        return bd;
    }

    private String resolveIconDir(String iconDir) {
        if (getRootDir() != null) {
            // Example: rootDir "/r", app id "a", iconDir "icons" gives "/r/a/icons/", and iconDir
            // "/icons/" also gives "/r/a/icons/". Without a root dir, iconDir is returned
            // unchanged.
            String dir = getRootDir() + "/" + ServiceRegistry.getInstance().getAppId() + (iconDir.startsWith("/") ? (iconDir) : "/" + iconDir);
            // the trailing slash depends on the given directory, not on the joined path
            if (!iconDir.endsWith("/")) {
                dir += "/";
            }
            iconDir = dir;
        }
        return iconDir;
    }

    /**
     * Recycles the allocated memory for the item purchase activities background.
     */
    public static void recyclePurchaseBackground() {
        Logger.logVerbose("recyclePurchaseActivityBg()");
        if (purchaseBackground != null) {
            final Bitmap bitmap = purchaseBackground.getBitmap();
            // A bitmap that is still shared by more than one caller is left alone; the count is
            // only decremented.
            if (1 >= backgroundRefCount && !bitmap.isRecycled()) {
                bitmap.recycle();
                purchaseBackground = null;
                Logger.logVerbose("recyclePurchaseActivityBg() RECYCLE DONE.");
            }
            --backgroundRefCount;
            if (backgroundRefCount < 0) {
                backgroundRefCount = 0;
            }
            Logger.logVerbose("recyclePurchaseActivityBg() mPurchaseBgRefCnt:" + backgroundRefCount);
        }
    }

    /**
     * Clears all the purchase parameters of this module.
     */
    private void clearPurchaseParams() {
        Logger.logDebug("clearPurchaseParams()");
        // Recovery starts before the fields are cleared and runs asynchronously. Recovered ids
        // reach the listener through purchaseListener, not through these fields.
        InAppBillingV3.startRecoveryAsync(context, ServiceRegistry.getInstance().getAppId(), purchaseListener);

        accessToken = "";
        iconDir = "";
        itemListJson = "";
        // These static fields are shared by every instance, so clearing them also affects any
        // other manager.
        itemCode = "";
        paymentId = "";
        purchaseResult = PurchaseResult.RESULT_CANCELED;
        errorCode = 0;
        resultCode = -1;
        coinId = -1;
        settlementType = "";
        appId ="";
        session = null;
        purchaseDone = false;
        // Resets the count without recycling purchaseBackground.
        backgroundRefCount = 0;
    }

    private Context getContext() {
        return context;
    }

    private Activity getActivity() {
        return activity;
    }

    private String getRootDir() {
        return rootDir;
    }

    /**
     * Return code of this module.
     */
    private int resultCode = -1;


    /**
     * Starts the purchase activity matching the settlement type.
     *
     * @param paymentId      the payment id
     * @param coinId         the coin id
     * @param settlementType the settlement type
     * @param appId          the app id
     * @return the return code of this module
     */
    public int purchaseSocialGame(String paymentId, int coinId, String settlementType, String appId) {

    	Logger.logVerbose("purchaseStartSocialGame()");

        // The static fields are cleared first, so nothing from a previous purchase reaches the new
        // activity.
        clearPurchaseParams();
        this.paymentId = paymentId;
        this.coinId = coinId;
        this.settlementType = settlementType;
        this.appId = appId;

        // "D" and "M" choose their own activities. Any other type, including an unknown one, goes
        // to InAppBillingV3Activity, and a null type throws.
        if ( settlementType.equals("D") ) {

        	startHandler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_AMAZON);

        } else if ( settlementType.equals("M") ) {

        	startHandler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_ASIA_NON_MARKET_MYCARD);

        } else {

        	startHandler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME);
        }
        // The activity is only queued at this point, so this returns the -1 set by
        // clearPurchaseParams. The real code is set later by onPurchaseResult.
        return resultCode;
    }

    /**
     * Starts the item list, which fetches the items and the coin balance from the server.
     *
     * @param accessToken the access token
     * @param iconDir     the directory of the item icons
     * @return the return code of this module
     */
    public int purchaseStart(String accessToken, String iconDir) {
        Logger.logVerbose("purchaseStart()");
        clearPurchaseParams();
        this.accessToken = accessToken;
        this.iconDir = iconDir;
        startHandler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START);
        return resultCode;
    }

    /**
     * Starts the item list with the given item list JSON; only the coin balance is fetched.
     *
     * @param accessToken the access token
     * @param iconDir     the directory of the item icons
     * @param itemListJson the item list JSON
     * @return the return code of this module
     */
    public int purchaseStartWithItemList(String accessToken, String iconDir, String itemListJson) {
        Logger.logVerbose("purchaseStartWithItemList()");
        clearPurchaseParams();
        this.accessToken = accessToken;
        this.iconDir = iconDir;
        this.itemListJson = itemListJson;
        startHandler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_LIST);
        return resultCode;
    }

    /**
     * Starts the detail of one item, from which it can be bought.
     *
     * @param accessToken the access token
     * @param iconDir     the directory of the item icons
     * @param itemCode    the item code
     * @return the return code of this module
     */
    public int purchaseStartWithItemCode(String accessToken, String iconDir, String itemCode) {
        Logger.logVerbose("purchaseStartWithItemCode()");
        clearPurchaseParams();
        this.accessToken = accessToken;
        this.iconDir = iconDir;
        this.itemCode = itemCode;
        startHandler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_CODE);
        return resultCode;
    }

    /**
     * Starts the coin charge option picker for an item.
     *
     * @param accessToken the access token
     * @param itemCode    the item code
     * @param coinBalance the coin balance
     * @return the return code of this module
     */
    public int purchaseStartCoinSelect(String accessToken, String itemCode, String coinBalance) {
        Logger.logVerbose("purchaseStartCoinSelect()");
        clearPurchaseParams();
        this.accessToken = accessToken;
        this.itemCode = itemCode;
        this.coinBalance = coinBalance;
        startHandler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_COIN_SELECT);
        return resultCode;
    }

    /**
     * Starts the coin charge of the settlement type: "8" Google Play, "D" Amazon, any other the web.
     *
     * @param accessToken the access token
     * @param coinId      the coin id
     * @param settlementType the settlement type
     * @return the return code of this module
     */
    public int purchaseStartCoinCharge(String accessToken, int coinId, String settlementType) {
        Logger.logVerbose("purchaseStartCoinCharge()");
        clearPurchaseParams();
        this.accessToken = accessToken;
        this.coinId = coinId;
        this.settlementType = settlementType;
        startHandler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_COIN_CHARGE);
        return resultCode;
    }

    /**
     * Shows the terms of service.
     *
     * @return the return code of this module
     */
    public int showTerms() {
        Logger.logVerbose("showTerms()");
        clearPurchaseParams();
        startHandler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_SHOW_TERMS);
        return resultCode;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// requestCode is not checked, and data is passed on without being read.
    	onPurchaseResult(resultCode, data);
	}

    /**
     * Maps the stored purchase result and error code to the return code of this module.
     *
     * @param activityResult the result code of the finished activity
     * @param intent         the data returned by the finished activity
     */
    public void onPurchaseResult(int activityResult, Intent intent) {
        Logger.logDebug("mPurchaseResult=" + purchaseResult);
        Logger.logDebug(String.format("mPurchaseErrorCode=0x%1$x", errorCode));
        if (purchaseResult == PurchaseResult.RESULT_OK) {

            // Success requires purchaseDone or a non-empty item code. Otherwise a RESULT_OK
            // purchase is still reported as a cancel.
            if (purchaseDone || itemCode.length() != 0) {
                resultCode = GGEE_OK;
            } else {
                resultCode = GGEE_ERROR_CANCEL;
            }
        } else if (purchaseResult == PurchaseResult.UNKNOWN && errorCode == 0) {
            resultCode = GGEE_ERROR_UNKNOWN;
        } else {
            // An error code of 0 with a canceled result means the user backed out.
            if (errorCode == 0) {
                Logger.logDebug("mError=GGEE_ERROR_CANCEL");
                resultCode = GGEE_ERROR_CANCEL;
            } else if ((errorCode & ~0xffff) == 2142240768) {
                Logger.logVerbose("mError=GGEE_ERROR_BAD_ARGUMENT");
                resultCode = GGEE_ERROR_BAD_ARGUMENT;
            } else if ((errorCode & ~0xffff) == 2146435072) {
                Logger.logVerbose("mError=GGEE_ERROR_NETWORK");
                resultCode = GGEE_ERROR_NETWORK;
            } else if (errorCode == 2145386502) {
                resultCode = GGEE_ERROR_CANCEL;
            } else if (errorCode == 2141192197) {
            	resultCode = GGEE_ERROR_CANCEL;
            } else {
                Logger.logVerbose("mError=GGEE_ERROR_UNKWON");
                resultCode = GGEE_ERROR_UNKNOWN;
            }
        }

        // Opened on every path, including cancel and unknown.
        if (finishListener != null) {
            finishListener.setOpen(true);
        }
    }

    public void setActivity(Activity activity2) {
    	this.activity = activity2;
    }

    public void setPurchaseListener(BalanceListener purchaseWrapper) {
    	this.listener = purchaseWrapper;
    }

    public void setAppId(String appId) {
    	this.appId = appId;
    }


}
