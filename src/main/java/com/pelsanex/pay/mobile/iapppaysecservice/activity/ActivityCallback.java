/*
 * Three empty hooks, so a subclass overrides only the steps it needs.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity;

/**
 * 支付流程各步骤的回调，按需覆盖
 */
public abstract class ActivityCallback {
	public void onComplete() {
	}

	public void onConfirm() {
	}

	public void onLoaded() {
	}
}
