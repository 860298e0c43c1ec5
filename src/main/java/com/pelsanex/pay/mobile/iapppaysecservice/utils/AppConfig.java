/*
 * Holds one static flag shared by all code; it starts as false.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

public class AppConfig {

	/** 支付界面是否横屏 */
	public static boolean isLandscape;
}
