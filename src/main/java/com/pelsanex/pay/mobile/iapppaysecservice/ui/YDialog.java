/*
 * Dialog in the BeautyDialog style whose content the caller supplies through setView.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.baidu.android.pay.res.Res;

public class YDialog extends Dialog {
	public YDialog(Context context) {
		super(context, Res.style(context, "BeautyDialog"));
	}

	public void setView(View view) {
		setContentView(view);
	}
}
