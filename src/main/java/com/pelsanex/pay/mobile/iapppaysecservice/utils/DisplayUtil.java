/*
 * Converts dp to pixels using screen density, adding 0.5 before truncating so the result rounds.
 * For example, 10dp at density 1.5 gives 15.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;

public class DisplayUtil {

	public static int dpToPx(float dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
