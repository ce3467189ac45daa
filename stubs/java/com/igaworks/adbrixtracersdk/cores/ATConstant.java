// Stand-in for the adbrix tracer SDK (outside ad service): its popup texts.
package com.igaworks.adbrixtracersdk.cores;

public class ATConstant {
	public String network_error_title = "Network error";
	public String network_error_message = "Please check the network and try again.";
	public String process = "Progress ";
	public String complete = " complete";
	public String confirm = "OK";
}
