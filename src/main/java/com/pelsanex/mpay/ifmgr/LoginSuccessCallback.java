/*
 * Single-method callback that receives one int result code.
 */
package com.pelsanex.mpay.ifmgr;

public interface LoginSuccessCallback {
	void onCallBack(int code);
}
