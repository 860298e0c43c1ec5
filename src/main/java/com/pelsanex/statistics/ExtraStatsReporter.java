/*
 * Sends each event the moment it happens, instead of batching. The event is wrapped with the
 * package name in a one-element events array and handed to StatisticsAgent.post, which sends it on
 * a background thread. No transseq or waresid is included.
 */
package com.pelsanex.statistics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页之外的事件：每个事件立即报送，与 StatisticsAgent 同一地址
 */
public class ExtraStatsReporter {
	private static ExtraStatsReporter instance;
	private String appId;

	private ExtraStatsReporter(Context ctx) {
		appId = ctx.getPackageName();
	}

	/**
	 * The first Context passed fixes appId; later calls ignore their argument.
	 */
	public static synchronized ExtraStatsReporter getInstance(Context ctx) {
		if (instance == null)
			instance = new ExtraStatsReporter(ctx);
		return instance;
	}

	public void onEvent(int eventId, String value) {
		try {
			StatisticsAgent.post("event", new JSONObject().put("appid", appId).put("events", new JSONArray().put(StatisticsAgent.event(eventId, value))));
		} catch (JSONException e) {
		}
	}
}
