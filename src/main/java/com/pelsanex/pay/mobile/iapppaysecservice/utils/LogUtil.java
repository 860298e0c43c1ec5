/*
 * Sends every message through android.util.Log under the single tag "iapppay".
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "iapppay";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	/** 按 类名、方法名 输出日志 */
	public static void trace(String tag, String method, String msg) {
		Log.d(TAG, tag + "." + method + ": " + msg);
	}

	/** 只保留前 keep 位，其余用 * 代替 */
	public static String mask(String s, int keep) {
		// Strings no longer than keep come back whole. For example, mask("123456", 2) gives
		// "12****".
		if (s.length() <= keep)
			return s;
		StringBuilder sb = new StringBuilder(s.substring(0, keep));
		for (int i = keep; i < s.length(); i++)
			sb.append('*');
		return sb.toString();
	}
}
