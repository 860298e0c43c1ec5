/*
 * Single-method callback that hands an untyped result object to the caller.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

public interface PayCallBack {
	void onSuccess(Object object);
}
