/*
 * Holds the inputs and registration results for one purchase. App id, credentials, coin id and the
 * social flag are set before registration. Transaction id, coin name and price are filled in from
 * the registration response and read when payment starts.
 */
package com.norratro.purchase.flow;

import com.norratro.purchase.billing.BillingLog;

/**
 * 課金に必要なデータを保持
 */
final class PurchaseData
{
	private String appId = "";
	private String accessToken = "";
	private int coinId = 0;
	private String settlementType = "";
	private boolean socialGame = false;
	private String sessionKey = "";
	private String coinPrice = "";
	private String ggeeTxId = "";
	/**
	 * Left null until registration sets it, and startPayment treats null as not ready.
	 */
	private String coinName;

	/**
	 * アプリIDを取得
	 * @return　アプリID
	 */
	final synchronized String getAppId() {
		return appId;
	}

	/**
	 *  課金コインのIDを設定する
	 * @param coinId コインのID
	 */
	final synchronized void setCoinId(int coinId) {
		BillingLog.logVerboseWithArgs("setCoinId", coinId);
		this.coinId = coinId;
	}
	/**
	 * パラメータからアプリIDを設定する
	 * @param appId　アプリID
	 */
	final synchronized void setAppId(String appId) {
		BillingLog.logVerboseWithArgs("setAppId", appId);
		// An empty id throws IllegalArgumentException, and a null id throws NullPointerException
		// from length().
		if (appId.length() == 0) {
			throw new IllegalArgumentException();
		}
		this.appId = appId;
	}

	/**
	 * ソーシャルゲームから課金する場合に true になる
	 * @param socialGame boolean
	 */
	final synchronized void setSocialGame(boolean socialGame) {
		BillingLog.logVerboseWithArgs("setSocialGame", socialGame);
		this.socialGame = socialGame;
	}

	final synchronized String getAccessToken() {
		return accessToken;
	}

	final synchronized void setAccessToken(String accessToken) {
		BillingLog.logVerboseWithArgs("setAccessToken", accessToken);
		// Same rule as setAppId: an empty token is rejected.
		if (accessToken.length() == 0) {
			throw new IllegalArgumentException();
		}
		this.accessToken = accessToken;
	}

	/**
	 * コインのIDを取得
	 * @return　コインのID
	 */
	final synchronized int getCoinId() {
		return coinId;
	}

	/**
	 * セッションキーを設定
	 * @param sessionKey　セッションキー
	 */
	final synchronized void setSessionKey(String sessionKey) {
		BillingLog.logVerboseWithArgs("setSessionKey", sessionKey);
		// No empty check here, unlike setAppId and setAccessToken.
		this.sessionKey = sessionKey;
	}
	
	/**
	 * Stored as text from the registration response and parsed only in getCoinPrice.
	 */
	public void setCoinPrice(String mCoinPrice) {
		BillingLog.logVerboseWithArgs("setmCoinPrice",mCoinPrice);
		this.coinPrice = mCoinPrice;
	}
		
	/**
	 * ソーシャルゲームから課金する場合に true になる
	 * @return boolean
	 */
	final synchronized boolean isSocialGame() {
		return this.socialGame;
	}

	/**
	 * セッションキーを取得
	 * @return　セッションキー
	 */
	final synchronized String getSessionKey() {
		return this.sessionKey;
	}
	
	/**
	 * 課金のトランザクションIDをセットする
	 * @param mGgeeTxId　トランザクションID
	 */
	public void setGgeeTxId(String mGgeeTxId) {
		BillingLog.logVerboseWithArgs("setmGgeeTxId",mGgeeTxId);
		this.ggeeTxId = mGgeeTxId;
	}

	/**
	 * 課金するコインの金額を取得
	 * @return　課金するコインの金額
	 */
	public int getCoinPrice() {
		// Parses as a float and truncates toward zero, so "150.00" gives 150 and "99.9" gives 99.
		// The empty default throws NumberFormatException.
		return (int)Float.parseFloat(coinPrice);
	}

	/**
	 * コインの名前をセット
	 * @param mycardCoinName コインの名前
	 */
	public void setCoinName(String mycardCoinName) {
		this.coinName = mycardCoinName;
	}
	/**
	 * 課金のトランザクションIDを取得
	 * @return　トランザクションID
	 */
	public String getGgeeTxId() {
		return this.ggeeTxId;
	}

	/**
	 * 設定したコインの名前を取得
	 * @return　コインの名前
	 */
	public String getCoinName() {
		return this.coinName;
	}

	@Override
	public String toString() {
		return "GgeePurchase [mAppId=" + appId + ", mAccessToken="
				+ accessToken + ", mCoinId=" + coinId + ", mSettlementType="
				+ settlementType + ", mIsSocialGame=" + socialGame
				+ ", mSessionKey=" + sessionKey + ", mCoinPrice=" + coinPrice
				+ ", mGgeeTxId=" + ggeeTxId + ", mCoinName=" + coinName + "]";
	}
}
