/*
 * Forwards onResult unchanged to the abstract onOrderResult, which each subclass implements.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

/**
 * 下单结果：成功时 baiduOrder 为订单信息，失败时为提示文字
 */
public abstract class BaiduOrderCallback {
	public void onResult(boolean isSucc, String baiduOrder) {
		onOrderResult(isSucc, baiduOrder);
	}

	public abstract void onOrderResult(boolean isSucc, String baiduOrder);
}
