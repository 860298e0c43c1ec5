/*
 * Queues pay-start and pay-success events in StatisticsAgent with a label taken from the shared
 * MyApplication state; they go out only when flush runs.
 */
package com.pelsanex.statistics;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayController;
import com.pelsanex.plat.MyApplication;

/**
 * 支付页的支付开始（1102）与支付成功（1103）事件，值为 支付方式#金额
 */
public class PayPageTracker {

	public static void markPayStart(PayController controller) {
		StatisticsAgent.getInstance(controller.mActivity).onEvent(1102, label());
	}

	public static void markPaySuccess(PayController controller) {
		StatisticsAgent.getInstance(controller.mActivity).onEvent(1103, label());
	}

	/**
	 * Example: pay type 3 and final price 600 give the label 3#600.
	 */
	private static String label() {
		return MyApplication.getInstance().mPayType + "#" + MyApplication.getInstance().mFinalPrice;
	}
}
