/*
 * Flat record of one payment whose public fields become a JSON object by reflection.
 */
package com.pelsanex.statistics;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易集：一次支付的记录，TransInfoReporter 报送
 */
public class TransInfo {
	public int msgtype;
	public String begtime;
	public String transtime;
	public String appuseseq;
	public String transseq;
	public String waresid;
	public int chargepoint;
	public String channelid;
	public String result;
	public int localauth;
	public String transid;
	public int authtype;
	public int feetype;
	public int money;
	public int paytype;
	public String imsi;
	public String terminalid;
	public String cltversion;
	public String clttype;
	public String nettype;

	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		// getFields returns every public field, so a new public field is serialized automatically
		// under its own name. Int fields are boxed. With org.json, a null string field removes its
		// key, so null fields are absent from the object.
		for (Field f : getClass().getFields()) {
			try {
				json.put(f.getName(), f.get(this));
			} catch (IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
		return json;
	}
}
