/*
 * Vertical page with a title bar above a JavaScript-enabled WebView. Building the view places an
 * order at once. When both pay info and pay transaction id come back, it stores the id in
 * PayHandler.ebPayTransId and loads the pay info as a URL. Outcomes go through report: if a
 * callback is set it receives the tag, otherwise the page closes itself.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.aliwappay;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CardTabView;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayHandler;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.AlipayTask;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.ProductDetail;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.TitleViewBar;

/**
 * 支付宝 WAP 支付页：下单后在 WebView 中打开支付地址；离开时回调 -1（查询结果），下单失败回调 0
 */
public class AliWapPayView extends LinearLayout {

	public interface PayResultCallback {
		void onResult(int tag);
	}

	private CardTabView mMainTab;
	private WebView mWebView;
	private PayResultCallback mCallback;

	public AliWapPayView(Activity activity, CardTabView mainTab, ProductDetail product, boolean isCharge, int price,
			String transId, String feeId, int payAccount) {
		super(activity);
		mMainTab = mainTab;
		setOrientation(LinearLayout.VERTICAL);
		TitleViewBar title = new TitleViewBar(activity);
		title.setTabActivity(mainTab);
		title.setChargeVisible(false);
		addView(title);
		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps page navigation inside this WebView instead of passing links
		// to another app.
		mWebView.setWebViewClient(new WebViewClient());
		addView(mWebView);
		// The response is posted to the main thread later, so setPayResultCallback called right
		// after construction is in place before onPayInfo runs.
		new AlipayTask(activity, product, isCharge, price, transId, feeId, payAccount) {
			@Override
			public void onPayInfo(String payInfo, String payTransId) {
				// Null or empty in either value counts as a failed order, which covers the two
				// nulls AlipayTask passes on error.
				if (TextUtils.isEmpty(payInfo) || TextUtils.isEmpty(payTransId)) {
					report(0);
				} else {
					PayHandler.ebPayTransId = payTransId;
					mWebView.loadUrl(payInfo);
				}
			}
		}.execute();
	}

	public void setPayResultCallback(PayResultCallback callback) {
		mCallback = callback;
	}

	private void report(int tag) {
		if (mCallback != null) {
			mCallback.onResult(tag);
		} else {
			close();
		}
	}

	public void leave() {
		report(-1);
	}

	/**
	 * Does nothing once the view has no parent.
	 */
	public void close() {
		if (getParent() != null) {
			mMainTab.closeSubPage();
		}
	}
}
