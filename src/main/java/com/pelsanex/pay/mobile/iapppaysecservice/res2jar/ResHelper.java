/*
 * Looks up app resources by name through Res for the given Context. getInstance builds a new
 * wrapper on every call instead of caching one.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar;

import android.content.Context;

import com.baidu.android.pay.res.Res;

public class ResHelper {

	private Context mContext;

	private ResHelper(Context context) {
		mContext = context;
	}

	public static ResHelper getInstance(Context context) {
		return new ResHelper(context);
	}

	public String getString(String name) {
		return Res.getString(mContext, name);
	}

	/**
	 * Resolves the string's resource id by name, then lets Context format it with args.
	 */
	public String getFormattedString(String name, Object... args) {
		return mContext.getString(Res.string(mContext, name), args);
	}

	public int getId(String name) {
		return Res.id(mContext, name);
	}
}
