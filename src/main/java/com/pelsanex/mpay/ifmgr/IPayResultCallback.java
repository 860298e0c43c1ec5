package com.pelsanex.mpay.ifmgr;

/**
 * 支付结果回调：1001 成功，1002 失败，1003 取消，1004 处理中
 */
public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
