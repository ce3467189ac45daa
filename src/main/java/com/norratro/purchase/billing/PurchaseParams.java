package com.norratro.purchase.billing;

/**
 * 購入処理で使うパラメータセットクラス.
 */
final class PurchaseParams {

  /** アプリID. */
  private String appId = "";
  /** aceessToken. */
  private String accessToken = "";
  /** コインID. */
  private int coinId = 0;
  /** 決済タイプ. */
  private String settlementType = "";
  /** アイテムコード. */
  private String itemCode = "";
  /** コインのみの購入フラグ. */
  private boolean chargeCoinOnly = false;
  /** ソーシャルゲームフラグ. */
  private boolean socialGame = false;
  /** アイテムコイン個数. */
  private String itemCoinQuantity = "";
  /** コイン個数. */
  private String coinQuantity = "";
  /** アイテムID. */
  private int itemId = 0;
  /** paymentId. */
  private String paymentId = "";
  /** inappキー. */
  private String appKey;
  /** セッションキー. */
  private String sessionKey = "";

  /**
   * ソーシャルゲームフラグ Setter.
   * @param isSocialGame ture:ソーシャルゲームである／false:ソーシャルゲームではない
   */
  synchronized void setSocialGame(boolean isSocialGame) {
    BillingLog.logVerboseWithArgs("setSocialGame", isSocialGame);
    this.socialGame = isSocialGame;
  }

  /**
   * コインID Getter.
   * @return コインID
   */
  synchronized int getCoinId() {
    return coinId;
  }

  /**
   * コインID Setter (int型).
   * @param coinId コインID
   */
  synchronized void setCoinId(int coinId) {
    BillingLog.logVerboseWithArgs("setCoinId", coinId);
    this.coinId = coinId;
  }

  /**
   * コインID Setter (String型).
   * @param coinId コインID ("gcoin_"で始まる形式)
   */
  synchronized void setCoinIdFromString(String coinId) {
    BillingLog.logVerboseWithArgs("setCoinId", coinId);
    // The argument must start with "gcoin_" followed by a decimal int, e.g. "gcoin_12" gives 12; a
    // null argument throws NullPointerException, a string shorter than the prefix throws
    // StringIndexOutOfBoundsException, and a non-numeric or out-of-range tail throws
    // NumberFormatException.
    this.coinId = Integer.parseInt(coinId.substring("gcoin_".length()));
  }

  /**
   * フォーマット済みコインID Getter.
   * @return フォーマット済みコインID ("gcoin_1"の形式)
   */
  synchronized String getFormattedCoinId() {
    // Inverse of setCoinIdFromString: coinId 12 yields "gcoin_12", so a value read back through
    // setCoinIdFromString round-trips.
    return "gcoin_" + Integer.toString(coinId);
  }

  /**
   * アイテムID Setter.
   * @param itemId アイテムID
   */
  synchronized void setItemId(int itemId) {
    BillingLog.logVerboseWithArgs("setItemId", itemId);
    this.itemId = itemId;
  }

  /**
   * 決済タイプ Setter.
   * @param settlementType 決済タイプ
   */
  synchronized void setSettlementType(String settlementType) {
    BillingLog.logVerboseWithArgs("setSettlementType", settlementType);
    // 決済タイプ : 空文字は許可しない
    if (settlementType.length() == 0) {
      throw new IllegalArgumentException();
    }
    this.settlementType = settlementType;
  }

  /**
   * 決済タイプ Getter.
   * @return 決済タイプ
   */
  synchronized String getSettlementType() {
    return settlementType;
  }

  /**
   * Setter for アプリID.
   * @param appId アプリID
   */
  synchronized void setAppId(String appId) {
    BillingLog.logVerboseWithArgs("setAppId", appId);
    // appId : 空文字は許可しない
    if (appId.length() == 0) {
      throw new IllegalArgumentException();
    }
    this.appId = appId;
  }

  /**
   * Getter for アプリID.
   * @return アプリID
   */
  synchronized String getAppId() {
    return this.appId;
  }

  /**
   * Setter for AccessToken.
   * @param accessToken AccessToken
   */
  synchronized void setAccessToken(String accessToken) {
    // The token itself is never passed to the log, only a mask.
    BillingLog.logVerboseWithArgs("setAccessToken", "***");
    // accessToken : 空文字は許可しない
    if (accessToken.length() == 0) {
      throw new IllegalArgumentException();
    }

    this.accessToken = accessToken;
  }

  /**
   * Getter for AccessToken.
   * @return AccessToken
   */
  synchronized String getAccessToken() {
    return this.accessToken;
  }

  /**
   * アイテムコード Setter.
   * @param itemCode アイテムコード
   */
  synchronized void setItemCode(String itemCode) {
    BillingLog.logVerboseWithArgs("setItemCode", itemCode);
    // itemCode : 空文字は許可しない
    if (itemCode.length() == 0) {
      throw new IllegalArgumentException();
    }
    this.itemCode = itemCode;
  }

  /**
   * アイテムコード Getter.
   * @return アイテムコード
   */
  synchronized String getItemCode() {
    return this.itemCode;
  }

  /**
   * アイテムコイン個数 Setter.
   * @param itemCoinQuantity アイテムコイン個数
   */
  synchronized void setItemCoinQuantity(String itemCoinQuantity) {
    BillingLog.logVerboseWithArgs("setItemCoinQuantity", itemCoinQuantity);
    this.itemCoinQuantity = itemCoinQuantity;
  }

  /**
   * コイン個数 Setter.
   * @param coinQuantity コイン個数
   */
  synchronized void setCoinQuantity(String coinQuantity) {
    BillingLog.logVerboseWithArgs("setCoinQuantity", coinQuantity);
    this.coinQuantity = coinQuantity;
  }

  /**
   * コインのみフラグ Setter.
   * @param isChargeCoinOnly ture:コインのみ購入／false:課金購入
   */
  synchronized void setChargeCoinOnly(boolean isChargeCoinOnly) {
    BillingLog.logVerboseWithArgs("setChargeCoinOnly", isChargeCoinOnly);
    this.chargeCoinOnly = isChargeCoinOnly;
  }

  /**
   * paymentId Setter.
   * @param paymentId paymentId
   */
  synchronized void setPaymentId(String paymentId) {
    BillingLog.logVerboseWithArgs("setPaymentId", paymentId);
    this.paymentId = paymentId;
  }

  /**
   * ソーシャルゲームフラグ Getter.
   * @return ture:ソーシャルゲームである／false:ソーシャルゲームではない
   */
  synchronized boolean isSocialGame() {
    return this.socialGame;
  }

  /**
   * コインのみフラグ Getter.
   * @return true:コインのみ購入／false:課金購入
   */
  synchronized boolean isChargeCoinOnly() {
    return this.chargeCoinOnly;
  }

  /**
   * paymentId Getter.
   * @return paymentId
   */
  synchronized String getPaymentId() {
    return paymentId;
  }

  /**
   * inappキー Setter.
   * @param appKey inappキー
   */
  synchronized void setAppKey(String appKey) {
    // Masked in the log like the access token; unlike the other strings this field starts as null,
    // so getAppKey returns null until a key is set.
    BillingLog.logVerboseWithArgs("setAppKey", "***");
    this.appKey = appKey;
  }

  /**
   * inappキー Getter.
   * @return inappキー
   */
  synchronized String getAppKey() {
    return this.appKey;
  }

  /**
   * セッションキー ソーシャルゲーム用.
   * @param sessionKey セッションキー
   */
  synchronized void setSessionKey(String sessionKey) {
    // Masked in the log; used instead of the access token as the API key when socialGame is true.
    BillingLog.logVerboseWithArgs("setSessionKey", "***");
    this.sessionKey = sessionKey;
  }

  /**
   * セッションキー ソーシャルゲーム用.
   * @return String セッションキー
   */
  synchronized String getSessionKey() {
    return sessionKey;
  }

  /**
   * GgeePurchaseの内容を文字列として返す.
   * 秘密情報(accessToken, appKey, sessionKey)は伏せ字にする.
   * @return GgeePurchaseの内容
   */
  @Override
  public String toString() {
    // Every field is read without the lock, unlike the synchronized accessors, so a concurrent
    // setter may give a mixed snapshot.
    return "GgeePurchase [mAppId=" + appId
    + ", mAccessToken=" + "***" + ", mCoinId=" + coinId
    + ", mSettlementType=" + settlementType + ", mItemCode=" + itemCode
    + ", mIsChargeCoinOnly=" + chargeCoinOnly + ", mIsSocialGame=" + socialGame
    + ", mItemCoinQuantity=" + itemCoinQuantity + ", mCoinQuantity=" + coinQuantity
    + ", mItemId=" + itemId + ", mPaymentId=" + paymentId + ", mAppKey=" + "***" + ", mSessionKey=" + "***"
    + "]";
  }

}
