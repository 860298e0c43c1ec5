/*
 * Receives the wallet SDK's pay result for a CardTabView. Code 0 starts a server query for
 * PayHandler.ebPayTransId, using the charge flag, pay account and callback given at construction.
 * Any other code shows the description and copies that transaction id into
 * PayResultQuery.lastPayTransId.
 */
package com.pelsanex.pay.mobile.iapppaysecservice;

import android.widget.Toast;

import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.ActivityCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CardTabView;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayHandler;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuery;

/**
 * 钱包支付结果：已支付时向服务器查询结果，未支付时提示并记下交易号
 */
public class PayResultListener implements PayUtil.IBfbPayResult {
	private CardTabView mTab;
	private boolean mIsCharge;
	private int mPayAccount;
	private ActivityCallback mCallback;

	public PayResultListener(CardTabView tab, boolean isCharge, int payAccount, ActivityCallback callback) {
		mTab = tab;
		mIsCharge = isCharge;
		mPayAccount = payAccount;
		mCallback = callback;
	}

	@Override
	public void onPayResult(int stateCode, String payDesc) {
		if (stateCode == 0) {
			// The transaction id is read from the static field when the result arrives, not
			// captured when the listener was made.
			new PayResultQuery(mTab.activity).queryPayResult(mIsCharge, mPayAccount, PayHandler.ebPayTransId, true, mCallback);
		} else {
			Toast.makeText(mTab.activity, payDesc, Toast.LENGTH_SHORT).show();
			PayResultQuery.lastPayTransId = PayHandler.ebPayTransId;
		}
	}
}
