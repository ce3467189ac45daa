/*
 * Lists the outcomes of a network call and maps integer indexes back to them.
 */
package com.norratro.billing;

/**
 * ネットワーク通信のレスポンスコードを表す列挙子です.
 */
public enum ResponseCode {
    /** レスポンスを正しく取得できた */
    RESULT_OK,
    /** 4xx系ステータス */
    HTTP_CLIENT_ERROR,
    /** 5xx系ステータス */
    HTTP_SERVER_ERROR,
    /** 200, 4xx, 5xx以外のステータス */
    HTTP_OTHER_RESPONSE_CODE,
    /** パラメータが不当 */
    PARAMETER_ERROR,
    /** アクセストークンエラー */
    ACCESS_TOKEN_ERROR,
    /** JSONの結果がエラー */
    JSON_RESULT_ERROR,
    /** その他のJSONエラー */
    JSON_ERROR_OTHERS,
    /** XMLの解析エラー */
    XML_PARSE_ERROR,
    /** ネットワークに接続されていない */
    NETWORK_NOT_CONNECTED,
    /** その他エラー */
    OTHER_ERROR;

    /**
     * Maps by declaration order: 0 gives RESULT_OK, 4 gives PARAMETER_ERROR and 10 gives
     * OTHER_ERROR. Anything outside 0 to 10 also gives OTHER_ERROR, so reordering the constants
     * changes the mapping.
     */
    public static ResponseCode fromIndex(int code) {
        final ResponseCode[] values = ResponseCode.values();
        if (code >= 0 && code < values.length) {
            return values[code];
        } else {
            return OTHER_ERROR;
        }
    }
}
