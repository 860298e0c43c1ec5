/*
 * Receives a plugin's payment outcome as a single status string; the constants are the status
 * codes, and '01' and '1' are distinct values.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

public interface PayPluginCallback {

	public static final String CODE_0 = "0";
	public static final String CODE_1 = "1";
	public static final String CODE_2 = "2";
	public static final String CODE_3 = "3";
	public static final String CODE_4 = "4";
	public static final String CODE_5 = "5";
	public static final String CODE_6 = "6";
	public static final String CODE_9632 = "9632";

	public static final String CODE_01 = "01";
	public static final String CODE_02 = "02";

	public void onResult(String status);

}
