/*
 * Sends one blocking HTTP request and returns the response body as text. The Bundle entries are
 * URL-encoded into one query string. For a POST that string is written as a form body; for any
 * other method it is appended to the URL. A JSON body that has an "error" key is turned into a
 * BaiduException.
 */
package com.baidu.oauth.api;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * 发送 http 请求：GET 参数放在 url 中，POST 参数作为表单提交
 */
public class Baidu {

    public String request(String url, Bundle params, String httpMethod) throws BaiduException, IOException {
        StringBuilder query = new StringBuilder();
        // Each value goes through String.valueOf, so a null value is sent as the text "null".
        for (String key : params.keySet()) {
            if (query.length() > 0)
                query.append('&');
            query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        // Case is ignored, so "post" also sends a form body. Every other method string, null
        // included, is sent as GET.
        boolean post = "POST".equalsIgnoreCase(httpMethod);
        // Example: url "a?x=1" with params {y=2} becomes "a?x=1&y=2"; url "a" becomes "a?y=2".
        if (!post && query.length() > 0)
            url += (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(post ? "POST" : "GET");
        if (post) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        // 出错时服务器的说明在 error stream 中
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        // The "\A" delimiter makes next() return the whole stream as one token, and an empty body
        // gives "".
        Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String body = sc.hasNext() ? sc.next() : "";
        sc.close();
        try {
            // A body that is not JSON, or is JSON without "error", is returned unchanged.
            JSONObject json = new JSONObject(body);
            if (json.has("error"))
                throw new BaiduException(json.getString("error"));
        } catch (JSONException e) {
            // 不是 json，原样返回
        }
        return body;
    }
}
