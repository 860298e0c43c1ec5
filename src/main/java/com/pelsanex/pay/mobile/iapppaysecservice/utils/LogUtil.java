package com.pelsanex.pay.mobile.iapppaysecservice.utils;

public class LogUtil {

	public static void e(String msg) {
		LogUtil2.e(msg);
	}
}
