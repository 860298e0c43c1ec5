// Stand-in for the wallet SDK's PayUtil: the user has no bound cards and every payment ends unpaid.
package com.baidu.android.pay.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.pay.model.CashdeskResponse;

import java.util.ArrayList;
import java.util.List;

public class PayUtil {
	public interface PayInfoChangedListener {
		void onChangeSucceed(int type, CashdeskResponse.Content content);

		void onChangeFailed(int replyType, int resultCode, String resultDes);
	}

	public interface HanXinCallBack {
		void callBack();
	}

	/** stateCode 0 paid, 2 failed or left unpaid */
	public interface IBfbPayResult {
		void onPayResult(int stateCode, String payDesc);
	}

	private static PayUtil sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<PayInfoChangedListener> mListeners = new ArrayList<PayInfoChangedListener>();

	public static synchronized PayUtil getInstance() {
		if (sInstance == null) {
			sInstance = new PayUtil();
		}
		return sInstance;
	}

	/** Answers the cashdesk at once and tells a registered listener on the main looper. */
	public CashdeskResponse.Content getCashdesk(Context context, final int type, String token, String params,
			int flag, final PayInfoChangedListener listener, boolean quiet) {
		final CashdeskResponse.Content content = new CashdeskResponse.Content();
		if (listener != null) {
			mListeners.add(listener);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListeners.contains(listener)) {
						listener.onChangeSucceed(type, content);
					}
				}
			});
		}
		return content;
	}

	public void unregisterPayInfoChange(PayInfoChangedListener listener) {
		mListeners.remove(listener);
	}

	/** The user leaves the wallet without paying. */
	public void doPay(Activity activity, int type, String token, String params, String price, String chargePointName,
			String waresName, String cpName, String cpServiceNo, final IBfbPayResult listener,
			HanXinCallBack hanXinCallBack, int discount) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPayResult(2, "支付未完成");
			}
		});
	}

	public void updateOrder(String orderInfo) {
		// the stand-in takes no payment, so it has no use for the order
	}
}
