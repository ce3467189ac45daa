/*
 * An ApiResult that also holds the XmlResponseParser for the reply, set and read as is.
 */
package com.norratro.billing;

/**
 * XMLレスポンスを解析したWeb APIの処理結果です.
 */
public class XmlResult extends ApiResult {

    private XmlResponseParser xmlResponse;

    public void setXmlResponse(XmlResponseParser xmlResponse) {
        this.xmlResponse = xmlResponse;
    }

    public XmlResponseParser getXmlResponse() {
        return xmlResponse;
    }
}
