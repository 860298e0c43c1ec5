/*
 * Builds an OrderMsgRequest from the constructor arguments and sends it through NetworkService
 * with a loading dialog. The order's PayInfo and PayTransID then go to the subclass's onPayInfo on
 * the main thread.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestListener;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuery;
import com.pelsanex.pay.mobile.iapppaysecservice.service.NetworkService;
import com.pelsanex.pay.mobile.message.request.OrderMsgRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.OrderMsgResponse;

/**
 * 支付宝下单：向支付服务器要订单，把支付信息和支付交易号交给 onPayInfo（失败时两者为空）
 */
public abstract class AlipayTask {
	private Activity mActivity;
	private OrderMsgRequest mRequest = new OrderMsgRequest();

	public AlipayTask(Activity activity, ProductDetail product, boolean isCharge, int price, String transId, String feeId,
			int payAccount) {
		mActivity = activity;
		mRequest.TransID = transId;
		mRequest.FeeID = feeId;
		mRequest.Fee = price;
		mRequest.OrderDesc = product.subject;
		mRequest.PayAccount = payAccount;
		// A charge sets Denomination to the price. Otherwise Denomination stays 0, and
		// OldPayTransID takes the value held in PayResultQuery.lastPayTransId when the task is
		// built.
		if (isCharge) {
			mRequest.Denomination = price;
		} else {
			mRequest.OldPayTransID = PayResultQuery.lastPayTransId;
		}
	}

	public abstract void onPayInfo(String payInfo, String payTransId);

	public void execute() {
		NetworkService.getInstance().sendRequest(mActivity, mRequest, new RequestListener(mActivity, "生成订单中") {
			@Override
			public void onResponse(BaseResponse response) {
				// super dismisses the loading dialog before the result is passed on.
				super.onResponse(response);
				// RetCode 0 means success. The cast holds because NetworkService picks
				// OrderMsgResponse from the request class name. Any other code, including -99 from
				// a local network failure, shows ErrorMsg as a toast and passes two nulls.
				if (response.getRetCode() == 0) {
					OrderMsgResponse order = (OrderMsgResponse) response;
					onPayInfo(order.PayInfo, order.PayTransID);
				} else {
					Toast.makeText(mActivity, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
					onPayInfo(null, null);
				}
			}
		});
	}
}
