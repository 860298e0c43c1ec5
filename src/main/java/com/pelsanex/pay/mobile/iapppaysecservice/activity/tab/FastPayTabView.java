/*
 * Shows a one-key balance pay screen. setController and setPayType come first. bindContent then
 * looks for the balance entry (PayAccount 7) in the shared pricing response, but only when the pay
 * type is 1. show() reads that entry, so it should follow a true result. The pay button stores the
 * computed price as mFinalPrice before calling balancePay, and that call's result messages come
 * back to handler.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayController;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayHandler;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.OneKeyPayViewFactory;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PayStrUtils;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.plat.MyApplication;

/**
 * 快捷支付页：类型 1 为余额支付（余额够付时直接显示）
 */
@SuppressLint("HandlerLeak")
public class FastPayTabView {
	private Activity activity;
	private RelativeLayout rootLayout;
	private PayController payController;
	private int payType;
	/**
	 * Null until bindContent finds a match; if several entries match, the last one wins.
	 */
	private PaytypeSchema balanceSchema;

	// balancePay 的结果：255 余额不足（转到卡支付页），254 其他失败
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message shows msg.obj, or a default text when it is null or empty; only what 255
			// switches to the card tab.
			Toast.makeText(activity, TextUtils.isEmpty((String) msg.obj) ? "支付失败" : (String) msg.obj, Toast.LENGTH_SHORT).show();
			if (msg.what == 255) {
				payController.showCardTab();
			}
		}
	};

	public FastPayTabView(Activity activity, RelativeLayout root) {
		this.activity = activity;
		rootLayout = root;
	}

	public void setController(PayController controller) {
		payController = controller;
	}

	public void setPayType(int type) {
		payType = type;
	}

	public boolean bindContent(CashdeskResponse.Content content) {
		balanceSchema = null;
		if (payType == 1) {
			for (PaytypeSchema schema : MyApplication.getInstance().mPricingMessageResponse.getPaytypeList()) {
				if (schema.PayAccount == 7) {
					balanceSchema = schema;
				}
			}
		}
		return balanceSchema != null;
	}

	public void show() {
		PricingMessageResponse pricing = MyApplication.getInstance().mPricingMessageResponse;
		final int price = PayHandler.calcFinalPrice(balanceSchema, pricing);
		LinearLayout view = (LinearLayout) OneKeyPayViewFactory.getView(activity);
		TextView info = new TextView(activity);
		info.setText(pricing.getChargePointName() + "\n价格：" + PayStrUtils.formatAmount(price, "元") + "\n余额：" + payController.toBeanText(balanceSchema.Amount));
		Button payButton = new Button(activity);
		payButton.setText("余额支付");
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Written to the shared field at click time, just before balancePay runs.
				MyApplication.getInstance().mFinalPrice = price;
				payController.balancePay(handler);
			}
		});
		view.addView(info);
		view.addView(payButton);
		// Clears everything in the root, replacing any earlier screen.
		rootLayout.removeAllViews();
		rootLayout.addView(view);
	}

	public void updateContent(CashdeskResponse.Content content) {
		// Redraws only when a balance entry is found; otherwise the current screen stays.
		if (bindContent(content)) {
			show();
		}
	}
}
