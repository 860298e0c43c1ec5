// Stand-in for the wallet SDK's debug log (com.baidu.android.pay.util.LogUtil).
package com.baidu.android.pay.util;

import android.util.Log;

public class LogUtil {

	public static void d(String msg) {
		Log.d("BaiduPay", msg);
	}
}
