// Stand-in for the adbrix tracer SDK (outside ad service): a campaign's conversion and its toast.
package com.igaworks.adbrixtracersdk.model;

public class Engagement {
	private int conversionKey;
	private DisplayData displayData = new DisplayData();

	public int getConversionKey() { return conversionKey; }
	public DisplayData getDisplayData() { return displayData; }

	public static class DisplayData {
		private String completeMessage;
		private long completeToastMSec;

		public String getCompleteMessage() { return completeMessage; }
		public long getCompleteToastMSec() { return completeToastMSec; }
	}
}
