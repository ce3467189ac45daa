/*
 * Runs in-app coin purchases and recovers ones that did not finish. create/init starts the billing
 * helper asynchronously and reports the setup result through the listener. extractDataConsole or
 * extractDataSocial then fill the shared PurchaseParams, and runPurchase fetches server values and
 * launches the purchase flow on the main thread. The finished callback checks the developer
 * payload and passes the purchase to a background consume that charges coins on the server. Each
 * purchase is kept in an encrypted JSON map in preferences, keyed by order id, until its charge or
 * error report succeeds. The two recovery passes replay that map and the billing inventory under
 * the static consumeLock.
 */
package com.norratro.purchase.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.norratro.purchase.CoinChargeNotifier;
import com.norratro.utils.AesCipher;
import com.norratro.utils.android.PrefReader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入フローの制御を行うクラスです.
 * <p>
 * コイン購入、コンソールアイテム購入がこのクラスで管理されます.
 * <p>
 * バージョン 3 APIを使用しています.<br>
 */
public final class InAppBillingV3 {

	/**
	 * The epoch milliseconds are cast to int, which keeps only the low 32 bits.
	 * recoveryGetPurchase, recoveryGGEEWebApi and the recovery listener's cancel step all pass
	 * this same value to the notifier, so show and cancel match across instances.
	 */
	static final int startTime = (int) System.currentTimeMillis();

	/**
	 * The lock is static, so every instance shares it. This includes the separate instance that
	 * startRecovery builds, so a live consume never overlaps either recovery pass.
	 */
	static final ReentrantLock consumeLock = new ReentrantLock();

	/**
	 * Inappbillingライブラリヘルパクラスオブジェクト
	 */
	private SNSEventListener mHelper;
	/**
	 * ゲーム側から受け取ったContext
	 */
	Context mContext;

	/**
	 * 購入処理初期化フラグ
	 */
	boolean onInitDone = false;

	/**
	 * 取り込み処理完了フラグ
	 *
	 */
	private boolean onExtractDone = false;

	/**
	 * リカバリー完了フラグ
	 */
	boolean isUpdateRecovery = false;

	/**
	 * 購入情報
	 */
	PurchaseParams mGgeePurchase;

	/**
	 * 呼び出し元のリスナー
	 */
	PurchaseListener mListener;

	/**
	 * 呼び出し元のリカバリーレスナー
	 */
	BalanceListener mRecoveryListener;

	/**
	 * runPurchase sets this, and startIntentSenderForResult reads it later on the main thread to
	 * launch the flow.
	 */
	private Activity mAct;

	/**
	 * Instances come only from create or startRecovery, and both of them call init on the new
	 * object.
	 */
	private InAppBillingV3() {

		BillingLog.logVerboseIfVerbose("Constructor");
	}

	/**
	 * インスタンス生成とinit関数を呼び出し
	 *
	 * @param context
	 *            activityのContext
	 * @param appId
	 *            SNSから取得したアプリID
	 * @param listener
	 *            ゲーム側から渡されるリスナ
	 * @return インスタンス
	 */
	public static InAppBillingV3 create(Context context, String appId,
			PurchaseListener listener) {
		BillingLog.logVerbose("InAppBillingV3 initialize");
		BillingLog.logVerboseWithArgs("initialize", context, appId, listener);
		final InAppBillingV3 billing = new InAppBillingV3();
		// create always passes NullRecoveryListener, so balance-recovery results from an instance
		// made here are not delivered to the caller.
		billing.init(context, appId, listener,
				NullRecoveryListener.getInstance());
		return billing;
	}

	/**
	 * デベロッパーペイロードに使う乱文字列生成
	 *
	 * @param count
	 *            取得文字列数
	 * @return 乱数文字列
	 */
	private static String getRandomString(final int count) {
		BillingLog.logVerboseWithArgs("getRandomString", count);

		// Each character is picked uniformly from the 62 letters and digits, so count 5 gives a
		// string such as five mixed characters. updatePurchase calls it twice per write.
		final Random raed = new Random();
		final StringBuffer b = new StringBuffer();
		final String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		for (int i = 0; i < count; i++) {
			b.append(str.charAt(raed.nextInt(str.length())));
		}
		return b.toString();
	}

	/**
	 * 初期化処理
	 *
	 * @param context
	 *            Activityのコンテキスト
	 * @param appId
	 *            SNSから取得したアプリID
	 * @param listener
	 *            リスナー
	 * @param recoveryListener
	 *            ゲーム側から渡されるリスナ
	 */
	private void init(Context context, String appId, PurchaseListener listener,
			BalanceListener recoveryListener) {
		BillingLog.logVerboseWithArgs("init", context, appId, listener,
				recoveryListener);
		// Both arguments are required. The NullPointerException is thrown before any setup starts.
		if (context == null || appId == null) {
			BillingLog.logVerboseIfVerbose("NullPointerException");
			throw new NullPointerException();
		}
		BillingLog.initLogFile(context);
		// onInitDone becomes true only inside the setup callback, so this check fires only if init
		// runs again on an instance whose setup already succeeded.
		if (onInitDone) {
			BillingLog.logVerboseIfDebug("onInitDone : already set up");
			throw new IllegalStateException("already set up");
		}
		BillingLog.logVerboseIfDebug("Starting init");
		cleanFields();
		// セーフティチェック用公開鍵をセット
		mHelper = new SNSEventListener(context,
				"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxDLoYV1Pzbr5sQ+Q+QvDA00t/Mox0qveWKTt8iWpAfIJ32BdMorbNDD0NujJyTn97VzDQBX6aiAQV3IQ+HPTocKKoUWGMqjpK/VDWt4JIM/jkvKjwXeiFyxesw5UiXkzPBwoyYvyOUG8dH1IIBn7338dwG/Mh3Ba6KAqnE8GR8NShvFaAiqMxGwT9hiRQvAnkrS7I/FMifasfGa1WP4tyId9pgp2uX4UI2n4cDxRk4yaEh5Cs6fEdN0Tm9b8MWLRqJf5wErJ12ZTtVlOTkmv3gQNvRGbGa3xeiNHIgakhPu1YQNqQXs6JLds5p21F7Vu64A/yP2ksVo34gRgWv167QIDAQAB");
		mContext = context;
		mGgeePurchase = new PurchaseParams();
		mGgeePurchase.setAppId(appId);
		// A null listener is replaced by a no-op listener, so the callbacks below can call
		// mListener without null checks.
		if (listener != null) {
			BillingLog.logVerboseIfVerbose("set inAppBillingV3Listener");
			mListener = listener;
		} else {
			BillingLog.logVerboseIfVerbose("set inAppBillingV3<Null>Listener");
			mListener = NullBillingListener.getInstance();
		}
		if (recoveryListener != null) {
			BillingLog.logVerboseIfVerbose("set recoverListener");
			mRecoveryListener = recoveryListener;
		} else {
			BillingLog
					.logVerboseIfVerbose("set InAppBillingV3NullRecoveryListener");
			mRecoveryListener = NullRecoveryListener.getInstance();
		}
		BillingLog.logVerboseIfVerbose("Starting setup");

		// Setup is asynchronous. Until the success callback sets onInitDone, both extract methods
		// return false. Success is also reported through onResultError with RESULT_OK, and the
		// recovery listener uses that signal to start recovery.
		mHelper.startSetup(new SetupFinishedListener() {
			@Override
			public void onSetupFinished(OperationResult result) {
				BillingLog.logVerboseWithArgs("Setup finished.", result);

				if (result.isSuccess()) {
					BillingLog.logVerboseIfDebug("Setup successful.:");
					onInitDone = true;
					mListener.onResultError(ResultCode.RESULT_OK);
				} else {
					BillingLog.logVerboseIfVerbose("Setup not success");
					// REMOTE_EXCEPTION is passed on as itself. Every other setup failure reaches
					// the listener as RESULT_BILLING_UNAVAILABLE, with the detailed message only
					// sent to ErrorReporter.
					if (result.getResultCode() == ResultCode.REMOTE_EXCEPTION) {
						BillingLog.logWarning("Problem service disconnected: "
								+ result);
						ErrorReporter.reportServiceDisconnected();
						mListener
								.onResultError(ResultCode.REMOTE_EXCEPTION);
					} else {
						BillingLog.logWarning("Problem setting up in-app billing: "
								+ result);
						ErrorReporter.reportError(result.getMessage());
						mListener
								.onResultError(ResultCode.RESULT_BILLING_UNAVAILABLE);
					}
				}
			}
		});
	}

	/**
	 * リカバリー処理を呼ぶスレッド
	 *
	 * @param context
	 *            Activityのコンテクスト
	 * @param appId
	 *            アプリケーションID
	 * @param listener
	 *            リスナー
	 */
	public static void startRecoveryAsync(final Context context,
			final String appId, final BalanceListener listener) {
		BillingLog.logVerboseWithArgs("startRecoveryAsync", context, appId,
				listener);

		// startRecovery is static synchronized, so several async calls run one after another on
		// the class lock.
		new Thread(new Runnable() {
			public void run() {
				startRecovery(context, appId, listener);
			}
		}).start();
	}

	/**
	 * 購入成功時に呼び出され、消費処理を非同期で実行する。
	 */
	private void consumeAsync(final PurchaseInfo purchase) {
		BillingLog.logVerboseWithArgs("consumeAsync", purchase);
		// This runs on a new thread because runConsume makes server calls and a helper consume.
		// consumeLock keeps it from overlapping recovery, and the finally block releases the lock
		// whether runConsume returns or throws.
		new Thread(new Runnable() {
			public void run() {
				BillingLog.logVerboseIfVerbose("Starting consumption.");
				BillingLog.logVerboseIfVerbose("asyncConsume lock");
				consumeLock.lock();
				try {
					// The coin-only and social flags are read from mGgeePurchase when the thread
					// runs, not when the purchase finished.
					runConsume(purchase, mGgeePurchase.isChargeCoinOnly(),
							mGgeePurchase.isSocialGame(), false);
				} catch (RuntimeException e) {
					BillingLog.logError("consume");
					ErrorReporter.reportRuntimeError();
					mListener
							.onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);
					return;
				} finally {
					consumeLock.unlock();
					BillingLog.logVerboseIfVerbose("asyncConsume unlock");
				}

			}
		}).start();
	}

	/**
	 * アイテム課金情報をJSONに追記して、PrefReaderで書き込む
	 *
	 * 注文番号,JSONオブジェクト（type,orgin,signature,consumme）
	 *
	 * @param purchase
	 *            アイテムの課金情報
	 * @param consume
	 *            コンソール結果
	 */
	private void updatePurchase(final PurchaseInfo purchase,
			final ResultCode consume) {
		BillingLog.logVerboseWithArgs("updatePurchase", purchase, consume);
		// A null purchase writes nothing.
		if (purchase != null) {
			JSONObject json = loadJson();
			// If nothing is stored or the stored text does not parse, a new map is started, and
			// saving it replaces the previous stored value.
			if (json == null) {
				json = new JSONObject();
			}
			JSONObject newJson = new JSONObject();
			// The raw purchase data is AES-encrypted with a fixed key and base64-encoded without
			// line wraps so it fits in a JSON string. loadPurchase decrypts with the same key
			// bytes, so the two must change together.
			String originEncode = Base64.encodeToString(AesCipher.encrypt(purchase
					.getData().getBytes(), "YSWNUaBNW27wIBEaKIgqYDIyd6Z6YftY"
					.getBytes()), Base64.NO_WRAP);
			try {
				newJson.put("type", purchase.getType());
				newJson.put("origin", originEncode);
				newJson.put("signature", purchase.getSignature());
				newJson.put("consumme", consume.getCode());
				// Each write adds two freshly drawn 5-character random segments, so the saved text
				// differs even when the same purchase is saved twice.
				newJson.put("h2K84PKwuE9fM", "86sV" + getRandomString(5)
						+ "I5ronsYGc" + getRandomString(5));
				// The map is keyed by order id. For example, savePurchase followed by
				// updatePurchase with RESULT_OK leaves one entry for the order, holding the later
				// consume code.
				json.put(purchase.getOrderId(), newJson);

				BillingLog.logVerboseIfVerbose("JSON:" + newJson.toString());

			} catch (JSONException e) {
				// After a JSONException the map is still saved, possibly without this order's
				// entry.
				BillingLog.logErrorWithThrowable("JSON Create Error:", e);
			}
			saveJson(json);
		}
	}

	/**
	 * TEST用メソッド（任意の公開鍵を使用可能）
	 *
	 * @param signature
	 *            テスト時に入力する任意の公開鍵
	 */
	public static void setDebugTag(String signature) {
		// This replaces the key that SignatureVerifier uses. The setting is static, so it affects
		// every instance.
		SignatureVerifier.setSignatureBase64(signature);
	}

	/**
	 * JSON形式でデータを保存する
	 *
	 * @param json
	 *            アイテム情報
	 */
	private void saveJson(JSONObject json) {
		BillingLog.logVerboseWithArgs("saveJson", json);
		// A null map is stored as an empty string, which loadJson reads back as null.
		if (json == null) {
			BillingLog.logVerboseIfVerbose("is null");
			PrefReader.write(mContext, "VFvJhSPm20lRI", "",
					"V7f81xO9kmFHQXxuowi3ujlsadf43fjB", "iBfYdbxDstm7FVmmUgL4EU");
		} else {
			PrefReader.write(mContext, "VFvJhSPm20lRI", json.toString(),
					"V7f81xO9kmFHQXxuowi3ujlsadf43fjB", "iBfYdbxDstm7FVmmUgL4EU");
		}
	}

	/**
	 * コイン購入実行 コイン購入を実行する
	 *
	 * @param isItemPurchasey
	 *            true:コインプリペイド（コインのみ）false:コインアイテム購入
	 * @param isSocial
	 *            true:ソーシャル
	 * @param isRrecovery
	 *            リカバリー処理時使用か否か
	 * @return 購入に成功した場合trueを返す
	 */
	private boolean runGgeeChargeCoin(final PurchaseInfo purchase,
			ResultCode consumeResult, final OperationResult result,
			final boolean isItemPurchasey, final boolean isSocial,
			final boolean isRrecovery) {
		// Returns true only when the consume was OK and the server completion returned 0. On that
		// path the stored record is removed and the listener gets onNotify. Every other path ends
		// in an error dialog.
		BillingLog.logVerboseWithArgs("runGgeeChargeCoin", purchase,
				consumeResult, result, isItemPurchasey, isSocial, isRrecovery);
		boolean success = false;
		if (consumeResult.isOk()) {
			// 枠消費完了コネクションを呼び出し
			int resultcode = 0;
			String paymentId = "";
			// The social flag takes precedence. Only a non-social purchase is split by the
			// coin-only flag between the two completion calls, and only those two paths report a
			// paymentId.
			if (isSocial) {
				BillingLog.logVerboseIfVerbose("social game");
				resultcode = PurchaseFlow.completeCoinPurchase(
						InAppBillingV3.this, purchase);
			} else if (isItemPurchasey) {
				BillingLog.logVerboseIfVerbose("chargeCoinOnly");
				resultcode = PurchaseFlow.completeCoinPurchaseFlagged(
						InAppBillingV3.this, purchase, isRrecovery);
				paymentId = mGgeePurchase.getPaymentId();
			} else {
				BillingLog.logVerboseIfVerbose("item coin purchase");
				resultcode = PurchaseFlow.completeV3ItemCoinPurchase(
						InAppBillingV3.this, purchase, isRrecovery);
				paymentId = mGgeePurchase.getPaymentId();
			}
			// A nonzero result leaves the stored record in place, so a later recoveryGGEEWebApi
			// pass can retry the charge.
			if (resultcode == 0) {
				BillingLog.logVerboseIfVerbose("coin charge success");
				deletePurchase(purchase);
				String balanse = "";
				// The balance is fetched only for a non-social item purchase. Otherwise onNotify
				// receives an empty string.
				if (!isItemPurchasey && !isSocial) {
					BillingLog.logVerboseIfVerbose("update balance");
					balanse = PurchaseFlow.fetchBalance(InAppBillingV3.this);
				}
				// This flag tells the recovery listener that at least one charge succeeded, so it
				// then asks for a balance recovery.
				isUpdateRecovery = true;
				// The notification id is the purchase time cast to int, so only its low 32 bits
				// are used.
				CoinChargeNotifier.showChargeSuccessNotificationWithId(
						mContext, (int) purchase.getPurchaseTime());
				success = true;
				BillingLog.logVerboseIfDebug("call onFinishPurchase");
				mListener.onNotify(balanse, paymentId);
			} else {
				BillingLog.logVerboseIfVerbose("coin charge fail");
				mListener
						.onDialogRequested(DialogId.DIALOG_ID_CONNECTION_ERROR);
			}
		} else {
			BillingLog.logVerboseIfVerbose("consume error");
			// コンソーム処理にエラーが出た場合のエラー処理
			int resultcode = PurchaseFlow.consumePurchaseError(
					InAppBillingV3.this, purchase, consumeResult);
			if (resultcode == 0) {
				BillingLog.logVerboseIfVerbose("consume error success");
				deletePurchase(purchase);
			}
			// recoveryGGEEWebApi passes a null result, and recovery calls set isRrecovery, so
			// neither of them reports here.
			if (!isRrecovery && result != null) {
				BillingLog.logVerboseIfVerbose("consume error fail");
				ErrorReporter.reportError(result.getMessage());
			}
			mListener
					.onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR_ALL_FINISH);
		}
		return success;
	}

	/**
	 * 課金成功後のコンソール実行 コンソールを実行する
	 *
	 * @param purchase
	 *            購入情報
	 * @param isItemPurchasey
	 *            true:コインプリペイド（コインのみ）false:コインアイテム購入
	 * @param isSocial
	 *            true:ソーシャル
	 * @param isRrecovery
	 *            リカバリー処理時使用か否か
	 * @return 購入に成功した場合trueを返す
	 */
	private boolean runConsume(final PurchaseInfo purchase,
			final boolean isItemPurchasey, final boolean isSocial,
			final boolean isRrecovery) {

		BillingLog.logVerboseWithArgs("run consume", purchase,
				isItemPurchasey, isSocial, isRrecovery);
		boolean success = false;
		// The purchase must be registered before anything is stored. If registration fails, only
		// the communication-error dialog is shown and the method returns false.
		int registerResult = PurchaseFlow.registerPurchaseInfo(
				InAppBillingV3.this, purchase);

		if (registerResult != 0) {
			BillingLog.logVerboseIfVerbose("");
			mListener.onDialogRequested(DialogId.DIALOG_ID_COMMNICATION_ERROR);
		} else {
			// エラーステータス初期化
			OperationResult result = null;
			ResultCode consumeResult = ResultCode.RESULT_OK;
			// コンソールを行うために購入情報を保存する
			savePurchase(purchase);
			result = new OperationResult(RequestCode.CONSUME_PURCHASE,
					ResultCode.RESULT_OK, "");

			try {
				BillingLog.logVerboseIfVerbose("call consume");
				mHelper.consume(purchase);
				// After a successful consume, the stored entry is rewritten with RESULT_OK so a
				// recovery pass sends it to the charge step rather than the error step.
				updatePurchase(purchase, ResultCode.RESULT_OK);
			} catch (PurchaseException exception) {
				BillingLog.logDebugWithThrowable("consume Error", exception);
				result = exception.getError();
				// The failure code replaces RESULT_OK, which makes runGgeeChargeCoin take its
				// consume-error branch.
				consumeResult = result.getResultCode();
				if (!isRrecovery) {
					BillingLog.logVerboseIfVerbose("consume/recovery");
					ErrorReporter.reportError(result.getMessage());
				}
				deletePurchase(purchase);
			}
			success = runGgeeChargeCoin(purchase, consumeResult, result,
					isItemPurchasey, isSocial, isRrecovery);

		}
		return success;

	}

	/**
	 * 検証結果を返す。 デベロッパペイロードが正しい文字列あるかどうか確認する。
	 *
	 * @param p
	 *            購入情報
	 * @return 検証として正常ならtrue
	 */
	final boolean verifyDeveloperPayload(final PurchaseInfo p) {

		BillingLog.logVerboseWithArgs("verifyDeveloperPayload", p);

		String payload = p.getDeveloperPayload();
		BillingLog.logVerboseWithArgs("payload:", payload);
		// The expected payload is rebuilt from the current mGgeePurchase, so mGgeePurchase must
		// not change between launching the flow and this check. A null payload on the purchase
		// compares unequal and fails.
		if (createDeveloperPayload().equals(payload)) {
			BillingLog.logVerboseIfVerbose("verifyDeveloperPayload : true");
			return true;
		} else {
			BillingLog.logDebug("verifyDeveloperPayload : false");
			return false;
		}
	}

	/**
	 * 購入情報からデベロッパーペイロードをDeveloperPayloadに変換する
	 *
	 * @param p
	 *            購入情報
	 * @return デベロッパーペイロードから生成したDeveloperPayload
	 */
	private DeveloperPayload getRecoveryPayload(final PurchaseInfo p) {

		BillingLog.logVerboseWithArgs("recoveryGoogleV1GetPayload", p);
		// Unlike the recovery loops, this also copies the item code and payment id from the
		// payload into the shared PurchaseParams.
		DeveloperPayload payload = new DeveloperPayload(p.getDeveloperPayload(),
				false);
		mGgeePurchase.setAccessToken(payload.getAccessToken());
		mGgeePurchase.setCoinIdFromString(p.getProductId());
		mGgeePurchase.setSocialGame(payload.isSocialGame());
		mGgeePurchase.setSettlementType(payload.getSettlementType());
		mGgeePurchase.setItemCode(payload.getItemCode());
		mGgeePurchase.setPaymentId(payload.getPaymentId());
		BillingLog.logVerboseIfVerbose("payload:" + payload.toString());
		return payload;

	}

	/**
	 * リカバリークラスを直接使い復元処理を行うメソッド
	 *
	 * @param context
	 *            Activityのコンテクスト
	 * @param appId
	 *            アプリケーションID
	 * @param recoveryListener
	 *            リスナ
	 */
	static synchronized void startRecovery(Context context, String appId,
			BalanceListener recoveryListener) {

		BillingLog.logVerboseWithArgs("startRecovery:", context, appId,
				recoveryListener);
		try {
			// The same new instance is passed to the listener twice. Exceptions from init, such as
			// a null context or appId, are logged and not rethrown. The recovery work itself
			// starts later, in the listener's setup callback.
			InAppBillingV3 inAppBillingV3 = new InAppBillingV3();
			PurchaseListener listener = new RecoveryInAppBillingV3Listener(
					Objects.requireNonNull(inAppBillingV3), inAppBillingV3);

			inAppBillingV3.init(context, appId, listener, recoveryListener);
		} catch (Exception e) {
			BillingLog.logErrorWithThrowable("Recovery:" + e.toString(), e);
		}
	}

	/**
	 * ウェブAPIのリカバリー処理
	 *
	 * @param p
	 *            購入情報
	 */
	private void recoverWebApiPurchase(PurchaseInfo p) {
		BillingLog.logVerboseWithArgs("start: recoveryGoogleV1GGeeWebApi", p);
		// This is used for stored entries whose payload could not be parsed. The purchase is not
		// consumed again here; only the server charge is retried.
		getRecoveryPayload(p);
		recoverChargeCoin(p);
	}

	/**
	 * ウェブAPIコイン充電
	 *
	 * @param p
	 *            購入情報
	 */
	private void recoverChargeCoin(PurchaseInfo p) {
		BillingLog.logVerboseWithArgs("recoveryGoogleV1ChargeCoin", p);
		int resultcode;
		// Neither path calls the listener. A nonzero result leaves the stored record for a later
		// pass.
		if (mGgeePurchase.isSocialGame()) {
			BillingLog.logVerboseIfVerbose("runCoinPurchaseComplete");
			resultcode = PurchaseFlow.completeCoinPurchaseWithLog(
					InAppBillingV3.this, p);
		} else {
			BillingLog.logVerboseIfVerbose("runPurchaseItemCoinPurchaseComplete");
			resultcode = PurchaseFlow.completeItemCoinPurchase(InAppBillingV3.this,
					p);
		}
		if (resultcode == 0) {
			BillingLog.logVerboseIfVerbose("V1 CoinCharge success");
			deletePurchase(p);
			isUpdateRecovery = true;
			CoinChargeNotifier.showChargeSuccessNotificationWithId(mContext,
					(int) p.getPurchaseTime());
		}
	}

	/**
	 * リカバー処理中のコンソール処理 消費行い、正常時は次の処理に渡す。エラー時は処理を中断。
	 *
	 * @param p
	 *            　購入情報
	 */
	private void recoverPurchase(PurchaseInfo p) {
		BillingLog.logVerboseWithArgs("start: recoveryGoogleV1Purchase", p);
		getRecoveryPayload(p);

		// This follows runConsume's store, consume and mark order, but skips registration. A
		// consume failure deletes the record and skips the charge.
		savePurchase(p);
		try {
			BillingLog.logVerboseIfVerbose("call consume");
			mHelper.consume(p);
			updatePurchase(p, ResultCode.RESULT_OK);

		} catch (PurchaseException exception) {
			BillingLog.logDebugWithThrowable("consume Error", exception);
			deletePurchase(p);
			return;
		}
		recoverChargeCoin(p);
	}

	/**
	 * クラスフィールドの値の初期化
	 */
	private void cleanFields() {
		BillingLog.logVerboseIfVerbose("cleanFields");
		// Both flags start false, so runPurchase is refused until an extract call succeeds, and no
		// balance recovery runs until a charge succeeds.
		isUpdateRecovery = false;
		onExtractDone = false;

	}

	/**
	 * 購入情報に基づいてコンソールを実行するために購入情報を保存します
	 *
	 * @param purchase
	 *            購入情報
	 */
	private void savePurchase(final PurchaseInfo purchase) {
		BillingLog.logVerboseWithArgs("savePurchase", purchase);
		// The entry is stored with whatever consume result the purchase currently carries.
		// recoveryGGEEWebApi later branches on that value.
		updatePurchase(purchase, purchase.getConsumeResult());
	}

	/**
	 * 購入フローを開始する
	 */
	final void startIntentSenderForResult() {
		BillingLog.logVerboseIfVerbose("startIntentSenderForResult");
		try {

			BillingLog.logVerbose("startIntentSenderForResult");

			// The payload comes from the current mGgeePurchase, the same source
			// verifyDeveloperPayload uses when the flow finishes.
			String payload = createDeveloperPayload();
			String coinId = mGgeePurchase.getFormattedCoinId();

			// The listener's onCancel is called before every launch.
			mListener.onCancel();
			// The callback fires only if the host Activity forwards its results through
			// handleActivityResult.
			mHelper.launchPurchaseFlow(mAct, coinId, "inapp",
					93761, mPurchaseFinishedListener,
					payload);
		} catch (RuntimeException e) {
			BillingLog.logErrorWithThrowable("IntentSender:" + e, e);
			ErrorReporter.reportRuntimeError();
			mListener.onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);
		}

	}

	/**
	 * 消費に成功した購入情報削除
	 *
	 * @param purchase
	 *            購入情報
	 */
	private void deletePurchase(PurchaseInfo purchase) {
		BillingLog.logVerboseWithArgs("deletePurchase", purchase);
		if (purchase == null) {
			BillingLog.logVerboseIfVerbose("is null");
			return;
		}
		// If nothing is stored, there is nothing to delete. Removing an order id that is not in
		// the map changes nothing, but the map is still saved.
		JSONObject json = loadJson();
		if (json == null) {
			BillingLog.logVerboseIfVerbose("load null");
			return;
		}
		BillingLog.logVerboseIfVerbose("json.remove");
		json.remove(purchase.getOrderId());
		saveJson(json);
	}

	/**
	 * コイン購入に使うペイロードを生成する
	 *
	 * @return ペイロード
	 */
	private String createDeveloperPayload() {
		BillingLog.logVerboseIfVerbose("createDeveloperPayload");
		DeveloperPayload payload = new DeveloperPayload(mGgeePurchase, true);
		String trash = payload.getPayload();
		return trash;

	}

	/**
	 * Setup完了時点で購入情報を復元し、復元したものからコンソールを実行します
	 */
	final synchronized void recoveryGetPurchase() {

		BillingLog.logVerboseIfVerbose("recoveryGetPurchase");

		PurchaseRegistry inv = null;
		try {
			BillingLog.logVerboseIfVerbose("start get Purchases");
			// This asks the billing service for purchases it still holds. A query error or a null
			// inventory returns before the lock is taken.
			inv = mHelper.queryInventory();

		} catch (PurchaseException e) {
			BillingLog.logError("getPurchase Error :" + e);
			return;
		}
		if (inv == null) {
			BillingLog.logVerboseIfDebug("recoveryGetPurchase :inv null");
			return;
		}
		List<PurchaseInfo> purchases = inv.getPurchases();
		if (!purchases.isEmpty()) {
			BillingLog.logVerboseIfVerbose("purchases not empty");
			// The recovery notification is shown once per pass, no matter how many purchases are
			// found.
			CoinChargeNotifier.showRecoveryNotification(mContext, startTime,
					System.currentTimeMillis());
		}
		BillingLog.logVerboseIfVerbose("recoveryGetPurchase try lock");
		consumeLock.lock();
		try {
			for (PurchaseInfo p : purchases) {
				BillingLog.logVerboseIfVerbose("loop Consume Recovery ");
				DeveloperPayload payload = null;
				try {
					payload = new DeveloperPayload(p.getDeveloperPayload(),
							true);
				} catch (NullPointerException e) {
					BillingLog.logVerboseIfVerbose("NullPointerException");
					recoverPurchase(p);
					continue;
				}
				mGgeePurchase.setAccessToken(payload.getAccessToken());
				mGgeePurchase.setCoinIdFromString(p.getProductId());
				mGgeePurchase.setSocialGame(payload.isSocialGame());
				mGgeePurchase.setSettlementType(payload.getSettlementType());
				// Inventory purchases always go in as coin-only and recovery, so a non-social one
				// is completed through completeCoinPurchaseFlagged.
				runConsume(p, true, mGgeePurchase.isSocialGame(), true);
			}
		} finally {
			consumeLock.unlock();
			BillingLog.logVerboseIfVerbose("recoveryGetPurchase unlock");
		}
	}

	/**
	 * 課金途中に失敗したものからコンソールを実行する
	 */
	final synchronized void recoveryGGEEWebApi() {

		BillingLog.logVerboseIfVerbose("recoveryGGEEWebApi");

		BillingLog.logVerboseIfVerbose("recoveryGGEEWebApi try lock");
		consumeLock.lock();
		try {
			// Entries come from the encrypted preference map, not from the billing service.
			List<PurchaseInfo> purchases = loadPurchase();
			if (purchases == null) {
				BillingLog.logVerboseIfDebug("Purchases == null");
				return;
			}
			if (!purchases.isEmpty()) {
				BillingLog.logVerboseIfVerbose("purchase Empty");
				CoinChargeNotifier.showRecoveryNotification(mContext,
						startTime, System.currentTimeMillis());
			}
			for (PurchaseInfo p : purchases) {
				BillingLog.logVerbose("purchase:" + p.toString());
				DeveloperPayload payload = null;
				try {
					payload = new DeveloperPayload(p.getDeveloperPayload(),
							true);
				} catch (NullPointerException e) {
					recoverWebApiPurchase(p);
					continue;
				}
				mGgeePurchase.setAccessToken(payload.getAccessToken());
				mGgeePurchase.setCoinIdFromString(p.getProductId());
				mGgeePurchase.setSocialGame(payload.isSocialGame());
				mGgeePurchase.setSettlementType(payload.getSettlementType());
				// The stored consume code picks the branch: entries marked RESULT_OK retry the
				// server charge, and others retry the error report. The result is null, so nothing
				// is sent to ErrorReporter.
				runGgeeChargeCoin(p, p.getConsumeResult(), null, true,
						payload.isSocialGame(), true);
			}
		} finally {
			consumeLock.unlock();
			BillingLog.logVerboseIfVerbose("recoveryGGEEWebApi unlock");
		}
	}

	/**
	 * 保存済みのJSONを読み込む
	 *
	 * @return JSONファイル(アイテム情報)
	 */
	private JSONObject loadJson() {
		BillingLog.logVerboseIfVerbose("loadJson");
		JSONObject json = null;
		// The preference name and the two key strings must match those in saveJson.
		String jsonString = PrefReader.read(mContext, "VFvJhSPm20lRI",
				"V7f81xO9kmFHQXxuowi3ujlsadf43fjB", "iBfYdbxDstm7FVmmUgL4EU");
		if (jsonString == "") {
			BillingLog.logVerboseIfDebug("list is Null");
		} else {
			try {
				// Text that fails to parse is ignored, and null is returned just as for an empty
				// store.
				json = new JSONObject(jsonString);
			} catch (JSONException e) {

			}
		}
		return json;
	}

	/**
	 * JSONファイルより、保存されている購入情報を読み込む
	 *
	 * @return 購入情報
	 */
	private List loadPurchase() {
		BillingLog.logVerboseIfVerbose("loadPurchase");
		List<PurchaseInfo> purchase = new ArrayList<PurchaseInfo>();
		JSONObject json = loadJson();
		if (json == null) {
			BillingLog.logVerboseIfDebug("loadJson : null");
			return purchase;
		}
		// Each key is an order id. An entry that fails JSON reading or decoding is logged and
		// skipped, while the remaining entries still load.
		for (Iterator<?> iterator = json.keys(); iterator.hasNext();) {
			BillingLog.logVerboseIfVerbose("json has next");
			try {
				JSONObject name = json.getJSONObject((String) iterator.next());
				BillingLog.logVerboseIfVerbose("json:" + name.toString());

				String origin = null;
				byte[] extraBuffer = Base64.decode(name.getString("origin"),
						Base64.NO_WRAP);
				origin = new String(AesCipher.decrypt(extraBuffer,
						"YSWNUaBNW27wIBEaKIgqYDIyd6Z6YftY".getBytes()), "UTF-8");
				PurchaseInfo p = new PurchaseInfo(name.getString("type"), origin,
						name.getString("signature"));
				// The stored consume code is turned back into a ResultCode, and recoveryGGEEWebApi
				// branches on it.
				p.setConsumeResult(ResultCode.fromCode(name.getInt("consumme")));
				purchase.add(p);
			} catch (JSONException e) {
				BillingLog.logError("LOAD JSON ERROR:" + e);

			} catch (UnsupportedEncodingException e) {
				BillingLog.logError("LOAD JSON ERROR:" + e);
			}
		}
		return purchase;
	}

	PurchaseParams getGgeePurchase() {
		BillingLog.logVerboseWithArgs("getGgeePurchase", mGgeePurchase);
		return mGgeePurchase;
	}

	/**
	 * 購入処理実行処理
	 *
	 * @param activity
	 */
	public void runPurchase(Activity activity) {

		BillingLog.logVerboseWithArgs("runPurchase()", activity);
		// An extract call must have succeeded first. Otherwise this throws IllegalStateException
		// before the Activity is checked.
		if (!onExtractDone) {
			BillingLog.logVerboseIfVerbose("is not init");
			throw new IllegalStateException();
		}
		if (activity == null) {
			BillingLog.logVerboseIfVerbose("Activity is null");
			throw new NullPointerException();
		}
		mAct = activity;
		// The payment id and then the in-app key are fetched in order. If either fetch fails, this
		// method returns without launching anything.
		if (!PurchaseFlow.fetchPaymentId(InAppBillingV3.this)) {
			BillingLog.logVerboseIfDebug("getPaymentID fail");
			return;
		}
		if (!PurchaseFlow.fetchInAppKey(InAppBillingV3.this)) {
			BillingLog.logVerboseIfVerbose("GetInAppKey fail");
			return;
		}
		// The launch is posted to the main looper, so it runs on the main thread whichever thread
		// called runPurchase.
		final Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable() {
			@Override
			public void run() {
				BillingLog.logVerboseIfVerbose("run startIntentSenderForResult");
				startIntentSenderForResult();
			}
		});

	}

	/**
	 * 購入フロー結果処理 （Google用） ONでtrue
	 *
	 * @param requestCode
	 *            購入import完了番号
	 * @param resultCode
	 *            購入処理の結果
	 * @param data
	 *            受け取った情報
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		BillingLog.logVerboseWithArgs("handleActivityResult", requestCode,
				resultCode, data);
		// This returns the helper's own verdict on whether it handled the result. The helper is
		// null after finish.
		return mHelper.handleActivityResult(requestCode, resultCode, data);

	}

	/**
	 * ゲーム側から取得する値を取得します。 コンソール用
	 *
	 * @param intent
	 *            取得するintent
	 * @return 値の取得の成否
	 */
	public boolean extractDataConsole(final Intent intent) {

		BillingLog.logVerboseWithArgs("extractDataConsole", intent);
		if (!onInitDone) {
			BillingLog.logVerboseIfVerbose("is not init");
			return false;
		}
		// A missing coinId becomes -1, and a missing itemId also becomes -1. The extra keys must
		// be spelled exactly as written here.
		mGgeePurchase.setAccessToken(intent.getStringExtra("accessToken"));
		mGgeePurchase.setSettlementType(intent.getStringExtra("settlementType"));
		mGgeePurchase.setCoinId(intent.getIntExtra("coinId", -1));
		mGgeePurchase.setChargeCoinOnly(intent.getBooleanExtra("isChaegeCoinOnly",
				false));
		mGgeePurchase.setItemId(intent.getIntExtra("itemId", -1));
		mGgeePurchase.setSocialGame(false);

		mGgeePurchase.setItemCoinQuantity(intent.getStringExtra("itemCoinQuantity"));
		mGgeePurchase.setCoinQuantity(intent.getStringExtra("coinQuantity"));

		// The appId from init takes precedence. The intent's appId is used only when none is set.
		if (mGgeePurchase.getAppId() == null) {
			BillingLog.logVerboseIfVerbose("getAppId null");
			mGgeePurchase.setAppId(intent.getStringExtra("appId"));
		}
		if (mGgeePurchase.isChargeCoinOnly()) {
			BillingLog.logVerboseIfVerbose("ChargeCoinOnly:true");
			// For coin-only purchases, the item code is the literal string "null".
			mGgeePurchase.setItemCode("null");
		} else {
			BillingLog.logVerboseIfVerbose("ChargeCoinOnly:false");
			mGgeePurchase.setItemCode(intent.getStringExtra("itemCode"));
		}
		// A coinId of zero or below fails the extract. Fields set above stay overwritten, and
		// onExtractDone keeps its earlier value.
		if (mGgeePurchase.getCoinId() <= 0) {
			BillingLog.logVerboseIfVerbose("invalid coinId");
			return false;
		} else {
			BillingLog.logVerboseIfDebug("extractData() console "
					+ mGgeePurchase.toString());
			onExtractDone = true;
			return true;
		}

	}

	/**
	 * ゲーム側から取得する値を取得します。 ソーシャル用
	 *
	 * @param intent
	 *            取得するintent
	 * @param sessionKey
	 *            セッションキー
	 * @return 値の取得の成否
	 */
	public boolean extractDataSocial(final Intent intent, final String sessionKey) {

		BillingLog.logVerboseWithArgs("extractDataSocial", intent, sessionKey);

		if (!onInitDone) {
			BillingLog.logVerboseIfVerbose("is not init");
			return false;
		}
		mGgeePurchase.setCoinId(intent.getIntExtra("coinId", -1));
		mGgeePurchase.setPaymentId(intent.getStringExtra("paymentId"));
		mGgeePurchase.setSettlementType(intent.getStringExtra("settlementType"));
		if (mGgeePurchase.getAppId() == null) {
			BillingLog.logVerboseIfVerbose("getAppId is null");
			mGgeePurchase.setAppId(intent.getStringExtra("appId"));
		}
		// Social purchases carry the literal string "null" as their access token, along with the
		// given session key.
		mGgeePurchase.setAccessToken("null");
		mGgeePurchase.setSessionKey(sessionKey);
		mGgeePurchase.setSocialGame(true);
		if (mGgeePurchase.getCoinId() <= 0) {
			BillingLog.logVerboseIfVerbose("invalid coinId");
			return false;
		} else {
			BillingLog.logVerboseIfDebug("extractData() social "
					+ mGgeePurchase.toString());
			onExtractDone = true;
			return true;
		}
	}

	Context getContext() {
		BillingLog.logVerboseWithArgs("getContext", mContext);
		return mContext;
	}

	PurchaseListener getListener() {
		BillingLog.logVerboseWithArgs("getListener", mListener);
		return mListener;
	}

	public void finish() {
		BillingLog.logVerboseIfVerbose("finish");
		try {
			// Clearing onInitDone makes both extract methods return false from now on. The helper
			// is disposed and dropped, so later purchase calls on this instance cannot work.
			onInitDone = false;
			if (mHelper != null) {
				BillingLog.logVerboseIfVerbose("mHelper is null");
				mHelper.dispose();
			}

			mHelper = null;
		} catch (RuntimeException e) {
			BillingLog.logVerbose("finish e");
		}
	}

	/**
	 * 購入完了リスナー
	 */
	private PurchaseFinishedCallback mPurchaseFinishedListener = new PurchaseFinishedCallback() {
		// A purchase already owned gives OTHER_ERROR. A user cancel calls onComplete and reports
		// nothing. Billing unavailable gives the communication dialog, and any other failure or a
		// payload mismatch gives OTHER_ERROR_ALL_FINISH. Only a verified success reaches
		// consumeAsync.
		public void onPurchaseFinished(OperationResult result,
				PurchaseInfo purchase) {
			BillingLog.logVerboseIfVerbose("Purchase finished: "
					+ result + ", purchase: " + purchase);

			if (result.isFailure()) {
				if (result.getResultCode() == ResultCode.RESULT_ITEM_ALREADY_OWNED) {
					// 多重購入エラー
					ErrorReporter.reportError(result.getMessage());
					BillingLog.logVerboseIfVerbose("error dialog :DIALOG_ID_OTHER_ERROR");
					mListener
							.onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);
				} else {
					BillingLog.logError("Error purchasing: "
							+ result);
					BillingLog.logDebug("Error:"
							+ result.getResultCode());
					if (result.getResultCode() == ResultCode.RESULT_USER_CANCELED) {
						BillingLog.logVerbose("cancel");
						BillingLog.logVerboseIfDebug("call OnCancelPurchase");
						mListener.onComplete();
					} else {
						BillingLog.logVerboseIfVerbose("purchase is Error");
						ErrorReporter.reportError(result.getMessage());
						if (result.getResultCode() == ResultCode.RESULT_BILLING_UNAVAILABLE) {
							BillingLog.logVerboseIfVerbose("error dialog :DIALOG_ID_COMMNICATION_ERROR");
							mListener
									.onDialogRequested(DialogId.DIALOG_ID_COMMNICATION_ERROR);
						} else {
							BillingLog
									.logVerboseIfVerbose("error dialog :DIALOG_ID_OTHER_ERROR_ALL_FINISH");
							mListener
									.onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR_ALL_FINISH);
						}
					}
				}
			} else if (!verifyDeveloperPayload(purchase)) {
				BillingLog.logError("Error purchasing. Authenticity verification failed.");
				ErrorReporter.reportError(result.getMessage());
				mListener
						.onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR_ALL_FINISH);
			} else {
				BillingLog.logVerbose("Purchase successful.");
				consumeAsync(purchase);
			}

		}
	};

	@Override
	public String toString() {
		return "InAppBillingV3 [mHelper=" + mHelper + ", onInitDone="
				+ onInitDone + ", onExtractDone=" + onExtractDone
				+ ", mContext=" + mContext + ", mGgeePurchase="
				+ mGgeePurchase + ", mListener=" + mListener
				+ ", mRecoveryListener=" + mRecoveryListener
				+ ", isUpdateRecovery=" + isUpdateRecovery + ", mAct=" + mAct
				+ ", mPurchaseFinishedListener=" + mPurchaseFinishedListener
				+ "]";
	}

}
