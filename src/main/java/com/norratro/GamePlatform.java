/*
 * Process-wide singleton that holds the current context, activity and environment, resolves
 * resource ids and reads app id, user id and app key. It also runs two purchase flows. Each starts
 * a background task that waits on a ConditionFlag, then opens a purchase activity for a result.
 * handleActivityResult opens that flag when the result for the matching request code arrives. init
 * or setActivity must run first, because almost every method reads context.
 */
package com.norratro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;

import com.norratro.config.ServiceRegistry;
import com.norratro.kakao.auth.KakaoUser;
import com.norratro.purchase.BalanceManager;
import com.norratro.purchase.CoinChargeNotifier;
import com.norratro.purchase.SocialWebPurchaseActivity;
import com.norratro.purchase.billing.InAppBillingV3;
import com.norratro.session.UserSession;
import com.norratro.utils.AesCipher;
import com.norratro.utils.Base64Decoder;
import com.norratro.utils.MetaDataReader;
import com.norratro.utils.android.AppInfo;
import com.norratro.utils.android.ConditionFlag;
import com.norratro.utils.android.Logger;

import java.security.MessageDigest;

final class GamePlatform {
	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static GamePlatform INSTANCE = new GamePlatform();

	private BalanceManager purchaseHelper;
	private Context context;

	private Activity activity;

	private int purchaseRequestCode;
	private String defaultUserId = "";
	private int env;

	GgeeListener callback;
	/**
	 * Created and later nulled by PurchaseTask.doWork on its worker thread; handleActivityResult
	 * opens it for request code 238949852.
	 */
	ConditionFlag purchaseWorker;
	private PurchaseAsyncTask purchaseTask;

	/**
	 * Filled from the purchase result's "returnUrl" extra, then reported through callback.onError
	 * and cleared by UnbindTask.finishUnbind.
	 */
	String returnUrl;

	static GamePlatform getInstance() {
		return INSTANCE;
	}

	/**
	 * Splits on the first and last dot: for "R.drawable.icon" typeIndex is 1 and nameIndex is 10,
	 * giving name "icon" and type "drawable". With a single dot both indexes match and Math.min
	 * keeps the type substring from starting past its end, so the type becomes "". Returns 0 when
	 * there is no dot or when getIdentifier finds nothing.
	 */
	public int getResourceId(String resourceIdName) {
		int typeIndex = resourceIdName.indexOf(".");
		int nameIndex = resourceIdName.lastIndexOf(".");

		int returnId = 0;

		if (typeIndex != -1 && nameIndex != -1) {
			String resourceName = resourceIdName.substring(nameIndex + 1,
					resourceIdName.length());

			String resourceType = resourceIdName.substring(
					Math.min(typeIndex + 1, nameIndex), nameIndex);

			returnId = context.getResources().getIdentifier(resourceName,
					resourceType, this.context.getPackageName());
			Logger.logDebug("ResName: " + resourceName + " ResType: "
					+ resourceType + " ResIdx: " + returnId);
		} else {
			Logger.logErrorMessage("Get ResourceId Fail");
		}

		return returnId;
	}

	/**
	 * Types 6 and 12 always take the decrypt path. For other types, the metadata id is returned
	 * as-is when it parses as an int and is decrypted otherwise.
	 */
	String getAppId(int paramInt) {
		boolean getEncryptAppKey = false;
		String token = "";
		if ((paramInt == 6) || (paramInt == 12)) {
			getEncryptAppKey = true;
		} else {
			token = MetaDataReader.getApplicationId(context, env);
			try {
				// The parsed value only tests that the id is numeric; the string itself is
				// returned.
				int ret = Integer.parseInt(token);
				Logger.logDebug("ret:" + ret);
			} catch (Exception localException1) {
				getEncryptAppKey = true;
			}
		}
		if (getEncryptAppKey) {
			try {
				String applicationId = MetaDataReader.getApplicationId(context,
						env);
				// The MD5 digest of the fixed key string is 16 bytes long and serves as the
				// AesCipher key for the Base64-decoded metadata value. The result is read as
				// UTF-8.
				MessageDigest md = MessageDigest.getInstance("MD5");
				String key = "APP_ID_KEY_PLACEHOLDER";
				byte[] hashedKey = md.digest(key.getBytes());
				Base64Decoder base64Decoder = new Base64Decoder();
				byte[] data = base64Decoder.decode(applicationId);
				byte[] decrypt = AesCipher.decrypt(data, hashedKey);
				token = new String(decrypt, "UTF-8");
			} catch (Exception err) {
				Logger.logVerboseException("getAppId error", err);
				// Any decode or decrypt failure yields the invalid id -1 rather than an exception.
				token = Integer.toString(-1);
			}
		}
		return token;
	}

	private GamePlatform() {
	}

	/**
	 * Sets both context and activity. The BalanceManager is built once; later calls only hand it
	 * the new activity.
	 */
	void setActivity(Activity paramActivity) {
		Logger.logDebug("setActivity");
		this.context = paramActivity;
		this.activity = paramActivity;
		if (this.purchaseHelper == null) {
			this.purchaseHelper = new BalanceManager(this.context,
					this.activity, null, null);
			this.purchaseHelper
					.setAppId(ServiceRegistry.getInstance().getAppId());
		} else {
			this.purchaseHelper.setActivity(paramActivity);
		}
		Configuration conf = this.context.getResources().getConfiguration();
		String orientation = "landscape";

		// Any orientation other than portrait, including undefined, is reported as "landscape".
		if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = "portrait";
		}
		BalanceManager.setOrientation(orientation);
	}

	/**
	 * Sets context but not activity, so getActivity stays null until setActivity runs; env selects
	 * the MetaDataReader metadata.
	 */
	public void init(Context context, int env) {
		this.context = context;
		this.env = env;
	}

	void openPurchaseView(GgeeListener callback, String paymentId,
			String appId, String price) {
		this.callback = callback;

		// The PurchaseTask starts before the purchase activity. It blocks on purchaseWorker until
		// the result for 238949852 opens it, then reports any returnUrl through callback.onError.
		new PurchaseTask(this).execute(new Void[0]);
		Intent localIntent = new Intent(getContext(),
				SocialWebPurchaseActivity.class);
		localIntent.putExtra("paymentId", paymentId);
		localIntent.putExtra("appId", appId);
		localIntent.putExtra("price", price);

		getActivity().startActivityForResult(localIntent, 238949852);
	}

	void openGameWebPurchase(ValueCallback callback, String url, String postValues) {
		// The waiting task starts before the purchase page, so its flag normally exists when the
		// result for 238949853 arrives. It waits on the pool, leaving the page's own tasks free.
		this.purchaseTask = new PurchaseAsyncTask(callback);
		this.purchaseTask.executeTask(new Void[0]);
		Intent localIntent = new Intent(getContext(),
				GgeeGameWebPurchaseActivity.class);
		localIntent.putExtra("arguments", new String[] { url });
		if (postValues != null) {
			localIntent.putExtra("jacket_add_post", postValues);
		}
		getActivity().startActivityForResult(localIntent, 238949853);
	}

	/**
	 * Returns true only when the request code matches purchaseRequestCode and a BalanceManager
	 * exists. The two purchase branches return false even after handling their result.
	 */
	boolean handleActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
		boolean ret = true;
		Logger.logDebug("extActivityResult requestCode:" + paramInt1
				+ " resultCode:" + paramInt2 + " data:" + paramIntent);
		if (paramInt1 == this.purchaseRequestCode) {
			if (this.purchaseHelper != null) {
				this.purchaseHelper.onActivityResult(paramInt1, paramInt2, paramIntent);
				return ret;
			}
		} else if (paramInt1 == 238949852) {
			try {
				if (paramIntent != null && paramIntent.hasExtra("returnUrl")) {
					this.returnUrl = paramIntent.getStringExtra("returnUrl");
					Logger.logDebug("onActivityResult() returnUrl:"
							+ this.returnUrl);
				}
				// Releases the waiting PurchaseTask. If that task has not created the flag yet,
				// this throws and the error is only logged.
				this.purchaseWorker.setOpen(true);
			} catch (Exception err) {
				Logger.logErrorException("extActivityResult error", err);
			}
		} else if (paramInt1 == 238949853) {
			try {
				String message = "";
				if (paramIntent != null
						&& paramIntent.hasExtra("game_web_purchase_result")) {
					message = paramIntent
							.getStringExtra("game_web_purchase_result");
					Logger.logDebug("onActivityResult() message:" + message);
				}
				// purchaseTask is set by openGameWebPurchase; without one this throws and the error
				// is only logged.
				this.purchaseTask.finish(message);
			} catch (Exception err) {
				Logger.logErrorException("extActivityResult error", err);
			}
		}
		return false;
	}

	public Context getContext() {
		Logger.logDebug("Context");
		return this.context;
	}

	public void setMonetaryUnit(String unit) {
		CoinChargeNotifier.setMonetaryUnit(unit);
	}

	/**
	 * Any result for request code 65539 is claimed by returning true; only result code 131080
	 * triggers a restart.
	 */
	boolean handleSocialActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean ret = false;
		Logger.logDebug("extSocialActivityResult requestCode:" + requestCode
				+ " resultCode:" + resultCode + " data:" + data);
		if (requestCode == 65539) {
			ret = true;
			if (resultCode == 131080) {
				// Finishes the current activity, starts the main activity as a new task with
				// CLEAR_TOP, then kills this process, so the restarted activity runs in a fresh
				// process.
				getActivity().finish();

				Intent intent = new Intent("android.intent.action.MAIN");
				intent.setClassName(getContext(),
						AppInfo.getMainActivityName(getContext()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getContext().startActivity(intent);
				Process.killProcess(Process.myPid());
			}
		}
		return ret;
	}

	public Activity getActivity() {
		Logger.logDebug("getActivity");
		return this.activity;
	}

	int getEnv() {
		return env;
	}

	int isStaging() {
		String dev = MetaDataReader.getDevelopment(context, env);
		/* 「未指定」の場合は0、それ以外は1となる。 */
		int ret = 1;
		if (dev == null || dev.length() == 0) {
			ret = 0;
		} else if (dev.equals("staging")) {
			ret = 1;
		}
		return ret;
	}

	String getUserId() {
		// SDK types other than 14, 16 and 18 get defaultUserId, which is always "".
		String userId = defaultUserId;
		switch (GgeeSdk.getInstance().getSdkType()) {
		case 14:
			userId = KakaoUser.getInstance().getAppUserNo();
			break;
		case 16:
		case 18:
			userId = UserSession.getInstance().getUserNo();
			break;
		default:
			break;
		}

		return userId;
	}

	void loadAppKey() {
		String appKey = MetaDataReader.getApplicationKey(context, env);

		// A missing or empty key is skipped; a failure inside setDebugTag is logged as a warning.
		if (appKey != null && appKey.length() > 0) {
			try {
				InAppBillingV3.setDebugTag(appKey);

			} catch (Exception err) {
				Logger.logWarning("unable to decode appkey with base64.");

			}
		}

	}
}
