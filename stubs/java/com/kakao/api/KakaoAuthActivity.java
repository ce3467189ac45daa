/*
 * Stand-in for the Kakao SDK's consent screen: asks the user to allow sign-in for the app and hands
 * the answer to the Kakao client that asked. A sign-in service that can't be had here.
 */
package com.kakao.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KakaoAuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Sign in with Kakao to app " + getIntent().getStringExtra("client_id") + "?");
		layout.addView(text);
		layout.addView(button("Allow", true));
		layout.addView(button("Deny", false));
		setContentView(layout);
	}

	private Button button(String label, final boolean allowed) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(v -> answer(allowed));
		return button;
	}

	private void answer(boolean allowed) {
		if (Kakao.current != null) Kakao.current.onConsent(allowed);
		finish();
	}

	@Override
	public void onBackPressed() {
		answer(false);
	}
}
