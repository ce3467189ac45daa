/*
 * Builds the numeric error codes that the purchase flow reports, and keeps the most recently
 * reported one. Every code is laid out in fields of one int. The top byte is 0x7F. The next hex
 * digit names the area: 0xD settlement, 0xE server API, 0xA Amazon purchase, 0xF internal and 0xB
 * argument. The following digit marks an HTTP (0x3) or JSON (0x5) sub-kind, and the low bits hold
 * the detail. Most factories start from an area base, add the request type's offset, then OR in a
 * detail such as an HTTP status or a parsed JSON error number. The static last-code field is
 * written by setErrorCode2, read by getLastErrorCode2 and cleared by resetErrorCode.
 */
package com.norratro.purchase;

import com.norratro.billing.ApiRequestType;
import com.norratro.billing.ResponseCode;
import com.norratro.purchase.amazon.PurchaseResult;
import com.norratro.utils.android.Logger;

/**
 * エラーコードの定義
 */
public class ErrorCodes {

    /** エラーコード基準 */
    private static final int V2_EROR_CODE_BASE_VALUE = 0x7F000000;

    /** エラーコード基準(決済) */
    private static final int V2_ERROR_CODE_SETTLEMENT = V2_EROR_CODE_BASE_VALUE | 0x00D00000;
    /**
     * These evaluate to 0x7FD30000 and 0x7FD50000: the settlement area with the HTTP and JSON
     * sub-kind digits set in bits 16 to 19.
     */
    private static final int V2_ERROR_CODE_SETTLEMENT_GGEE_WEB_API_HTTP_ERROR = V2_ERROR_CODE_SETTLEMENT | 0x00030000;
    private static final int V2_ERROR_CODE_SETTLEMENT_GGEE_WEB_API_JSON_ERROR = V2_ERROR_CODE_SETTLEMENT | 0x00050000;

    /** エラーコード基本(GgeeWebApi) */
    private static final int V2_ERROR_CODE_GGEEWEBAPI_BASE = V2_EROR_CODE_BASE_VALUE | 0x00E00000;
    /**
     * These evaluate to 0x7FE30000 and 0x7FE50000, the server API area's HTTP and JSON bases that
     * a request offset and a detail value are later added to.
     */
    private static final int V2_ERROR_CODE_GGEEWEBAPI_HTTP_ERROR = V2_ERROR_CODE_GGEEWEBAPI_BASE | 0x00030000;
    private static final int V2_ERROR_CODE_GGEEWEBAPI_JSON_ERROR = V2_ERROR_CODE_GGEEWEBAPI_BASE | 0x00050000;
    /**
     * Fixed codes 0x7FE00008 and 0x7FE00006 carry no request offset. The values 6 and 8 are not
     * used by createErrorCodeWebApi2's switch, so these cannot collide with its details when the
     * offset is zero.
     */
    private static final int V2_ERROR_CODE_GGEEWEBAPI_PURCHASE_LIMIT_EXCEEDED = V2_ERROR_CODE_GGEEWEBAPI_BASE | 0x00000008;
    private static final int V2_ERROR_CODE_GGEEWEBAPI_COIN_NOT_PURCHASABLE = V2_ERROR_CODE_GGEEWEBAPI_BASE | 0x00000006;

    /** エラーコード基本(Amazon購入) */
    private static final int V2_ERROR_CODE_AMAZON_BASE = V2_EROR_CODE_BASE_VALUE | 0x00A00000;

    /** エラーコード基本(その他) */
    private static final int V2_INTERNAL_ERROR_BASE = V2_EROR_CODE_BASE_VALUE | 0x00F00000;

    /** エラーコード(内部). */
    private static final int V2_INTERNAL_ERROR_OTHER = (V2_INTERNAL_ERROR_BASE | 0x0001);
    /**
     * Internal codes run from 0x7FF00001 (OTHER) to 0x7FF00005, and createErrorCodeInternal2 is
     * their only producer in this class.
     */
    private static final int V2_INTERNAL_ERROR_EXTRA = (V2_INTERNAL_ERROR_BASE | 0x0002);
    private static final int V2_INTERNAL_ERROR_SERVICE = (V2_INTERNAL_ERROR_BASE | 0x0003);
    private static final int V2_INTERNAL_ERROR_NETWORK_COMMUNICATION = (V2_INTERNAL_ERROR_BASE | 0x0004);
    private static final int V2_INTERNAL_ERROR_NETWORK_CONNECTION = (V2_INTERNAL_ERROR_BASE | 0x0005);

    /** エラーコード基本(引数エラー) */
    private static final int V2_ARGUMENT_ERROR_BASE = (V2_EROR_CODE_BASE_VALUE | 0x00B00000);
    /**
     * Argument codes 0x7FB00001 to 0x7FB00003 are returned as-is by createErrorCodeArgument,
     * without any request offset.
     */
    private static final int V2_ARGUMENT_ERROR_OTHER = (V2_ARGUMENT_ERROR_BASE | 0x0001);
    private static final int V2_ARGUMENT_ERROR_ARGUMENT = (V2_ARGUMENT_ERROR_BASE | 0x0002);
    private static final int V2_ARGUMENT_ERROR_ARGUMENT_JSON = (V2_ARGUMENT_ERROR_BASE | 0x0003);

    /** 最後に発生したエラーコード. */
    private static int sLastErrorCode = -1;

    /**
     * GGEEサーバーAPIJSONエラーのエラーコードを生成する.<br>
     * 
     * @param requestType
     *            リクエスト種別
     * @param jsonError
     *            エラーレスポンスから抜き出し文字列
     * @return エラーコード
     */
    public static int createErrorCodeWebApiJson(ApiRequestType requestType, String jsonError) {
        Logger.logVerbose("createErrorCodeWebApiJson() requestType:" + requestType + " jsonError:" + jsonError);

        // The offset is added first and the parsed detail is ORed in afterwards. OR does not
        // carry, so any detail bit already set by the offset stays set instead of adding. For
        // example, with a zero offset, "P63" gives 0x7FE50000 | 63 = 0x7FE5003F.
        int errorCode = offsetByRequestType(V2_ERROR_CODE_GGEEWEBAPI_JSON_ERROR, requestType)
                | parseJsonErrorCode(jsonError);

        Logger.logVerbose("createErrorCodeWebApiJson() errorCode:" + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;

    }

    /**
     * 基準エラーコードにリクエスト種別のオフセットを加算する。
     * 
     * @param baseErrorCode
     *            基準エラーコード
     * @param requestType
     *            GGEEサーバーAPIリクエスト種別
     * @return エラーコード
     * */
    protected static int offsetByRequestType(int baseErrorCode, ApiRequestType requestType) {
        // The offset is added arithmetically rather than ORed. Whatever getOffset returns
        // therefore shifts the whole code, and a large offset could carry into the area or
        // sub-kind digits. A null requestType throws NullPointerException here.
        return requestType.getOffset() + baseErrorCode;
    }

    /**
     * JSONエラーコード文字列からエラーコードを取得する
     * 
     * @param jsonError
     *            エラー文字列
     * @return エラーコード
     */
    protected static int parseJsonErrorCode(String jsonError) {
        // Zero is the fallback detail, so an unmatched string leaves the caller's base code
        // unchanged. A null jsonError also ends up here, because "P63".equals(null) is false and
        // so is each later test.
        int errorCode = 0;
        // "P63" to "P120" map to their own decimal number, 63 to 120 (0x3F to 0x78). All of these
        // fit in the low seven bits, below the 0x101 to 0x103 values further down.
        if ("P63".equals(jsonError)) {
            errorCode = 63;
        } else if ("P64".equals(jsonError)) {
            errorCode = 64;
        } else if ("P65".equals(jsonError)) {
            errorCode = 65;
        } else if ("P66".equals(jsonError)) {
            errorCode = 66;
        } else if ("P67".equals(jsonError)) {
            errorCode = 67;
        } else if ("P68".equals(jsonError)) {
            errorCode = 68;
        } else if ("P69".equals(jsonError)) {
            errorCode = 69;
        } else if ("P70".equals(jsonError)) {
            errorCode = 70;
        } else if ("P71".equals(jsonError)) {
            errorCode = 71;
        } else if ("P72".equals(jsonError)) {
            errorCode = 72;
        } else if ("P73".equals(jsonError)) {
            errorCode = 73;
        } else if ("P74".equals(jsonError)) {
            errorCode = 74;
        } else if ("P75".equals(jsonError)) {
            errorCode = 75;
        } else if ("P76".equals(jsonError)) {
            errorCode = 76;
        } else if ("P77".equals(jsonError)) {
            errorCode = 77;
        } else if ("P78".equals(jsonError)) {
            errorCode = 78;
        } else if ("P79".equals(jsonError)) {
            errorCode = 79;
        } else if ("P80".equals(jsonError)) {
            errorCode = 80;
        } else if ("P81".equals(jsonError)) {
            errorCode = 81;
        } else if ("P82".equals(jsonError)) {
            errorCode = 82;
        } else if ("P83".equals(jsonError)) {
            errorCode = 83;
        } else if ("P84".equals(jsonError)) {
            errorCode = 84;
        } else if ("P85".equals(jsonError)) {
            errorCode = 85;
        } else if ("P86".equals(jsonError)) {
            errorCode = 86;
        } else if ("P87".equals(jsonError)) {
            errorCode = 87;
        } else if ("P88".equals(jsonError)) {
            errorCode = 88;
        } else if ("P89".equals(jsonError)) {
            errorCode = 89;
        } else if ("P90".equals(jsonError)) {
            errorCode = 90;
        } else if ("P91".equals(jsonError)) {
            errorCode = 91;
        } else if ("P92".equals(jsonError)) {
            errorCode = 92;
        } else if ("P93".equals(jsonError)) {
            errorCode = 93;
        } else if ("P94".equals(jsonError)) {
            errorCode = 94;
        } else if ("P95".equals(jsonError)) {
            errorCode = 95;
        } else if ("P96".equals(jsonError)) {
            errorCode = 96;
        } else if ("P97".equals(jsonError)) {
            errorCode = 97;
        } else if ("P98".equals(jsonError)) {
            errorCode = 98;
        } else if ("P99".equals(jsonError)) {
            errorCode = 99;
        } else if ("P100".equals(jsonError)) {
            errorCode = 100;
        } else if ("P101".equals(jsonError)) {
            errorCode = 101;
        } else if ("P102".equals(jsonError)) {
            errorCode = 102;
        } else if ("P103".equals(jsonError)) {
            errorCode = 103;
        } else if ("P104".equals(jsonError)) {
            errorCode = 104;
        } else if ("P105".equals(jsonError)) {
            errorCode = 105;
        } else if ("P106".equals(jsonError)) {
            errorCode = 106;
        } else if ("P107".equals(jsonError)) {
            errorCode = 107;
        } else if ("P108".equals(jsonError)) {
            errorCode = 108;
        } else if ("P109".equals(jsonError)) {
            errorCode = 109;
        } else if ("P110".equals(jsonError)) {
            errorCode = 110;
        } else if ("P111".equals(jsonError)) {
            errorCode = 111;
        } else if ("P112".equals(jsonError)) {
            errorCode = 112;
        } else if ("P113".equals(jsonError)) {
            errorCode = 113;
        } else if ("P114".equals(jsonError)) {
            errorCode = 114;
        } else if ("P115".equals(jsonError)) {
            errorCode = 115;
        } else if ("P116".equals(jsonError)) {
            errorCode = 116;
        } else if ("P117".equals(jsonError)) {
            errorCode = 117;
        } else if ("P118".equals(jsonError)) {
            errorCode = 118;
        } else if ("P119".equals(jsonError)) {
            errorCode = 119;
        } else if ("P120".equals(jsonError)) {
            errorCode = 120;
		} else if ("S1".equals(jsonError)) {
			// "S1", "B7" and "B8" map to 0x101, 0x102 and 0x103. These set bit 8, so they cannot
			// equal any of the P-number results, which stay at or below 0x78.
			errorCode = 0x101;
        } else if ("B7".equals(jsonError)) {
			errorCode = 0x102;
        } else if ("B8".equals(jsonError)) {
			errorCode = 0x103;
        } else {
            // Unknown strings are only logged at debug level; no exception is raised, and the
            // caller still gets a usable code with a zero detail.
            Logger.logDebug("UNKNOWN jsonError=" + jsonError);
        }
        return errorCode;
    }

    /**
     * 最後に発生したエラーコードを取得する.<br>
     * 
     * @return 発生したエラーコード。
     */
    public static int getLastErrorCode2() {
        // -1 means no code has been set since class load or since the last resetErrorCode. Callers
        // must check for it before treating the value as a real error code.
        Logger.logVerbose("getLastErrorCode() sLastErrorCode:" + String.format("errorCode=0x%1$x", sLastErrorCode));
        return sLastErrorCode;
    }

    /**
     * エラーコードを設定する.<br>
     * 
     * @param errorCode
     *            設定するエラーコード
     */
    public static void setErrorCode2(int errorCode) {
        Logger.logVerbose("setErrorCode() errorCode:" + String.format("errorCode=0x%1$x", errorCode));
		// The field is a single static shared by every caller, so each call overwrites the
		// previous code, and only the latest one can be read back.
		sLastErrorCode = errorCode;
		// The same value is also passed to BalanceManager. Note that resetErrorCode clears only
		// the local field, not what was forwarded here.
		BalanceManager.setErrorCode(errorCode);
    }

    /**
     * エラーコードをリセットする.<br>
     * setErrorCodeで代入されたエラーコードを初期化する
     */
    public static void resetErrorCode() {
		// Restores the -1 sentinel read by getLastErrorCode2. Nothing is sent to BalanceManager,
		// unlike setErrorCode2.
		sLastErrorCode = -1;
    }

    /**
     * コインが購入できないときのエラーコードを生成する.<br>
     * 
     * @return エラーコード
     */
    public static int createErrorCodeWebApiCoinNotPurchasable2() {
        Logger.logVerbose("createErrorCodeWebApiCoinNotPurchasable() errorCode:" + String.format("errorCode=0x%1$x", V2_ERROR_CODE_GGEEWEBAPI_COIN_NOT_PURCHASABLE));
        // Returns the fixed 0x7FE00006 with no request offset, so the code is the same whichever
        // API call detected it.
        return V2_ERROR_CODE_GGEEWEBAPI_COIN_NOT_PURCHASABLE;
    }

    /**
     * 購入上限を超えたときエラーコードを生成する.<br>
     * 
     * @return エラーコード
     */
    public static int createErrorCodeWebApiPurchaseLimitExceeded2() {
        Logger.logVerbose("createErrorCodeWebApiPurchaseLimitExceeded() errorCode:" + String.format("errorCode=0x%1$x", V2_ERROR_CODE_GGEEWEBAPI_PURCHASE_LIMIT_EXCEEDED));
        // Returns the fixed 0x7FE00008, again independent of request type.
        return V2_ERROR_CODE_GGEEWEBAPI_PURCHASE_LIMIT_EXCEEDED;
    }

    /**
     * GGEEサーバーAPIのエラーコードを生成する.<br>
     * 
     * @param requestType
     *            リクエスト種別
     * @param webApiImplResultCode
     *            結果コード
     * @return エラーコード
     */
    public static int createErrorCodeWebApi2(ApiRequestType requestType, ResponseCode webApiImplResultCode) {
        Logger.logVerbose("createErrorCodeWebApi() requestType" + requestType + " resultCode:" + webApiImplResultCode);

        // Starts from 0x7FE00000 plus the request offset, and the switch below ORs in a detail.
        // Result codes with no case keep this bare value.
        int errorCode = offsetByRequestType(V2_ERROR_CODE_GGEEWEBAPI_BASE, requestType);
        // Switching on a null ResponseCode throws NullPointerException, so callers must always
        // pass a result code.
        switch (webApiImplResultCode) {
            case OTHER_ERROR:
                errorCode |= 0x00000001;
                break;
            case PARAMETER_ERROR:
                errorCode |= 0x00000002;
                break;
            case ACCESS_TOKEN_ERROR:
                errorCode |= 0x00000003;
                break;
            case JSON_ERROR_OTHERS:
                errorCode |= 0x00000004;
                break;
            case NETWORK_NOT_CONNECTED:
                errorCode |= 0x00000005;
                break;
            case XML_PARSE_ERROR:
                errorCode |= 0x00000007;
                break;
            case HTTP_CLIENT_ERROR:
            case HTTP_SERVER_ERROR:
            case HTTP_OTHER_RESPONSE_CODE:
                // All three HTTP kinds collapse into the HTTP sub-kind digit with no status code
                // in the low bits. To keep the status, createErrorCodeWebApiHttp2 is the one that
                // ORs it in.
                errorCode |= 0x00030000;
                break;
            case JSON_RESULT_ERROR:
                // Sets only the JSON sub-kind digit with no parsed detail.
                // createErrorCodeWebApiJson is the variant that adds the parsed error number.
                errorCode |= 0x00050000;
                break;
            // Any other ResponseCode, including one added to the enum later, returns base plus
            // offset with a zero detail.
            default:
                break;
        }

        Logger.logVerbose("createErrorCodeWebApi:" + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * GGEEサーバーまたはサーバーAPIHttpエラーのエラーコードを生成する.<br>
     * 
     * @param requestType
     *            リクエスト種別
     * @param httpResponseCode
     *            Httpリクエストのレスポンスコード
     * @return エラーコード
     */
    public static int createErrorCodeWebApiHttp2(ApiRequestType requestType, int httpResponseCode) {
        Logger.logVerbose("createErrorCodeWebApiHttp() requestType:" + requestType + " httpResponseCode:" + httpResponseCode);

        // The status is ORed into the low bits. For example, with a zero offset, status 404
        // (0x194) gives 0x7FE30000 | 0x194 = 0x7FE30194.
        int errorCode = offsetByRequestType(V2_ERROR_CODE_GGEEWEBAPI_HTTP_ERROR, requestType) | httpResponseCode;

        Logger.logVerbose("createErrorCodeWebApiHttp() errorCode:" + String.format("errorCode=0x%1$x", errorCode));

        return errorCode;
    }

    /** 
     * 内部エラーのエラーコードを作成する. 
     * 
     * @param commonError エラーの種別 
     * @return エラーコード 
     */
    public static int createErrorCodeInternal2(ExtraErrorCode commonError) {
        Logger.logVerbose("createErrorCodeInternal() commonError:" + commonError);
        // OTHER (0x7FF00001) is the preset result, so any ExtraErrorCode value without a case
        // below maps to it.
        int errorCode = V2_INTERNAL_ERROR_OTHER;
        // A null commonError throws NullPointerException at this switch rather than falling back
        // to OTHER.
        switch (commonError) {
            case EXTRA_INVALD:
                errorCode = V2_INTERNAL_ERROR_EXTRA;
                break;
            case SERVICE_ERROR:
                errorCode = V2_INTERNAL_ERROR_SERVICE;
                break;
            case NETWORK_COMMUNICATION:
                errorCode = V2_INTERNAL_ERROR_NETWORK_COMMUNICATION;
                break;
            case NETWORK_CONNECTION:
                errorCode = V2_INTERNAL_ERROR_NETWORK_CONNECTION;
                break;
            default:
                break;
        }

        Logger.logVerbose("createErrorCodeInternal() errorCode:" + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * Amazon購入処理の結果からエラーコードを生成する.<br>
     * 
     * @param resultCode
     *            エラー種別
     * @return エラーコード
     */
    public static int createErrorCodeAmazonPurchase2(PurchaseResult resultCode) {
        Logger.logVerbose("createErrorCodeAmazonPurchase() resultCode:" + resultCode);

        // 0x7FA00001 is returned for any PurchaseResult not tested below, including null. The ==
        // comparisons cannot throw, unlike the switches used elsewhere in this class.
        int errorCode = V2_ERROR_CODE_AMAZON_BASE | 0x00000001;
        if (PurchaseResult.RESULT_SERVICE_UNAVAILABLE == resultCode) {
            errorCode = V2_ERROR_CODE_AMAZON_BASE | 0x00000002;
        } else if (PurchaseResult.RESULT_BILLING_UNAVAILABLE == resultCode) {
            errorCode = V2_ERROR_CODE_AMAZON_BASE | 0x00000003;
        } else if (PurchaseResult.RESULT_ITEM_UNAVAILABLE == resultCode) {
            errorCode = V2_ERROR_CODE_AMAZON_BASE | 0x00000004;
        } else if (PurchaseResult.RESULT_DEVELOPER_ERROR == resultCode) {
            errorCode = V2_ERROR_CODE_AMAZON_BASE | 0x00000006;
        } else if (PurchaseResult.RESULT_ERROR == resultCode) {
            errorCode = V2_ERROR_CODE_AMAZON_BASE | 0x00000005;
        } else if (PurchaseResult.RESULT_GGEE_WEB_API_ERROR == resultCode) {
            // 0x0E is also the default detail in createErrorCodeAmazonPurchaseWebApi2, so a
            // general server-API failure during an Amazon purchase gets the same low bits either
            // way.
            errorCode = V2_ERROR_CODE_AMAZON_BASE | 0x0000000E;
        }

        return errorCode;
    }

    /**
     * Amazon購入時にGGEEサーバーAPIで発生したエラーのエラーコードを生成する.<br>
     * 
     * @param requestType
     *            リクエストタイプ
     * @param webApiImplResultCode
     *            GGEEサーバーAPIの結果コード
     * @return エラーコード
     */
    public static int createErrorCodeAmazonPurchaseWebApi2(ApiRequestType requestType, ResponseCode webApiImplResultCode) {
        Logger.logVerbose("createErrorCodeAmazonPurchaseWebApi() requestType:" + requestType + " webApiImplResultCode" + webApiImplResultCode);

        // Unlike createErrorCodeAmazonPurchase2, the request offset is added here. The details
        // used, 0x10 to 0x14 and 0x0E, stay clear of the 0x01 to 0x06 range used for store
        // results.
        int errorCode = offsetByRequestType(V2_ERROR_CODE_AMAZON_BASE, requestType);
        switch (webApiImplResultCode) {
            case PARAMETER_ERROR:
                errorCode |= 0x00000010;
                break;
            case ACCESS_TOKEN_ERROR:
                errorCode |= 0x00000011;
                break;
            case JSON_ERROR_OTHERS:
                errorCode |= 0x00000012;
                break;
            case NETWORK_NOT_CONNECTED:
                errorCode |= 0x00000014;
                break;
            case XML_PARSE_ERROR:
                errorCode |= 0x00000013;
                break;
            // Every ResponseCode without a case, such as OTHER_ERROR, the HTTP kinds or
            // JSON_RESULT_ERROR, maps to detail 0x0E.
            default:
                errorCode |= 0x0000000E;
                break;
        }

        Logger.logVerbose("createErrorCodeAmazonPurchaseWebApi() errorCode:" + String.format("errorCode=0x%1$x", errorCode));

        return errorCode;
    }

    /**
     * GGEEサーバーAPIのHttpエラーに対応するエラーコードを生成する.<br>
     * 
     * @param requestType
     *            リクエストタイプ
     * @param httpResponseCode
     *            Httpのレスポンスコード
     * @return エラーコード
     */
    public static int createErrorCodeAmazonPurchaseWebApiHttp2(ApiRequestType requestType, int httpResponseCode) {
        Logger.logVerbose("createErrorCodeAmazonPurchaseWebApiHttp() requestType:" + requestType + " httpResponseCode:" + httpResponseCode);

        // Evaluates to 0x7FA30000, the Amazon area with the HTTP sub-kind digit set.
        final int A_HTTP = V2_ERROR_CODE_AMAZON_BASE | 0x00030000;
		int errorCode = offsetByRequestType(A_HTTP, requestType);
		// This log prints decimal and runs before the status is ORed in, so it shows base plus
		// offset rather than the returned code.
		Logger.logVerbose("createErrorCodeAmazonPurchaseWebApiHttp() errorCode:" + errorCode);

        // For example, with a zero offset, status 500 (0x1F4) returns 0x7FA301F4.
        return errorCode | httpResponseCode;
    }

    /**
     * GGEEサーバーAPIのJSON型エラーに対応するエラーコードを生成する.<br>
     * 
     * @param requestType
     *            リクエストタイプ
     * @param jsonError
     *            エラーレスポンスから抜き出したエラー文字列
     * @return エラーコード
     */
    public static int createErrorCodeAmazonPurchaseWebApiJson2(ApiRequestType requestType, String jsonError) {
        Logger.logVerbose("createErrorCodeAmazonPurchaseWebApiJson() requestType:" + requestType + " jsonError:" + jsonError);

        final int A_JSON = V2_ERROR_CODE_AMAZON_BASE | 0x00050000;
        // A_JSON is 0x7FA50000. With a zero offset, "B7" gives 0x7FA50102. The log line that
        // follows prints this value in decimal, not hex.
        int errorCode = offsetByRequestType(A_JSON, requestType) | parseJsonErrorCode(jsonError);
        Logger.logVerbose("createErrorCodeAmazonPurchaseWebApiJson() errorCode:" + errorCode);

        return errorCode;
    }

    /**
     * 決済時のエラーコード生成。
     * 
     * @param detail エラー内容
     * @return エラーコード
     */
    public static int createErrorCodeSettlement2(SettlementError detail) {
        Logger.logVerbose("createErrorCodeSettlement() detail:" + detail);

        // 0x7FD00001 is the preset result for any SettlementError without a case. FAILED,
        // NETWORK_CONNECTION and GGEE_WEB_API_OTHER_ERROR take the details 2, 3 and 4.
        int errorCode = V2_ERROR_CODE_SETTLEMENT | 0x00000001;
        switch (detail) {
            case FAILED:
                errorCode = V2_ERROR_CODE_SETTLEMENT | 0x00000002;
                break;

            case NETWORK_CONNECTION:
                errorCode = V2_ERROR_CODE_SETTLEMENT | 0x00000003;
                break;

            // These two cases return the bare HTTP and JSON sub-kind bases, with no offset and no
            // status or parsed detail. The WebApiHttp2 and WebApiJson2 variants add both.
            case GGEE_WEB_API_HTTP_ERROR:
                errorCode = V2_ERROR_CODE_SETTLEMENT_GGEE_WEB_API_HTTP_ERROR;
                break;

            case GGEE_WEB_API_JSON_ERROR:
                errorCode = V2_ERROR_CODE_SETTLEMENT_GGEE_WEB_API_JSON_ERROR;
                break;

            case GGEE_WEB_API_OTHER_ERROR:
                errorCode = V2_ERROR_CODE_SETTLEMENT | 0x00000004;
                break;

            // A null detail never reaches here: the switch throws NullPointerException first.
            default:
                break;
        }

        Logger.logVerbose("createErrorCodeSettlement() errorCode:" + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * 決済時のHTTPエラーコード生成。
     * 
     * @param requestType リクエストタイプ
     * @param httpResponseCode Httpのレスポンスコード
     * @return エラーコード
     */
    public static int createErrorCodeSettlementWebApiHttp2(ApiRequestType requestType,
            int httpResponseCode) {
        Logger.logVerbose("createErrorCodeSettlementWebApiHttp() requestType:" + requestType + " httpResponseCode:" + httpResponseCode);

        // With a zero offset, status 503 (0x1F7) gives 0x7FD30000 | 0x1F7 = 0x7FD301F7.
        int errorCode = offsetByRequestType(V2_ERROR_CODE_SETTLEMENT_GGEE_WEB_API_HTTP_ERROR, requestType) | httpResponseCode;

        Logger.logVerbose("createErrorCodeSettlementWebApiHttp() errorCode:" + String.format("errorCode=0x%1$x", errorCode));

        return errorCode;
    }

    /** 
     * 決済時のJSONエラー系のエラーコードを生成する。
     * 
     * @param requestType リクエストタイプ 
     * @param jsonError エラーレスポンスから抜き出したエラー文字列 
     * @return エラーコード 
     */
    public static int createErrorCodeSettlementWebApiJson2(ApiRequestType requestType,
            String jsonError) {
        Logger.logVerbose("createErrorCodeSettlementWebApiJson() requestType:" + requestType + " jsonError:" + jsonError);

        // Same layout as createErrorCodeWebApiJson but in the settlement area. With a zero offset,
        // "P100" gives 0x7FD50064.
        int errorCode = offsetByRequestType(V2_ERROR_CODE_SETTLEMENT_GGEE_WEB_API_JSON_ERROR, requestType) | parseJsonErrorCode(jsonError);

        Logger.logVerbose("createErrorCodeSettlementWebApiJson() errorCode:" + String.format("errorCode=0x%1$x", errorCode));

        return errorCode;
    }

    /**
     * 引数エラーのエラーコードを作成する
     * 
     * @param argumentError エラーの種別
     * @return エラーコード
     */
    public static int createErrorCodeArgument(ArgumentError argumentError) {
        // Neither this method nor its switch logs anything. A null argumentError throws
        // NullPointerException at the switch, and any value without a case returns 0x7FB00001.
        int errorCode = V2_ARGUMENT_ERROR_OTHER;
        switch (argumentError) {
            case ARGUMENT_ERROR:
                errorCode = V2_ARGUMENT_ERROR_ARGUMENT;
                break;

            case ARGUMENT_JSON_ERROR:
                errorCode = V2_ARGUMENT_ERROR_ARGUMENT_JSON;
                break;

            default:
                break;
        }

        return errorCode;
    }

    /**
     * Returns 0x7FC00000, area digit 0xC. No method in this class calls it or produces that digit.
     */
    protected static int getAmazonErrorBase() {
        return V2_EROR_CODE_BASE_VALUE | 0x00C00000;
    }

    /**
     * Returns 0x7F900000, area digit 0x9, and is not called by any method in this class.
     */
    protected static int getInternalErrorBase() {
        return V2_EROR_CODE_BASE_VALUE | 0x00900000;
    }
}
