/*
 * Runs each request on a new thread and posts the result back to the main looper. The request's
 * public fields are serialised by reflection into a JSON POST body. The reply JSON is filled by
 * reflection into the response class named after the request, so message classes need public
 * fields named exactly like the JSON keys. Any Exception along the way becomes a BaseResponse with
 * RetCode -99, so listeners still get a non-null response.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestListener;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付协议：请求的公有字段以 JSON POST 到 pay_server_url + 请求类名，应答按字段名填入同名的 XxxResponse
 */
public class NetworkService {
	private static NetworkService instance;

	/**
	 * Lazily creates one shared instance; synchronized so two first callers cannot build two.
	 */
	public static synchronized NetworkService getInstance() {
		if (instance == null)
			instance = new NetworkService();
		return instance;
	}

	public void sendRequest(Context context, final Object request, final RequestListener listener) {
		// The endpoint is pay_server_url followed by the request's simple class name, for example
		// the base URL plus "OrderMsgRequest".
		final String url = ResHelper.getInstance(context).getString("pay_server_url") + request.getClass().getSimpleName();
		final String errorMsg = ResHelper.getInstance(context).getString("pay_network_unconnent");
		final Handler handler = new Handler(Looper.getMainLooper());
		// Called on the caller's thread before the worker starts, so the loading dialog is up
		// before any response can arrive.
		listener.onPreExecute();
		new Thread() {
			@Override
			public void run() {
				final BaseResponse response = post(url, request, errorMsg);
				// onResponse and then onFinish run on the main thread, in that order, after the
				// background post returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(response);
						listener.onFinish();
					}
				});
			}
		}.start();
	}

	private static BaseResponse post(String url, Object request, String errorMsg) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(toJson(request).toString(), HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient().execute(post);
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK)
				throw new Exception("status " + status);
			// Maps, for example, OrderMsgRequest to OrderMsgResponse in BaseResponse's package. A
			// request with no matching class falls back to BaseResponse, which reads only RetCode
			// and ErrorMsg.
			String name = BaseResponse.class.getName().replace("BaseResponse", request.getClass().getSimpleName().replace("Request", "Response"));
			Class<?> type;
			try {
				type = Class.forName(name);
			} catch (ClassNotFoundException e) { // 只有返回码的消息
				type = BaseResponse.class;
			}
			// newInstance needs a public no-argument constructor on the response class.
			return (BaseResponse) fill(type.newInstance(), new JSONObject(EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8)));
		} catch (Exception e) {
			LogUtil.e("request " + url + " failed: " + e);
			BaseResponse response = new BaseResponse();
			// -99 marks a local failure: an HTTP status other than 200, an I/O error, a JSON error
			// or a reflection error.
			response.RetCode = -99;
			response.ErrorMsg = errorMsg;
			return response;
		}
	}

	private static JSONObject toJson(Object obj) throws Exception {
		JSONObject json = new JSONObject();
		// getFields includes inherited public fields. Android's JSONObject.put removes the key for
		// a null value, so null string fields are left out of the body.
		for (Field f : obj.getClass().getFields())
			json.put(f.getName(), f.get(obj));
		return json;
	}

	private static Object fill(Object obj, JSONObject json) throws Exception {
		for (Field f : obj.getClass().getFields()) {
			String key = f.getName();
			// A key missing from the reply leaves the field at its default, 0 or null.
			if (!json.has(key))
				continue;
			// int fields take JSON ints, and ArrayList fields are filled recursively using the
			// list's declared element type. Every other field is set from getString, so those
			// fields must be String.
			if (f.getType() == int.class) {
				f.setInt(obj, json.getInt(key));
			} else if (f.getType() == ArrayList.class) {
				Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
				JSONArray array = json.getJSONArray(key);
				ArrayList<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++)
					list.add(fill(item.newInstance(), array.getJSONObject(i)));
				f.set(obj, list);
			} else {
				f.set(obj, json.getString(key));
			}
		}
		return obj;
	}
}
