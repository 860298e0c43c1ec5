package com.pelsanex.pay.mobile.iapppaysecservice.service;

import android.content.Context;

import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestListener;

public class RequestService {
	private static RequestService instance;

	public static synchronized RequestService getInstance() {
		if (instance == null)
			instance = new RequestService();
		return instance;
	}

	public void sendRequest(Context context, Object request, RequestListener listener) {
		NetworkService.getInstance().sendRequest(context, request, listener);
	}
}
