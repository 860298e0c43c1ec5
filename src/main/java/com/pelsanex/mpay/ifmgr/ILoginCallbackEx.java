/*
 * Callback with a response code, user name, sign, serial number and detail text.
 */
package com.pelsanex.mpay.ifmgr;

public interface ILoginCallbackEx {
	void onCallBack(int rspCode, String user_name, String sign, String serialNum, String detialInfo);
}
