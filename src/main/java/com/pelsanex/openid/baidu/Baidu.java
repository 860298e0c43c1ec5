/*
 * Blocking HTTP helper that adds the token of the stored account, which is read once at
 * construction. For POST it moves the query into a form body. It reads the whole response as UTF-8
 * text, taking the error stream for status 400 and above.
 */
package com.pelsanex.openid.baidu;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 开放平台接口请求。地址中没有 access_token 时带上保存的 token；POST 时把地址中的参数作为表单提交
 */
public class Baidu {
	/**
	 * Null when no account is stored; URLs are then sent unchanged.
	 */
	private String mAccessToken;

	public Baidu(Context context) {
		String[] account = Util.readAccount(context);
		if (account != null) {
			mAccessToken = account[0];
		}
	}

	public String request(Context context, String url, String method) throws IOException {
		// A plain substring test, so any "access_token=" already in the URL stops the stored token
		// from being added.
		if (mAccessToken != null && url.indexOf("access_token=") < 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + "access_token=" + mAccessToken;
		}
		String form = null;
		int q = url.indexOf('?');
		if ("POST".equals(method) && q >= 0) {
			form = url.substring(q + 1);
			url = url.substring(0, q);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
