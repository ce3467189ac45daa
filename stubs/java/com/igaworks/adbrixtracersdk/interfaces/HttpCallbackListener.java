// Stand-in for the adbrix tracer SDK (outside ad service): callback of an HTTP answer.
package com.igaworks.adbrixtracersdk.interfaces;

public interface HttpCallbackListener {
	void callback(Object result);
}
