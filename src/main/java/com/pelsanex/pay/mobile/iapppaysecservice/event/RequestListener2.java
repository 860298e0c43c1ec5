package com.pelsanex.pay.mobile.iapppaysecservice.event;

import android.app.Activity;

import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;

/**
 * 请求期间显示加载框的回调；无参构造时不显示
 */
public class RequestListener2 extends RequestListener {
	private Activity mActivity;
	private String mLoadingText;
	private IPayLoadingDialog mDialog;

	public RequestListener2() {
	}

	public RequestListener2(Activity activity, String loadingText) {
		mActivity = activity;
		mLoadingText = loadingText;
	}

	@Override
	public void onPreExecute() {
		if (mActivity != null) {
			if (mDialog == null) // 同一回调可多次发送（结果查询），只用一个对话框
				mDialog = new IPayLoadingDialog(mActivity);
			mDialog.setMessage(mLoadingText);
			mDialog.show();
		}
	}

	@Override
	public void onPostExecute(BaseResponse response) {
		dismissLoading();
	}

	public void dismissLoading() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
