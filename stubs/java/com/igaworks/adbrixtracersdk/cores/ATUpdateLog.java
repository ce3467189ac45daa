// Stand-in for the adbrix tracer SDK (outside ad service): its version label.
package com.igaworks.adbrixtracersdk.cores;

public class ATUpdateLog {
	public static final String VERSION = "standin-1";
}
