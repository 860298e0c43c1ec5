/*
 * Shows a fixed padded hint text in the BeautyDialog style; touching outside the window cancels
 * the dialog.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;

/**
 * 首次进入时的操作提示，点击空白处关闭
 */
public class HintDialog extends Dialog {
	public HintDialog(Context context) {
		super(context, Res.style(context, "BeautyDialog"));
		TextView hint = new TextView(context);
		hint.setPadding(30, 30, 30, 30);
		hint.setText("选择下方的支付方式即可完成支付，点击空白处关闭提示");
		setContentView(hint);
		setCanceledOnTouchOutside(true);
	}
}
