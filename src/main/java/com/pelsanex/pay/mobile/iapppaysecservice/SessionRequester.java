/*
 * Begins and ends a session with the pay server through NetworkService. When beginSession gets a
 * zero return code, it keeps the session id in this object and sets RANDOM_KEY, IFACTIVE and
 * isFail2Begsession on MyApplication. endSession sends the kept id, then resets those three fields
 * and hubEntered without waiting for the reply. Because the id is kept per object, endSession has
 * to run on the instance that began the session.
 */
package com.pelsanex.pay.mobile.iapppaysecservice;

import android.app.Activity;
import android.widget.Toast;

import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestListener;
import com.pelsanex.pay.mobile.iapppaysecservice.service.NetworkService;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppUtils;
import com.pelsanex.pay.mobile.message.request.BegSessionRequest;
import com.pelsanex.pay.mobile.message.request.EndSessionRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.BegSessionResponse;
import com.pelsanex.plat.MyApplication;

/**
 * 与支付服务器的会话：开始时取得本次会话的密钥（RANDOM_KEY），结束时作废
 */
public class SessionRequester {
	/**
	 * Static and shared by all instances; this class only ever clears it, in endSession.
	 */
	public static boolean hubEntered = false;
	private Activity mActivity;
	private String mSessionId;

	public SessionRequester(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param showError 失败时提示服务器给出的原因
	 */
	public void beginSession(final SessionCallback callback, final boolean showError) {
		BegSessionRequest request = new BegSessionRequest();
		request.AppID = MyApplication.getInstance().WaresId;
		request.TerminalID = AppUtils.getTerminalId(mActivity);
		NetworkService.getInstance().sendRequest(mActivity, request, new RequestListener() {
			@Override
			public void onResponse(BaseResponse response) {
				if (response.getRetCode() == 0) {
					BegSessionResponse session = (BegSessionResponse) response;
					mSessionId = session.SessionID;
					MyApplication.getInstance().RANDOM_KEY = session.RandomKey;
					MyApplication.getInstance().IFACTIVE = true;
					MyApplication.getInstance().isFail2Begsession = false;
				} else if (showError) {
					Toast.makeText(mActivity, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
				// Runs on success and on failure, after the shared fields have been updated.
				callback.onResponse(response);
			}
		});
	}

	public void endSession() {
		EndSessionRequest request = new EndSessionRequest();
		// Null if no session was begun on this instance.
		request.SessionID = mSessionId;
		NetworkService.getInstance().sendRequest(mActivity, request, new RequestListener() {
		});
		// Reset right after sending, so the local state is cleared whether or not the server
		// answers.
		MyApplication.getInstance().RANDOM_KEY = "";
		MyApplication.getInstance().IFACTIVE = false;
		MyApplication.getInstance().isFail2Begsession = true;
		hubEntered = false;
	}

	/**
	 * Its single method does nothing; subclass it and override onResponse to react.
	 */
	public static class SessionCallback {
		public void onResponse(BaseResponse response) {
		}
	}
}
