/*
 * Base for the billing web API calls. A subclass first calls prepareRequest, which opens an
 * HttpConnection and attaches the credential. It then adds its own POST parameters with
 * addStringParam or addIntParam, and finally calls executeRequest. The httpClient field links
 * these steps: the add methods return false, and executeRequest cannot run, until prepareRequest
 * has created the connection. executeRequest stores the HTTP status and, for 200 only, the UTF-8
 * body, which callers read afterwards through getResponseBody and getHttpStatus.
 */
package com.norratro.billing;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import com.norratro.utils.service.HttpConnection;

/**
 * Web APIを実行するリクエストの基底クラスです.
 * APIごとの具象クラスはこのクラスをベースにします. どのようなタイミングで実行するのかは、このクラスを使用する側の責任です.
 * アクセストークンまたはセッションキーをコンストラクタで渡します.
 */
public abstract class ApiRequest {

    private final String url;

    private HttpConnection httpClient;

    private Context context;

    private String accessToken;

    private String sessionKey;

    /**
     * Stays empty unless executeRequest gets status 200 and decodes the whole body.
     */
    private String responseBody = "";

    /**
     * -1 until executeRequest records the real status code.
     */
    private int httpStatus = -1;

    /**
     * Chooses in prepareRequest between a Cookie header (true) and an accessToken POST parameter
     * (false).
     */
    private boolean useSessionKey;

    /**
     * アクセストークンを使用するコンストラクタ.
     *
     * @param url
     *            Web API のリクエストURL
     * @param accessToken
     *            アクセストークン
     */
    public ApiRequest(Context context, String url, String accessToken) {
        this.context = context;
        this.url = url;
        this.accessToken = accessToken;
        this.useSessionKey = false;
        this.sessionKey = "";
    }

    /**
     * アクセストークンまたはセッションキーを使用するコンストラクタ.
     *
     * @param url
     *            Web API のリクエストURL
     * @param key
     *            アクセストークン 或いは session Id
     * @param sessionKey
     *            セッションキーを使用するかどうか
     */
    public ApiRequest(Context context, String url, String key,
            boolean sessionKey) {
        this.context = context;
        this.url = url;
        this.useSessionKey = sessionKey;

        // Only the field matching the flag receives the key. The other is set to empty, and
        // prepareRequest would reject it if it were the one in use.
        if (sessionKey == true) {
            // セッションID設定
            this.accessToken = "";
            this.sessionKey = key;
        } else {
            // アクセストークン設定
            this.accessToken = key;
            this.sessionKey = "";
        }
    }


    protected void setHttpClient(HttpConnection httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * HTTPリクエストにヘッダー情報を追加します.
     *
     * @param header
     *            ヘッダー文字列
     * @return true : 成功 , false : 失敗
     */
    public boolean addHeader(String header) {
        // HttpConnection reports success as 0; any other value, or no connection yet, gives false.
        if (httpClient != null) {
            final int result = httpClient.addHeader(header);
            if (0 == result) {
                return true;
            }
        }
        return false;
    }

    /**
     * HTTPリクエストにパラメータ情報を追加します.
     *
     * @param key
     *            パラメータ名
     * @param value
     *            パラメータ値
     */
    public boolean addIntParam(String key, int value) {
        boolean result = false;
        if (httpClient != null) {
            // The value is sent only if the key was accepted, and both calls must return 0 for
            // true. For example, addIntParam("coinId", 3) posts key coinId and then value "3".
            final int keyResult = httpClient.setPostKey(key);
            if (0 == keyResult) {
                final String valueStr = Integer.toString(value);
                final int valueResult = httpClient.setPostValue(valueStr);
                if (0 == valueResult) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * HTTPリクエストにパラメータ情報を追加します.
     *
     * @param key
     *            パラメータ名
     * @param value
     *            パラメータ値
     */
    public boolean addStringParam(String key, String value) {
        boolean result = false;
        if (httpClient != null) {
            final int keyResult = httpClient.setPostKey(key);
            if (0 == keyResult) {
                final int valueResult = httpClient.setPostValue(value);
                if (0 == valueResult) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * パラメータ値設定をサポートするプロトコルで、Web API実行前の準備を行います.
     *
     * @return 処理結果
     */
    public ApiResult2 prepareRequest() {
        ApiResult2 result;

        // A null or empty URL returns PARAMETER_ERROR before any connection exists.
        if (url == null || url.length() == 0) {
            return ApiResult2.PARAMETER_ERROR;
        } else {
            // A fresh connection is built on every call, replacing any earlier one, so parameters
            // must be added after this method succeeds.
            httpClient = new HttpConnection(0);
            httpClient.setTag(-1);
            httpClient.setContext(context);

            httpClient.setTimeouts(5000, 10000);

            // HTTPクライアント初期化
            int status = httpClient.openConnection2(url, 0, 2, 0);
            if (0 != status) {
                result = ApiResult2.PARAMETER_ERROR;
            } else {
                // セッションキー使用時はCookieヘッダ、それ以外はアクセストークンをパラメータで送る
                if (true == useSessionKey) {
                    if (sessionKey == null || sessionKey.length() == 0) {
                        return ApiResult2.SESSIONKEY_ERROR;
                    } else {
                        // The session key is appended as-is after "Cookie:", with no space or name
                        // added.
                        addHeader("Cookie:" + sessionKey);
                    }
                } else {
                    // A missing token stops with ACCESS_TOKEN_ERROR, but the connection created
                    // above stays in httpClient.
                    if (accessToken == null || accessToken.length() == 0) {
                        return ApiResult2.ACCESS_TOKEN_ERROR;
                    } else {
                        // パラメータ追加
                        if (!addStringParam("accessToken", accessToken)) {
                            return ApiResult2.PARAMETER_ERROR;
                        }
                    }
                }

                result = ApiResult2.RESULT_OK;
            }
        }

        return result;
    }

    /**
     * Requires prepareRequest to have set httpClient, since execute is called on it without a
     * check.
     */
    protected ApiResult2 executeRequest() {
        httpClient.execute();

        httpStatus = httpClient.getResponseCode();
        if (HttpURLConnection.HTTP_OK == httpStatus) {
            // レスポンスステータスが200の場合
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Copies the current chunk, then asks for the next one, and stops when the reported
            // read size is 0 or less.
            while (0 < httpClient.getReadSize()) {
                try {
                    buf.write(httpClient.getBody());
                } catch (IOException e) {
                    return ApiResult2.OTHER_ERROR;
                }
                httpClient.readNextBody();
            }

            try {
                // The bytes are collected first and decoded once, so a UTF-8 character split
                // across two chunks still decodes correctly.
                responseBody = new String(buf.toByteArray(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return ApiResult2.OTHER_ERROR;
            }

            return ApiResult2.RESULT_OK;
        } else if (HttpURLConnection.HTTP_BAD_REQUEST <= httpStatus && HTTP_CLIENT_ERROR_MAX >= httpStatus) {
            return ApiResult2.HTTP_CLIENT_ERROR;
        } else if (HttpURLConnection.HTTP_INTERNAL_ERROR <= httpStatus && HTTP_SERVER_ERROR_MAX >= httpStatus) {
            return ApiResult2.HTTP_SERVER_ERROR;
        } else {
            return ApiResult2.HTTP_OTHER_RESPONSE_CODE;
        }
    }

    /**
     * Runs the request: the subclass prepares, adds its parameters and executes.
     */
    public ApiResult2 execute() {
        return run();
    }

    /**
     * Default step behind execute: it goes straight to executeRequest without preparing anything.
     */
    protected ApiResult2 run() {
        return executeRequest();
    }

    protected ApiRequestType getRequestType() {
        return ApiRequestType.UNKNOWN_REQUEST;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    /**
     * Upper bounds of the 4xx and 5xx ranges; the lower bounds are HTTP_BAD_REQUEST (400) and
     * HTTP_INTERNAL_ERROR (500).
     */
    static private final int HTTP_CLIENT_ERROR_MAX = 499;
    static private final int HTTP_SERVER_ERROR_MAX = 599;
}
