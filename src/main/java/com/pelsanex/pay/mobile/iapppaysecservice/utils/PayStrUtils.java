/*
 * Formats amounts held in fen as text in yuan and produces the current time in the yyyyMMddHHmmss
 * form.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PayStrUtils {

	/** 分 转为 元 的文字，如 150 -> "1.5元" */
	public static String formatAmount(int fen, String unit) {
		// Always two decimals before trimming. For example, 100 gives "1.00", which trims to "1",
		// and 5 gives "0.05", which stays.
		return trimAmount(String.format(Locale.US, "%.2f", fen / 100.0)) + unit;
	}

	/** 去掉金额末尾多余的 0 和小数点，如 "12.50" -> "12.5" */
	public static String trimAmount(String amount) {
		if (amount.indexOf('.') < 0)
			return amount;
		// The '.' check keeps whole numbers like "100" from losing their zeros.
		return amount.replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	public static String currentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}
}
