// Stand-in for the adbrix tracer SDK (outside ad service): layout of the play-button area.
package com.igaworks.adbrixtracersdk.cpe.common;

import android.content.Context;
import android.widget.LinearLayout;

public class RepeatBGLinearLayout extends LinearLayout {
	public RepeatBGLinearLayout(Context context) {
		super(context);
	}
}
