/*
 * Builds its layout in code: padded text above a row of two equal-width buttons, in the
 * BeautyDialog style. Button 1 dismisses until setBtn1OnClickListener replaces that action. Button
 * 2 does nothing until setBtn2OnClickListener is called.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;

/**
 * 文字加两个按钮的确认框：按钮1取消（默认关闭），按钮2确定
 */
public class ConfirmDialog extends Dialog {
	private TextView mText;
	private Button mBtn1;
	private Button mBtn2;

	public ConfirmDialog(Context context) {
		super(context, Res.style(context, "BeautyDialog"));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		mText = new TextView(context);
		mText.setPadding(30, 30, 30, 30);
		root.addView(mText);
		LinearLayout buttons = new LinearLayout(context);
		mBtn1 = new Button(context);
		mBtn1.setText("取消");
		mBtn2 = new Button(context);
		mBtn2.setText("确定");
		// Width 0 with weight 1 makes the buttons share the row evenly; the same params object
		// serves both.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(mBtn1, lp);
		buttons.addView(mBtn2, lp);
		root.addView(buttons);
		setContentView(root);
		mBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setText(String text) {
		mText.setText(text);
	}

	/**
	 * Replaces the default dismiss, so the new listener has to dismiss the dialog itself if it
	 * should close.
	 */
	public void setBtn1OnClickListener(View.OnClickListener l) {
		mBtn1.setOnClickListener(l);
	}

	public void setBtn2OnClickListener(View.OnClickListener l) {
		mBtn2.setOnClickListener(l);
	}

	public void setBt2Bg(int resId) {
		mBtn2.setBackgroundResource(resId);
	}

	public void setBt2TextColor(int color) {
		mBtn2.setTextColor(color);
	}

	/**
	 * GONE takes button 1 out of layout, so the weighted button 2 then fills the whole row.
	 */
	public void hideBtn1() {
		mBtn1.setVisibility(View.GONE);
	}
}
