/*
 * Collects pay-page events in memory and sends them as one JSON batch. It also provides the event
 * builder and background poster used by the other statistics classes. onEvent appends under the
 * instance lock. flush posts appid, transseq, waresid and the collected array, then starts a fresh
 * array so the same events are not posted again. Each post runs on a new thread of its own and
 * only logs the status code or the failure.
 */
package com.pelsanex.statistics;

import android.content.Context;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页事件统计：事件先攒着，flush 时一并报送
 */
public class StatisticsAgent {
	private static final String URL = "http://pay-stats.example:5182/";
	private static StatisticsAgent instance;
	private String appId;
	private String transSeq = "";
	private String waresId = "";
	private JSONArray events = new JSONArray();

	private StatisticsAgent(Context ctx) {
		appId = ctx.getPackageName();
	}

	public static synchronized void init(Context ctx) {
		if (instance == null)
			instance = new StatisticsAgent(ctx);
	}

	/**
	 * init is synchronized and creates the instance only once, so the first Context's package name
	 * is kept.
	 */
	public static StatisticsAgent getInstance(Context ctx) {
		init(ctx);
		return instance;
	}

	public synchronized void onEvent(int eventId, String value) {
		events.put(event(eventId, value));
	}

	public void onClickEvent(int eventId) {
		onEvent(eventId, "click");
	}

	/**
	 * transSeq and waresId are read by flush without further checks, so set them before flushing
	 * to have them in the batch.
	 */
	public void setTransSeq(String transSeq) {
		this.transSeq = transSeq;
	}

	public void setWaresId(String waresId) {
		this.waresId = waresId;
	}

	public synchronized void flush() {
		if (events.length() == 0)
			return;
		try {
			post("event", new JSONObject().put("appid", appId).put("transseq", transSeq).put("waresid", waresId).put("events", events));
		} catch (JSONException e) {
			LogUtil.e(e.toString());
		}
		// The array is replaced even when building the JSON failed, so those events are dropped
		// rather than retried. A running post thread keeps its own reference to the old array.
		events = new JSONArray();
	}

	static JSONObject event(int eventId, String value) {
		try {
			return new JSONObject().put("id", eventId).put("value", value).put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 在后台线程把 JSON 报送到统计服务器的 path
	 */
	static void post(final String path, final JSONObject json) {
		// Network I/O must stay off the main thread on Android, hence a new thread per call.
		// Nothing retries a failed send.
		new Thread() {
			public void run() {
				try {
					HttpPost post = new HttpPost(URL + path);
					post.setEntity(new StringEntity(json.toString(), HTTP.UTF_8));
					HttpResponse response = new DefaultHttpClient().execute(post);
					LogUtil.e("STATS " + path + ": " + response.getStatusLine().getStatusCode());
				} catch (Exception e) {
					LogUtil.e(e.toString());
				}
			}
		}.start();
	}
}
