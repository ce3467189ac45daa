// Stand-in for the adbrix tracer SDK (outside ad service): a campaign completion to retry.
package com.igaworks.adbrixtracersdk.model;

public class RetryCompleteConversion {
	private final int conversionKey, retryCount;

	public RetryCompleteConversion(int conversionKey, int retryCount) {
		this.conversionKey = conversionKey;
		this.retryCount = retryCount;
	}

	public int getRetryCount() { return retryCount; }
	public int getConversionKey() { return conversionKey; }
}
