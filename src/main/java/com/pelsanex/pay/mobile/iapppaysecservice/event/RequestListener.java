package com.pelsanex.pay.mobile.iapppaysecservice.event;

import com.pelsanex.pay.mobile.message.respones.BaseResponse;

/**
 * 请求回调：onPreExecute 在发起线程，onResponse（转给 onPostExecute）和 onFinish 在主线程
 */
public abstract class RequestListener {

	public void onPreExecute() {
	}

	public void onResponse(BaseResponse response) {
		onPostExecute(response);
	}

	public void onPostExecute(BaseResponse response) {
	}

	public void onFinish() {
	}

	public void onCancel() {
	}
}
