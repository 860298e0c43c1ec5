/*
 * Callback that NetworkService drives around one request. When built with an Activity,
 * onPreExecute shows a loading dialog that is created once and reused on later sends, and the base
 * onResponse hides it. A subclass that overrides onResponse must call super, or the dialog stays
 * on screen.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.event;

import android.app.Activity;

import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;

/**
 * 请求回调：onPreExecute 在发起线程，onResponse 和 onFinish 在主线程；
 * 带 Activity 和加载文字构造时，请求期间显示加载框，无参构造时不显示
 */
public abstract class RequestListener {
	private Activity mActivity;
	private String mLoadingText;
	private IPayLoadingDialog mDialog;

	public RequestListener() {
	}

	public RequestListener(Activity activity, String loadingText) {
		mActivity = activity;
		mLoadingText = loadingText;
	}

	public void onPreExecute() {
		if (mActivity != null) {
			if (mDialog == null) // 同一回调可多次发送（结果查询），只用一个对话框
				mDialog = new IPayLoadingDialog(mActivity);
			mDialog.setMessage(mLoadingText);
			mDialog.show();
		}
	}

	public void onResponse(BaseResponse response) {
		dismissLoading();
	}

	/**
	 * Only dismisses a dialog that exists and is showing, so the no-argument listener and repeated
	 * calls do nothing.
	 */
	public void dismissLoading() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public void onFinish() {
	}

	public void onCancel() {
	}
}
