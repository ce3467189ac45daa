/*
 * Holds the outcome of one web API call: a result code, the HTTP status, the request type and a
 * message. Each is set and read through plain accessors with no checks.
 */
package com.norratro.billing;

/**
 * Web API実行に対する処理結果を表すクラスです.
 */
public class ApiResult {

    private ResponseCode resultCode;

    /**
     * Stays 0 until setHttpStatus is called.
     */
    private int httpStatus;

    private ApiRequestType requestType;

    private String message;

    public ResponseCode getResultCode() {
        return this.resultCode;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setResultCode(ResponseCode resultCode) {
        this.resultCode = resultCode;
    }

    public void setRequestType(ApiRequestType requestType) {
        this.requestType = requestType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getHttpStatus() {
        return this.httpStatus;
    }

    public String getMessage() {
        return message;
    }

    public ApiRequestType getRequestType() {
        return requestType;
    }
}
