/*
 * Posts a single lifecycle report, with type, package name, ak, extra text and current time, to
 * the report path. A JSON build failure drops it silently.
 */
package com.pelsanex.statistics;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用生命周期报告（type 例如 "3" 为退出应用）
 */
public class StatisticsManager {

	public void report(String type, Activity activity, String ak, String extra) {
		try {
			StatisticsAgent.post("report", new JSONObject().put("type", type).put("appid", activity.getPackageName()).put("ak", ak)
					.put("extra", extra).put("time", System.currentTimeMillis()));
		} catch (JSONException e) {
		}
	}
}
