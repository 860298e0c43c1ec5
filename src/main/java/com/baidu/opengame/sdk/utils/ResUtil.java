/*
 * Turns a resource name into its int id by delegating to Res, with one static method each for ids,
 * layouts, strings and styles.
 */
package com.baidu.opengame.sdk.utils;

import android.content.Context;

import com.baidu.android.pay.res.Res;

public class ResUtil {

	public static int get_R_id(Context context, String name) {
		return Res.id(context, name);
	}

	public static int get_R_Layout(Context context, String name) {
		return Res.layout(context, name);
	}

	public static int get_R_String(Context context, String name) {
		return Res.string(context, name);
	}

	public static int get_R_Style(Context context, String name) {
		return Res.style(context, name);
	}
}
