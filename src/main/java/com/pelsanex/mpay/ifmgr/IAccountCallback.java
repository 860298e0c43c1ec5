/*
 * Receives the login result with user name, uid and access token.
 */
package com.pelsanex.mpay.ifmgr;

/**
 * 帐号登录回调，retcode 为 34950 时登录成功
 */
public interface IAccountCallback {
	void onCallBack(int retcode, String username, long uid, String acctoken);
}
