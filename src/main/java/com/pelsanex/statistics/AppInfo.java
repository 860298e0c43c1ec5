/*
 * Reads appuseseq from JSON text, leaving it null when the key is missing or the text is not valid
 * JSON.
 */
package com.pelsanex.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用使用信息（缓存文件 app_flag 的 JSON）
 */
public class AppInfo {
	public String appuseseq;

	public void parseJson(String json) {
		try {
			appuseseq = new JSONObject(json).optString("appuseseq", null);
		} catch (JSONException e) {
			appuseseq = null;
		}
	}
}
