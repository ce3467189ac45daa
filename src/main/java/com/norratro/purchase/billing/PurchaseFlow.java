/*
 * Static helpers that each call one purchase web API through PurchaseApi, reading request values
 * from the PurchaseParams held by an InAppBillingV3 object and turning the JsonResult into a
 * boolean, an int (0 success, -1 failure) or a balance string. Most methods share one shape: a
 * null result records an unknown purchase error and requests DIALOG_ID_OTHER_ERROR, RESULT_OK
 * returns success, and any other code goes to handleWebApiResult, which records an error code and
 * requests one dialog from the listener. Some methods write back into the shared PurchaseParams:
 * fetchPaymentId stores the payment id and fetchInAppKey stores the app key. The item completion
 * methods send whatever payment id fetchPaymentId last stored, or the initial empty string if it
 * never ran.
 */
package com.norratro.purchase.billing;

import android.content.Context;

import com.norratro.billing.CoinBalanceResponse;
import com.norratro.billing.InAppKeyResponse;
import com.norratro.billing.JsonResult;
import com.norratro.billing.PaymentIdResponse;
import com.norratro.billing.PurchaseApi;
import com.norratro.billing.ResponseCode;
import com.norratro.purchase.BalanceManager;
import com.norratro.purchase.flow.PurchaseErrors;

import java.security.SecureRandom;

/**
 * 購入処理の各APIをまとめたクラス.
 */
final class PurchaseFlow {

  /**
   * paymentId 操作.
   * @param context コンテキスト
   * @param purchase 購入処理パラメータ
   * @param paymentId paymentId
   */
  private static void setCurrentPaymentId(Context context, PurchaseParams purchase, String paymentId) {
    BillingLog.logVerboseWithArgs("setCurrentPaymentId",context,purchase,paymentId);
    // Writes the id both to the per-purchase params and, with the context, through BalanceManager
    // so the two stay equal; fetchPaymentId calls this with an empty string before asking for a
    // new id, which clears the previous id in both places.
    purchase.setPaymentId(paymentId);
    BalanceManager.setPaymentId(context, paymentId);
  }

  /**
   * WEBAPIのエラーコード処理.
   * @param inAppBillingV3 購入処理オブジェクト
   * @param result WEBAPI結果
   * @param logPreName log接頭辞
   */
  static void handleWebApiResult(InAppBillingV3 inAppBillingV3, JsonResult result, String logPreName) {
    BillingLog.logVerboseWithArgs("parsWebApiResultCode",inAppBillingV3,result,logPreName);

    // Every result code other than RESULT_OK records an error through PurchaseErrors and asks the
    // listener for exactly one dialog; RESULT_OK only logs.
    ResponseCode webApiImplResultCode = result.getResultCode();
    BillingLog.logVerbose(logPreName + " webApiImplResultCode:" + webApiImplResultCode);

    // The error code recorded depends on the branch: the HTTP group builds it from the request
    // type and HTTP status, JSON_RESULT_ERROR from the request type and the result's extra text,
    // and every other failing case from the request type and the response code itself.
    switch (webApiImplResultCode) {
      case RESULT_OK:
        BillingLog.logVerboseIfVerbose("case RESULT_OK");
        break;
      // The three HTTP cases share one branch and one dialog, so the HTTP status rather than the
      // response code tells them apart in the recorded error.
      case HTTP_CLIENT_ERROR:
      case HTTP_SERVER_ERROR:
      case HTTP_OTHER_RESPONSE_CODE:
        BillingLog.logVerboseIfVerbose("case HTTP ERROR");
        PurchaseErrors.setErrorCode2(PurchaseErrors.createMyCardHttpErrorCode(result.getRequestType(), result.getHttpStatus()));
        inAppBillingV3.getListener().onDialogRequested(DialogId.DIALOG_ID_COMMNICATION_ERROR);
        break;
      // This is the only case that requests DIALOG_ID_OTHER_ERROR_ALL_FINISH; all other failures
      // request a dialog that does not carry that finish variant.
      case JSON_RESULT_ERROR:
        BillingLog.logVerboseIfVerbose("case JSON_RESULT_ERROR");
        PurchaseErrors.setErrorCode2(PurchaseErrors.createMyCardJsonErrorCode(result.getRequestType(), result.getExtraText()));
        inAppBillingV3.getListener().onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR_ALL_FINISH);
        break;
      case PARAMETER_ERROR:
      case ACCESS_TOKEN_ERROR:
      case JSON_ERROR_OTHERS:
      case XML_PARSE_ERROR:
        BillingLog.logVerboseIfVerbose("case PARAM ERROR");
        PurchaseErrors.setErrorCode2(PurchaseErrors.createWebApiErrorCode(result.getRequestType(), webApiImplResultCode));
        inAppBillingV3.getListener().onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);
        break;
      // A missing network gets its own connection dialog but uses the same code builder as the
      // parameter group above.
      case NETWORK_NOT_CONNECTED:
        BillingLog.logVerboseIfVerbose("case NETWORK_NOT_CONNECTED");
        PurchaseErrors.setErrorCode2(PurchaseErrors.createWebApiErrorCode(result.getRequestType(), webApiImplResultCode));
        inAppBillingV3.getListener().onDialogRequested(DialogId.DIALOG_ID_CONNECTION_ERROR);
        break;
      // Any code not listed lands here and is handled like the parameter group, so a new
      // ResponseCode value still records an error and requests DIALOG_ID_OTHER_ERROR without a
      // change here.
      default:
        BillingLog.logVerboseIfVerbose("case default");
        PurchaseErrors.setErrorCode2(PurchaseErrors.createWebApiErrorCode(result.getRequestType(), webApiImplResultCode));
        inAppBillingV3.getListener().onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);
        break;
    }
  }

  /**
   * 残高リカバリ処理.
   * @param inAppBillingV3 購入処理オブジェクト
   * @param ggeeBillingObserver 残高更新通知先
   */
  static void recoverBalance(InAppBillingV3 inAppBillingV3, BalanceListener ggeeBillingObserver) {
    BillingLog.logVerboseWithArgs("recoveryUpdateBalance",inAppBillingV3,ggeeBillingObserver);
    BillingLog.logVerbose("update Coinblanace");
    PurchaseParams purchase = inAppBillingV3.getGgeePurchase();

    // Stays null unless the call succeeds, and a null value is what keeps the observer from being
    // called.
    String coinBlanace = null;
    // The token counts as missing when it is null, empty, or the literal text "null"; in all three
    // cases no request is sent and the observer hears nothing.
    if (( purchase.getAccessToken() == null ) ||
        (  purchase.getAccessToken().equals("null")) ||
        (  purchase.getAccessToken().equals(""))) {
      // accessTokenがnullの場合は、何もしない
      BillingLog.logVerboseIfVerbose("accessToken null/zero");
      return;
    }

    JsonResult result = PurchaseApi.fetchCoinBalance(inAppBillingV3.getContext(), purchase.getAccessToken());
    // A non-OK code is dropped quietly here: no error code is recorded and no dialog is requested,
    // unlike the other fetch methods.
    if (ResponseCode.RESULT_OK == result.getResultCode()) {
      BillingLog.logVerboseIfVerbose("RESULT_OK");
      CoinBalanceResponse jsonResponse = (CoinBalanceResponse)result.getJsonResponse();
      coinBlanace = jsonResponse.getCoinBalance();
    }

    // The observer is called only with a non-null balance, so a successful response whose balance
    // is null also produces no callback.
    if(coinBlanace != null) {
      BillingLog.logVerbose("update Coinblanace:" + coinBlanace);
      ggeeBillingObserver.onBalanceUpdated(coinBlanace);
    }

    BillingLog.logVerboseIfVerbose("recoveryUpdateBalance stop");
  }

  /**
   * payment id 取得.
   * @param inAppBillingV3 購入処理オブジェクト
   * @return 取得成否
   */
  static boolean fetchPaymentId(InAppBillingV3 inAppBillingV3) {

    BillingLog.logVerboseWithArgs("rungetPaymentID",inAppBillingV3);
    // Stays false on every failure path, and by the time false is returned a dialog has already
    // been requested, so callers need not raise another.
    boolean requestResult = false;
    PurchaseParams purchase = inAppBillingV3.getGgeePurchase();

    // Social games use no payment id: the method reports success and leaves the stored paymentId
    // as it was, without touching BalanceManager.
    if (purchase.isSocialGame()) {
      BillingLog.logVerboseIfVerbose("social not usr PaymentId");
      // ソーシャルゲームの場合はpaymentIdを使わない
      requestResult = true;
    }else if (purchase.isChargeCoinOnly()) {
      // クリックイベントはコインのみ購入

      BillingLog.logVerboseIfVerbose("create dummyPaymentId");
      // ダミーのpaymentIdをつくる(java のlong型範囲内のランダムデータを作成)
      Long dummyId = new SecureRandom().nextLong();
      BillingLog.logVerbose("runPurchase() dummyPaymentId:" + dummyId);
      // The id is "dummy" followed by the signed decimal form of a random long, for example
      // nextLong returning -42 gives "dummy-42"; it is stored only in PurchaseParams, not through
      // BalanceManager as the server-issued id is.
      purchase.setPaymentId("dummy" + Long.toString(dummyId));

      // Both the dummy path and the server path mark the purchase state unknown before reporting
      // success; the social path does not.
      BalanceManager.markPurchaseUnknown();
      requestResult = true;
    } else {
      // クリックイベントはコインのみ購入じゃない
      setCurrentPaymentId(inAppBillingV3.getContext(), purchase, "");

      String itemCodeWork = purchase.getItemCode();
      // Because the id was cleared just above, a null or failing result leaves the payment id
      // empty both in PurchaseParams and in BalanceManager.
      JsonResult result = PurchaseApi.fetchItemPaymentId(inAppBillingV3.getContext(), purchase.getAccessToken(), itemCodeWork);
      // A null result has no result code to pass to handleWebApiResult, so it is reported as an
      // unknown purchase error with the generic dialog instead.
      if (result == null) {
          BillingLog.logVerboseIfVerbose("result error");
          // エラーダイアログ発行
          PurchaseErrors.setPurchaseErrorUnknown();
          inAppBillingV3.getListener().onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);

      } else if (ResponseCode.RESULT_OK == result.getResultCode()) {
          // On RESULT_OK the response body is read as a PaymentIdResponse, and its id replaces the
          // empty value set before the request.
          PaymentIdResponse jsonResponse = (PaymentIdResponse)result.getJsonResponse();
          String strPaymentId = jsonResponse.getPaymentId();
          BillingLog.logVerboseIfVerbose("result ok");

          // 購入ごとにpaymentIdを更新する
          setCurrentPaymentId(inAppBillingV3.getContext(), purchase, strPaymentId);
          BalanceManager.markPurchaseUnknown();

          requestResult = true;
      } else {
          // APIエラーのダイアログを発行する
          handleWebApiResult(inAppBillingV3, result, "GetPaymentId");
      }
    }
    return requestResult;
  }

  /**
   * V3のコイン購入完了WebApi.
   * @param inAppBillingV3 購入処理オブジェクト
   * @param purchaseInfo 購入情報
   * @return 成否(0:成功/-1:失敗)
   */
  static int completeCoinPurchase(InAppBillingV3 inAppBillingV3,PurchaseInfo purchaseInfo) {
    BillingLog.logVerboseWithArgs("runV3CoinPurchaseComplete",inAppBillingV3,purchaseInfo);


    PurchaseParams purchase = inAppBillingV3.getGgeePurchase();
    // Authenticates with the app id and session key rather than the access token, and sends the
    // purchase token along with order id, data and signature.
    JsonResult result = PurchaseApi.completeV3CoinPurchase(
            inAppBillingV3.getContext(), purchase.getAppId(), purchase.getCoinId(), purchase.getSettlementType(),
            purchaseInfo.getOrderId(), purchaseInfo.getData(), purchaseInfo.getSignature(), purchaseInfo.getToken(), purchase.getSessionKey());
    // Only RESULT_OK gives 0; any other code returns -1 without recording an error code either, so
    // the caller alone decides how to report the failure.
    if (ResponseCode.RESULT_OK == result.getResultCode()) {
      BillingLog.logVerbose("WebApiImplResultCode.RESULT_OK == result.getResultCode()");
      return 0;
    }
    // エラー時もダイアログは表示しない
    return -1;
  }

  /**
   * 課金アイテムのコイン購入完了WebApi.
   * @param ggeePurchase 購入処理オブジェクト
   * @param purchaseInfo 購入情報
   * @return 成否(0:成功/-1:失敗)
   */
  static int completeItemCoinPurchase(InAppBillingV3 ggeePurchase, PurchaseInfo purchaseInfo ) {
    BillingLog.logVerboseWithArgs("runPurchaseItemCoinPurchaseComplete",ggeePurchase,purchaseInfo);

    PurchaseParams purchase = ggeePurchase.getGgeePurchase();

      // Sends the item code, the stored payment id and a fixed true flag, and no purchase token,
      // unlike completeV3ItemCoinPurchase.
      JsonResult result = PurchaseApi.completeAmazonItemCoinPurchase(
          ggeePurchase.getContext(), purchase.getAccessToken(), purchase.getItemCode(),
          purchase.getCoinId(), purchase.getPaymentId(), purchase.getSettlementType(),
          purchaseInfo.getOrderId(), purchaseInfo.getData(), purchaseInfo.getSignature(), true);
      // Same three-way result handling as the other completion calls: null is an unknown error,
      // RESULT_OK returns 0, anything else goes through handleWebApiResult and returns -1.
      if (result == null) {
          BillingLog.logVerboseIfVerbose("result null");
          // エラーダイアログ発行
          PurchaseErrors.setPurchaseErrorUnknown();
          ggeePurchase.getListener().onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);
      } else if (ResponseCode.RESULT_OK == result.getResultCode()) {
          BillingLog.logVerboseIfVerbose("RESULT_OK");
          return 0;
      } else {
          // APIエラーのダイアログを発行する
          handleWebApiResult(ggeePurchase, result, "runPurchaseRegistPurchaseInfo");
      }

    return -1;

  }

  /**
   * V3の課金アイテムのコイン購入完了WebApi.
   * @param inAppBillingV3 購入処理オブジェクト
   * @param purchaseInfo 購入情報
   * @param isCompleteFlagged WebApiへ渡すフラグ
   * @return 成否(0:成功/-1:失敗)
   */
  static int completeV3ItemCoinPurchase(InAppBillingV3 inAppBillingV3, PurchaseInfo purchaseInfo, boolean isCompleteFlagged) {
    BillingLog.logVerboseWithArgs("runV3PurchaseItemCoinPurchaseComplete", inAppBillingV3, purchaseInfo, isCompleteFlagged);

    PurchaseParams purchase = inAppBillingV3.getGgeePurchase();
    // Differs from completeItemCoinPurchase by also sending the purchase token and passing the
    // caller's flag instead of a fixed true.
    JsonResult result = PurchaseApi.completeV3ItemCoinPurchase(
        inAppBillingV3.getContext(), purchase.getAccessToken(), purchase.getItemCode(),
        purchase.getCoinId(), purchase.getPaymentId(), purchase.getSettlementType(),
        purchaseInfo.getOrderId(), purchaseInfo.getData(), purchaseInfo.getSignature(), purchaseInfo.getToken(),
        isCompleteFlagged);

    if (result == null) {
        BillingLog.logVerboseIfVerbose("result null");
        // エラーダイアログ発行
        PurchaseErrors.setPurchaseErrorUnknown();
        inAppBillingV3.getListener().onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);
    } else if (ResponseCode.RESULT_OK == result.getResultCode()) {
        BillingLog.logVerboseIfVerbose("RESULT_OK");
        return 0;
    } else {
        // APIエラーのダイアログを発行する
        handleWebApiResult(inAppBillingV3, result, "runV3PurchaseRegistPurchaseInfo");
    }
    return -1;
  }

  /**
   * V3の購入情報登録WebApi.
   * @param inAppBillingV3 購入処理オブジェクト
   * @param purchaseInfo 購入情報
   * @return 成否(0:成功/-1:失敗)
   */
  static int registerPurchaseInfo(InAppBillingV3 inAppBillingV3, PurchaseInfo purchaseInfo ) {
    BillingLog.logVerboseWithArgs("runV3PurchaseRegistPurchaseInfo", inAppBillingV3, purchaseInfo);

    String key;
    PurchaseParams purchase = inAppBillingV3.getGgeePurchase();
    // Social games send the session key and others the access token; isSocialGame is also passed
    // as the last argument of the request.
    if(purchase.isSocialGame()) {
        BillingLog.logDebug("isSocial");
        key = purchase.getSessionKey();
    }else {
        key = purchase.getAccessToken();
    }

    JsonResult result = PurchaseApi.registV3PurchaseInfo(
        inAppBillingV3.getContext(), key,  purchaseInfo.getToken(), purchase.getSettlementType(), purchaseInfo.getOrderId(),
        purchaseInfo.getData(), purchaseInfo.getSignature(), purchase.getAppId(), purchase.isSocialGame());

    if (result == null) {
        BillingLog.logVerboseIfVerbose("result null");
        // エラーダイアログ発行
        PurchaseErrors.setPurchaseErrorUnknown();
        inAppBillingV3.getListener().onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);
    } else if (ResponseCode.RESULT_OK == result.getResultCode()) {
        BillingLog.logVerboseIfVerbose("RESULT_OK");
        //成功時詳細はログ出力のみ
        return 0;
    } else {
        // APIエラーのダイアログを発行する
        handleWebApiResult(inAppBillingV3, result, "runV3PurchaseRegistPurchaseInfo");

    }
    return -1;
  }

  /**
   * V3の購入エラー通報WebApi発行.
   * @param inAppBillingV3 購入処理オブジェクト
   * @param purchaseInfo 購入情報
   * @param resultCode 購入結果
   * @return 成否(0:成功/-1:失敗)
   */
  static int consumePurchaseError(InAppBillingV3 inAppBillingV3, PurchaseInfo purchaseInfo, ResultCode resultCode) {

    BillingLog.logVerboseWithArgs("runV3PurchaseConsumePurchaseError",inAppBillingV3, purchaseInfo, resultCode);
    String key;
    PurchaseParams purchase = inAppBillingV3.getGgeePurchase();
    if(purchase.isSocialGame()) {
        key = purchase.getSessionKey();
        BillingLog.logVerboseWithArgs("social","***");
    }else {
        key = purchase.getAccessToken();
        BillingLog.logVerboseWithArgs("console ","***");
    }

    // The caller's ResultCode is sent as its code value alongside the purchase data, with the same
    // choice between session key and access token as in registerPurchaseInfo.
    JsonResult result = PurchaseApi.consumeV3PurchaseError(
        inAppBillingV3.getContext(), key, purchaseInfo.getToken(), purchase.getSettlementType(), purchaseInfo.getOrderId(),
        purchaseInfo.getData(), purchaseInfo.getSignature(), resultCode.getCode(), purchase.getAppId(), purchase.isSocialGame());

    if (result == null) {
        BillingLog.logVerboseIfVerbose("result null");
        // エラーダイアログ発行
        PurchaseErrors.setPurchaseErrorUnknown();
        inAppBillingV3.getListener().onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);
    } else if (ResponseCode.RESULT_OK == result.getResultCode()) {
        BillingLog.logVerboseIfVerbose("RESULT_OK");
        //成功時詳細はログ出力のみ
        return 0;
    } else {
        // APIエラーのダイアログを発行する
        handleWebApiResult(inAppBillingV3, result, "runV3PurchaseConsumePurchaseError");

    }
    return -1;
  }

  /**
   * V3のコイン購入完了WebApi(フラグ有り).
   *
   * @param inAppBillingV3 購入処理オブジェクト
   * @param purchaseInfo 購入情報
   * @param isCompleteCoinPurchaseFlaged WebApiへ渡すフラグ
   * @return 成否(0:成功/-1:失敗)
   */
  static int completeCoinPurchaseFlagged(InAppBillingV3 inAppBillingV3, PurchaseInfo purchaseInfo, boolean isCompleteCoinPurchaseFlaged) {

    BillingLog.logVerboseWithArgs("runV3PurchaseCoinPurchaseComplete", inAppBillingV3, purchaseInfo);
    PurchaseParams ggeePurchase = inAppBillingV3.getGgeePurchase();

    //戻り値取得
    JsonResult result = PurchaseApi.completeV3PurchaseCoinPurchase(
            inAppBillingV3.getContext(), ggeePurchase.getAccessToken(), ggeePurchase.getCoinId(),
            ggeePurchase.getSettlementType(), purchaseInfo.getOrderId(), purchaseInfo.getData(), purchaseInfo.getSignature(), purchaseInfo.getToken(), isCompleteCoinPurchaseFlaged);

    // A null result, a non-OK code and success are handled as in the other V3 completion calls;
    // only RESULT_OK returns 0.
    if (result == null) {
        BillingLog.logVerboseIfVerbose("result null");
        // エラーダイアログ発行
        PurchaseErrors.setPurchaseErrorUnknown();
        inAppBillingV3.getListener().onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);
    } else if (ResponseCode.RESULT_OK == result.getResultCode()) {
        BillingLog.logVerboseIfVerbose("RESULT_OK");
        return 0;
    } else {
        // APIエラーのダイアログを発行する
        handleWebApiResult(inAppBillingV3, result, "runV3PurchaseCoinPurchaseComplete");

    }
    return -1;
  }

  /**
   * V3のInAppkey取得WebAPI.
   * @param inAppBillingV3 購入処理オブジェクト
   * @return WebAPI結果(true:成功/false:失敗)
   */
  static boolean fetchInAppKey(InAppBillingV3 inAppBillingV3) {

    BillingLog.logVerboseWithArgs("runV3PurchaseGetInAppKey", inAppBillingV3);
    PurchaseParams purchase = inAppBillingV3.getGgeePurchase();

    String key;
    // The key choice matches registerPurchaseInfo and consumePurchaseError: session key for social
    // games, access token otherwise.
    if(purchase.isSocialGame()) {
      BillingLog.logVerbose( "runV3PurchaseGetInAppKey: USE SESSION");
      key = purchase.getSessionKey();
      BillingLog.logVerboseWithArgs("social","***");
    }else {
        BillingLog.logVerbose( "runV3PurchaseGetInAppKey: accessToken");
        key = purchase.getAccessToken();
        BillingLog.logVerboseWithArgs("console","***");
    }

    JsonResult result = PurchaseApi.fetchV3InAppKey(inAppBillingV3.getContext(), key,
        purchase.getAppId(), purchase.isSocialGame() );

    if (result == null) {
        BillingLog.logVerboseIfVerbose("result null");
        // エラーダイアログ発行
        PurchaseErrors.setPurchaseErrorUnknown();
        inAppBillingV3.getListener().onDialogRequested(DialogId.DIALOG_ID_OTHER_ERROR);
    } else if (ResponseCode.RESULT_OK == result.getResultCode()) {
        BillingLog.logVerboseIfVerbose("RESULT_OK");
        InAppKeyResponse jsonResponse = (InAppKeyResponse) result.getJsonResponse();
        // This is the only place in this class that sets appKey, so later reads through getAppKey
        // see the value from the last successful call.
        purchase.setAppKey(jsonResponse.getInAppKey());
        return true;
    } else {
        // APIエラーのダイアログを発行する
        handleWebApiResult(inAppBillingV3, result, "getInAppKey");

    }
    return false;

  }

  /**
   * コイン残高取得.
   * @param inAppBillingV3 購入処理オブジェクト
   * @return コイン残高(取得失敗時は空文字)
   */
  static String fetchBalance(InAppBillingV3 inAppBillingV3) {

      BillingLog.logVerboseWithArgs("runUpdateBalance",inAppBillingV3);
      PurchaseParams purchase = inAppBillingV3.getGgeePurchase();

      // Starts empty and is returned unchanged for any non-OK code, so callers tell a failure from
      // a balance by the empty string; no dialog is requested.
      String coinBalance = "";
      ResponseCode webApiImplResultCode;

      // The access token is sent as stored, without the null, empty or "null" check that
      // recoverBalance applies first.
      JsonResult result = PurchaseApi.fetchCoinBalance(inAppBillingV3.getContext(), purchase.getAccessToken());

      webApiImplResultCode = result.getResultCode();
      if (ResponseCode.RESULT_OK == webApiImplResultCode) {
          CoinBalanceResponse jsonResponse = (CoinBalanceResponse)result.getJsonResponse();
          coinBalance = jsonResponse.getCoinBalance();
          BillingLog.logVerboseIfVerbose("RESULT_OK");
      }

      return coinBalance;
  }

  /**
   * コイン購入完了WebApi.
   * @param inAppBillingV3 購入処理オブジェクト
   * @param purchaseInfo 購入情報
   * @return 成否(0:成功/-1:失敗)
   */
  static int completeCoinPurchaseWithLog(InAppBillingV3 inAppBillingV3, PurchaseInfo purchaseInfo) {


      BillingLog.logVerboseWithArgs("runCoinPurchaseComplete",inAppBillingV3,purchaseInfo);
      PurchaseParams purchase = inAppBillingV3.getGgeePurchase();

      // Same request as completeCoinPurchase but without the purchase token, authenticating with
      // app id and session key.
      JsonResult result = PurchaseApi.completeCoinPurchase(
              inAppBillingV3.getContext(), purchase.getAppId(), purchase.getCoinId(),
              purchase.getSettlementType(), purchaseInfo.getOrderId(), purchaseInfo.getData(), purchaseInfo.getSignature() , purchase.getSessionKey());

      // As in completeCoinPurchase, a non-OK code returns -1 with no error code recorded, leaving
      // reporting to the caller.
      if (ResponseCode.RESULT_OK == result.getResultCode()) {
          BillingLog.logVerboseIfVerbose("RESULT_OK");
          BillingLog.logVerbose("WebApiImplResultCode.RESULT_OK == result.getResultCode()");
          return 0;
      }
      // エラー時もダイアログは表示しない
      return -1;
  }

}
