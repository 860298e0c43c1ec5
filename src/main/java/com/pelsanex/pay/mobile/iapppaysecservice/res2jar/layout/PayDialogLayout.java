/*
 * Inflates the aipay_pay_dialog layout, found by name through Res, with a null parent, so the
 * caller must attach the returned view itself.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.android.pay.res.Res;

/**
 * 免费使用提示框的内容：标题栏、提示文字、不再提示勾选框和确定按钮
 */
public class PayDialogLayout {
	public static View getView(Activity ctx) {
		return LayoutInflater.from(ctx).inflate(Res.layout(ctx, "aipay_pay_dialog"), null);
	}
}
