/*
 * Shows a dialog-style screen for an alarm, opened by AlarmReceiverService with the alarm's
 * extras. onCreate inflates a layout found by name through GgeeSdk and stores this activity and
 * the application context. It then fills the title, message and buttons from the launch intent.
 * The open button starts the host app's main activity and finishes; the close button only
 * finishes.
 */
package com.norratro.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norratro.GgeeSdk;
import com.norratro.utils.android.AppInfo;
import com.norratro.utils.android.Logger;

public class AlarmActivity extends Activity
{
	/**
	 * Set in onCreate and used by the open button's listener to start the main activity.
	 */
	Activity activity = null;
	Context appContext = null;

	private void showDialog(Intent intent) 
	{
		Logger.logDebug("setDialog");

		String msg = intent.getStringExtra("msg");
		// Declared final so the anonymous click listener below can capture it, as it does appid.
		final int ltype = intent.getIntExtra("ltype", 0);
		final String appid = intent.getStringExtra("appid");
		// Any exception while finding or filling the views is swallowed, which can leave the
		// screen only partly set up.
		try {
			TextView title = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_dialog_title"));
			TextView message = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_dialog_message"));
			Button btnPos = (Button) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_dialog_btn_positive"));
			Button btnNeg = (Button) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_dialog_btn_negative"));
			Button btnNutl = (Button) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_dialog_btn_neutral"));

			title.setText(getText(GgeeSdk.getInstance().lookupInt("R.string.ggee_application_name")));
			message.setText(msg);

			btnPos.setVisibility(View.VISIBLE);
			btnPos.setText(getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_button_open")));
			btnPos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName(appContext, AppInfo.getMainActivityName(appContext));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					if(appid != null)
						intent.putExtra("appid", appid);
					// playtype "direct" is added only for alarms scheduled with LAUNCH_TYPE_SSO,
					// the launch type that setAlarmBanner passes.
					if(ltype == AlarmScheduler.LAUNCH_TYPE_SSO)
						intent.putExtra("playtype", "direct");
					activity.startActivity(intent);
					finish();
				}
			});
			btnNeg.setVisibility(View.VISIBLE);
			btnNeg.setText(getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_button_close")));
			btnNeg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			btnNutl.setVisibility(View.GONE);
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Logger.logDebug("********** AlarmActivity create");
		setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_dialog"));
		activity = this;
		appContext = getApplicationContext();
		showDialog(getIntent());
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
