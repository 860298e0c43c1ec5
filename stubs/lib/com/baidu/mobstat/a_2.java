// Stand-in for the mobile statistics SDK's event call (com.baidu.mobstat, obfuscated a_2.c): counts events in prefs "mobstat".
package com.baidu.mobstat;

import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {

	public static void c(Context ctx, String eventId, String label) {
		SharedPreferences sp = ctx.getSharedPreferences("mobstat", Context.MODE_PRIVATE);
		String key = eventId + "|" + label;
		sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
	}
}
