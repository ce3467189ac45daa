// Stand-in for the adbrix tracer SDK (outside ad service): the promotion dialog's queue and host.
package com.igaworks.adbrixtracersdk.cpe;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PromotionHandler {
	public static List<Integer> nextCampaigns = new ArrayList<Integer>();
	public static Activity dialogOpenner;
}
