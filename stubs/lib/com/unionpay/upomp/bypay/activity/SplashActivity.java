// Stand-in for the UnionPay plug-in's pay screen: the user leaves at once without paying (respCode 0001).
package com.unionpay.upomp.bypay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.unionpay.upomp.bypay.util.UPOMP;

public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UPOMP.setPayResult("<upomp><respCode>0001</respCode><respDesc>用户取消支付</respDesc></upomp>");
		setResult(RESULT_CANCELED);
		finish();
	}
}
