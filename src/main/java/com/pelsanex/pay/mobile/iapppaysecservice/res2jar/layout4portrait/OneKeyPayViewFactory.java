/*
 * Inflates the aipay_one_key_pay layout, resolved by name through Res, with no parent, so the
 * caller must attach it and supply its layout params.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.android.pay.res.Res;

public class OneKeyPayViewFactory {
  
	@SuppressLint("InlinedApi")
    public static View getView(Activity ctx) {
		
	    return LayoutInflater.from(ctx).inflate(Res.layout(ctx, "aipay_one_key_pay"), null);
  }
}
