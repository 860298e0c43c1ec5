/*
 * Thin wrapper over SharedPreferences. The one-argument constructor uses the default preferences,
 * seeded from pay_config; the two-argument one uses a private file of that name. Writes use apply,
 * so they reach memory at once and disk in the background.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.cocos2dx.PalaceClientBaiDu.R;

public class PrefsStore {

	private SharedPreferences sp;

	public PrefsStore(Context context) {
		// 支付配置随应用发布：缺少的键取 res/xml/pay_config.xml 中的默认值
		PreferenceManager.setDefaultValues(context, R.xml.pay_config, true);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public PrefsStore(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	/**
	 * Removes every key in this store. For the default store, the next one-argument construction
	 * seeds the pay_config defaults again.
	 */
	public void clear() {
		sp.edit().clear().apply();
	}
}
