package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {

	private SharedPreferences sp;

	public PrefsStore(Context context) {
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

	public void putFlag(String key, boolean value) {
		put(key, value);
	}

	public void clear() {
		sp.edit().clear().apply();
	}
}
