/*
 * Untitled dialog with a spinner beside a message, centred vertically. RequestListener creates one
 * per listener and reuses it, changing only the text through setMessage.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加提示文字
 */
public class IPayLoadingDialog extends Dialog {
	private TextView mMessage;

	public IPayLoadingDialog(Context context) {
		super(context);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setPadding(20, 0, 0, 0);
		layout.addView(mMessage);
		setContentView(layout);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
