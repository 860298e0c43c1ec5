/*
 * Dialog whose style, layout and message view are all looked up by name at runtime through
 * ResUtil. Instances come only from createDialog, and setMessage writes to the text view found in
 * that layout.
 */
package com.baidu.opengame.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.baidu.opengame.sdk.utils.ResUtil;

/**
 * 显示"正在进行"文字的对话框
 */
public class CustomProgressDialog extends Dialog {

	private TextView mMessage;

	private CustomProgressDialog(Context context) {
		super(context, ResUtil.get_R_Style(context, "BeautyDialog"));
		setContentView(ResUtil.get_R_Layout(context, "layout_sapi_dialog_loading"));
		mMessage = (TextView) findViewById(ResUtil.get_R_id(context, "sapi_dialog_progressing_text"));
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
