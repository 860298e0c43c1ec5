/*
 * Formats the current device time with Locale.US, so digits stay ASCII whatever the device
 * language.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EncodeUtil {

	/** 交易标记文件的内容：交易开始时间 yyyy-MM-dd HH:mm:ss */
	public static String createEncodedContent() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
