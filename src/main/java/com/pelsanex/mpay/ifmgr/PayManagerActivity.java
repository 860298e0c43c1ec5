/*
 * Activity that hands all of its work to one PayController. onCreate parses SDKApi.mParamUrl into
 * a map and starts the pay. Each lifecycle, key, dialog, activity-result and saved-state callback
 * is then forwarded to the controller. The static current field points at the live instance until
 * that instance's onDestroy clears it.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayController;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付 Hub 的 Activity：由 SDKApi.startPay 启动，把参数和各生命周期交给 PayController
 */
public class PayManagerActivity extends Activity {
	/** 打开着的支付页，SDKApi.closeHub 时关闭 */
	public static PayManagerActivity current;

	/**
	 * One controller per activity instance, so a recreated activity gets a fresh controller.
	 */
	private PayController payController = new PayController();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A newer instance replaces the older one here.
		current = this;
		Map<String, String> params = new HashMap<String, String>();
		// Each pair is split at its first '='. Example: "a=1&b=x=y&c&=z" gives a→1 and b→x=y, and
		// drops "c" and "=z". Values are not URL-decoded.
		for (String pair : SDKApi.mParamUrl.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		payController.startPay(this, true, params, new Handler(), SDKApi.m_iAppCallbackListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees the key first; the default handling runs only when the controller
		// returns false.
		return payController.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		payController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return payController.onCreateDialog(id);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		payController.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		payController.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		payController.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		payController.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		payController.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		payController.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		payController.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		payController.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The controller is torn down before the static reference is cleared and before
		// super.onDestroy.
		payController.onDestroy();
		// The check keeps this call from clearing a newer instance that was created before this
		// one was destroyed.
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}
}
