/*
 * Shows the licenses.txt asset in a scrolling dialog, revealing it in chunks of 5000 characters.
 * The constructor reads the whole asset as UTF-8 into licenseText. show creates the text view,
 * appends the first chunk and wires a Next button to LicenseNextListener. That listener appends
 * further chunks through appendChunk and the shared offset field, and hides the button at the end.
 */
package com.norratro.utils.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norratro.GgeeSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LicenseDialog {
	String licenseText;
	private TextView textView;
	private Context parentActivity;
	private final int chunkSize = 5000;
	Button nextButton;
	/**
	 * Count of characters already appended, shared with LicenseNextListener.
	 */
	int offset = 0;

	public LicenseDialog(Context activity) {
		parentActivity = activity;
		byte[] buf = new byte[256];
		InputStream is = null;
		ByteArrayOutputStream osBuffer = new ByteArrayOutputStream();
		// Any failure while reading leaves licenseText null, and show then returns without showing
		// anything.
		try {
			AssetManager assets = parentActivity.getAssets();
			is = assets.open("licenses.txt");

			int read = 0;
			while ((read = is.read(buf, 0, buf.length)) != -1) {
				osBuffer.write(buf, 0, read);
			}

			licenseText = osBuffer.toString("utf-8");
		} catch (Exception e) {
		} finally {
			try {
				if (osBuffer != null)
					osBuffer.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns how many characters were appended, never more than copySize. Example: length 12000,
	 * startPos 10000, copySize 5000 gives 15000, which passes the end, so only 2000 characters are
	 * appended and 2000 is returned.
	 */
	final int appendChunk(String text, int startPos, int copySize) {
		int endPos = startPos + copySize;
		if (endPos >= text.length()) {
			endPos = text.length() - startPos;
		} else {
			endPos = copySize;
		}

		textView.append(text, startPos, startPos + endPos);
		return endPos;
	}

	public void show() {
		// With no context or no text there is nothing to show.
		if (parentActivity == null || licenseText == null || licenseText.length() == 0) {
			return;
		}
		textView = new TextView(parentActivity);
		offset += appendChunk(licenseText, offset, chunkSize);

		nextButton = new Button(parentActivity);
		nextButton.setText(GgeeSdk.getInstance().lookupInt("R.string.ggee_Main_Next"));
		nextButton.setOnClickListener(new LicenseNextListener(this));

		// Text of 5000 characters or fewer fits in the first chunk, so the Next button is hidden
		// at once.
		if (offset >= licenseText.length()) {
			nextButton.setVisibility(View.GONE);
		}

		LinearLayout linearLayout = new LinearLayout(parentActivity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(textView);
		linearLayout.addView(nextButton);

		// The scroll view wraps both the text and the button so that long text can be scrolled.
		ScrollView scrollView = new ScrollView(parentActivity);
		scrollView.addView(linearLayout);

		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setView(scrollView);
		builder.setNegativeButton(parentActivity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_MainFinish_OKButton")),
				new LicenseCancelListener(this));
		// The back key can also dismiss it, besides the negative button, which is labelled with
		// the SDK's OK string.
		builder.setCancelable(true);

		builder.show();
	}
}
