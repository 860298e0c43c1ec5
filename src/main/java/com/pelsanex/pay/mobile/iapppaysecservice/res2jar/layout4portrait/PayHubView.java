/*
 * Assembles the main payment screen for a CardTabView. The constructor inflates the
 * orientation-specific hub layout, binds the order bar, pay-type grid, title bar, notice marquee,
 * help phone and help icon, and links the title bar to the tab. Callers then push pricing, price,
 * balance and pay-type data through the setters, which forward to OrderView and PayTypeView.
 * Tapping a pay-type cell stores the final price in MyApplication, logs an event, and routes by
 * PayAccount to PayHandler, the tab's handler or payWithType. The result callbacks on those routes
 * call payController.onPaySuccess.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.PayResultListener;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.ActivityCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CardTabView;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.BaiduOrderCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayHandler;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuery;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.AlwaysMarqueeTextView;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.message.paramlist.ActivitySchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.List;

public class PayHubView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Supplies the activity, handler, payController and payParams used by every payment route and
	 * click below, so it must be non-null.
	 */
	private CardTabView mTabActivity;

	private OrderView mOrderView;
	private PayTypeView mPayTypeView;
	private TitleViewBar mTitleBar;

	private View mNoticeContainer;
	private AlwaysMarqueeTextView mNoticeView;

	private ImageView mWapHelpView;

	private TextView mHelpPhoneTextView;
	private TextView mVersionView;

	public PayHubView(Context context, CardTabView mainTab) {
		super(context);
		this.mTabActivity = mainTab;

		// Makes the hub fill its parent so the inflated layout takes the whole container.
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		if (AppConfig.isLandscape) {
			LayoutInflater.from(context).inflate(
					Res.layout(context, "aipay_pay_hub_h"), this);
		} else {
			LayoutInflater.from(context).inflate(
					Res.layout(context, "aipay_pay_hub_v"), this);
		}

		// The casts depend on the hub layout declaring these ids as the custom view classes.
		this.mPayTypeView = (PayTypeView) findViewById(Res.id(context,
				"v_pay_type_list"));
		this.mOrderView = (OrderView) findViewById(Res.id(context,
				"v_order_info"));
		this.mTitleBar = (TitleViewBar) findViewById(Res.id(getContext(),
				"v_title_bar"));
		this.mWapHelpView = (ImageView) findViewById(Res.id(getContext(),
				"tv_help_wap"));

		this.mNoticeContainer = findViewById(Res.id(context, "v_notice"));
		this.mNoticeView = (AlwaysMarqueeTextView) findViewById(Res.id(context,
				"tv_notice"));

		this.mHelpPhoneTextView = (TextView) findViewById(Res.id(context,
				"tv_help_phone_no"));
		// Applies the same service-text override that OrderView uses for its phone field.
		if (!TextUtils.isEmpty(MyApplication.getInstance().mServiceInfo)) {
			mHelpPhoneTextView.setText(MyApplication.getInstance().mServiceInfo);
		}

		mVersionView = (TextView) findViewById(Res.id(context, "tv_version"));
		// The version resource is a format string that takes the version text as its argument.
		mVersionView.setText(context.getResources().getString(
				Res.string(context, "aipay_version"), "2.2.3"));

		this.mHelpPhoneTextView.setOnClickListener(this);
		this.mWapHelpView.setOnClickListener(this);

		// The hub is the root screen, so the back button is hidden and the charge icon is shown.
		// The tab is set first so clicks on the title bar have a target.
		this.mTitleBar.setTabActivity(this.mTabActivity);
		this.mTitleBar.setChargeVisible(true);
		this.mTitleBar.hideBackButton();
	}

	public void setPrice(String price) {
		this.mOrderView.setPrice(price);
	}

	/**
	 * This only takes effect after setPayTypeList has built a cell for account 7, because
	 * PayTypeView takes the balance label from that cell.
	 */
	public void setBalance(String balance) {
		this.mPayTypeView.setVBalanceTip(balance);
	}

	/**
	 * OrderView handles a null response itself. The notice is updated only when a response is
	 * present, so a null leaves the previous notice in place.
	 */
	public void setPricingInfo(PricingMessageResponse respone) {
		this.mOrderView.setProductInfo(respone);
		if (respone != null) {
			setActivityNotice(respone.getActivityList());
		}
	}

	/**
	 * Details are joined with no separator into one marquee line, so activities with details "A"
	 * and "B" show "AB". A null or empty list hides the whole notice strip.
	 */
	public void setActivityNotice(ArrayList<ActivitySchema> activities) {
		if (activities == null || activities.size() == 0) {
			mNoticeContainer.setVisibility(View.GONE);
			return;
		}

		String notice = "";
		for (int i = 0; i < activities.size(); ++i) {
			ActivitySchema activity = activities.get(i);
			notice += activity.Detail;
		}
		
		mNoticeContainer.setVisibility(View.VISIBLE);
		mNoticeView.setText(notice);
	}

	/**
	 * The listener is attached after the list because PayTypeView binds it only to the cells that
	 * setPayTypeList has just built. Calling the two in the other order would leave the new cells
	 * without a listener.
	 */
	public void setPayTypeList(List<PaytypeSchema> payTypeList) {
		this.mPayTypeView.setPayTypeList(payTypeList);
		this.mPayTypeView.setOnItemClickListener(new PayTypeClickHandler());
	}

	public class PayTypeClickHandler implements PayTypeView.OnPayTypeClickListener {

		@Override
		public void onItemClick(View v, int position, PaytypeSchema payType) {
			// Filler cells carry no pay type, so taps on them are ignored.
			if (payType == null) {
				return;
			}

			// The final price is computed and stored before the dispatch, so every route below
			// updates it, including account 0 (more types).
			MyApplication.getInstance().mFinalPrice = PayHandler
					.calcFinalPrice(payType,
							MyApplication.getInstance().mPricingMessageResponse);
			StatisticsAgent.getInstance(mTabActivity.activity)
					.onEvent(1302, "" + payType.PayAccount);

			// Accounts 1 and 24 both pay as account 24. Accounts 8 and 2 post message 5 with the
			// pay type and the alternate mode to the tab handler. Accounts 17 and 18 go through
			// payWithType with their matching codes. Any other account does nothing beyond the
			// price and event above.
			switch (payType.PayAccount) {
			case 1:
			case 24:
				PayHandler.pay(false, mTabActivity, payType,
						MyApplication.getInstance().mPricingMessageResponse,
						24, 0, new ActivityCallback() {

							@Override
							public void onComplete() {
								mTabActivity.payController.onPaySuccess();
							}
						});
				break;
			case 0:
				mTabActivity.showMorePayTypes();
				break;
			case 7:
				mTabActivity.payController.checkBalanceAndPay(true);
				break;
			case 8: {
				Message msg = mTabActivity.handler.obtainMessage();
				msg.what = 5;
				msg.obj = payType;
				msg.arg1 = PayHandler.alternatePayMode;
				mTabActivity.handler.sendMessage(msg);
				break;
			}
			case 2 : {
				Message msg = mTabActivity.handler.obtainMessage();
				msg.what = 5;
				msg.obj = payType;
				msg.arg1 = PayHandler.alternatePayMode;
				mTabActivity.handler.sendMessage(msg);
				break;
			}
			case 12:
				PayHandler
						.payByHanxin(
								false,
								mTabActivity.activity,
								payType,
								MyApplication.getInstance().mPricingMessageResponse,
								12, 0);
				break;

			case 17: {
				payWithType(7, 17, payType);
				break;
			}

			case 18: {
				payWithType(6, 18, payType);
				break;
			}
			}
		}
	}

	/**
	 * bfbType is the code passed to PayUtil.doPay (7 for account 17, 6 for account 18), and
	 * payAccount is the account given to the order request and the result listener.
	 * MyApplication's pricing response and its pay-type list must be non-null.
	 */
	private void payWithType(int bfbType, final int payAccount,
			PaytypeSchema payType) {
		PayHandler
				.requestBaiduOrder(
						false,
						mTabActivity.activity,
						payType,
						MyApplication.getInstance().mPricingMessageResponse,
						payAccount, 0, new BaiduOrderCallback() {

							@Override
							public void onOrderResult(boolean isSucc, String baiduOrder) {
								// On failure the stored order id is set to an empty string rather
								// than left as it was.
								if (isSucc) {
									PayUtil.getInstance().updateOrder(baiduOrder);
								} else {
									PayUtil.getInstance().updateOrder("");
								}
							}
						});

		// The Hanxin fallback is offered only when pay account 12 is in the list
		boolean isHandXinChannelOpened = false;
		ArrayList<PaytypeSchema> list = MyApplication.getInstance()
				.mPricingMessageResponse.getPaytypeList();
		for (PaytypeSchema schema : list) {
			if (schema.PayAccount == 12) {
				isHandXinChannelOpened = true;
			}
		}

		// doPay is called as soon as requestBaiduOrder returns, and this method does not itself
		// wait for onOrderResult. The price passed is calcOrgPrice as a string, and the discount
		// falls back to 0 when payType is null.
		PayUtil.getInstance().doPay(
				mTabActivity.activity,
				bfbType,
				null,
				mTabActivity.payParams,
				PayHandler
						.calcOrgPrice(MyApplication.getInstance().mPricingMessageResponse)
						+ "",
				MyApplication.getInstance().mPricingMessageResponse.ChargePointName,
				MyApplication.getInstance().mPricingMessageResponse.WaresName,
				MyApplication.getInstance().mPricingMessageResponse.CpName,
				MyApplication.getInstance().mPricingMessageResponse.CpServiceNo,
				new PayResultListener(this.mTabActivity, false, payAccount,
						new ActivityCallback() {

							@Override
							public void onComplete() {
								mTabActivity.payController.onPaySuccess();
							}
						}), isHandXinChannelOpened ? new PayUtil.HanXinCallBack() {

					// This callback is passed only when account 12 was found. It records the
					// current transaction id for result queries, then pays as account 12 with no
					// pay type.
					@Override
					public void callBack() {
						PayResultQuery.lastPayTransId = PayHandler.ebPayTransId;
						PayHandler.payByHanxin(false, mTabActivity.activity, null,
								MyApplication.getInstance().mPricingMessageResponse,
								12, 0);
					}
				} : null, payType != null ? payType.getDiscount() : 0);
	}

	@Override
	public void onClick(View v) {
		// The same listener serves the help phone and the help icon, so it dispatches on the
		// resolved view id.
		if (Res.id(getContext(), "tv_help_phone_no") == v.getId()) {
			String helpPhoneString = mHelpPhoneTextView.getText().toString();
			// An empty phone text does nothing. ACTION_DIAL opens the dialer with the number
			// filled in but does not place the call.
			if (!TextUtils.isEmpty(helpPhoneString)) {
				Intent intentDial = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + helpPhoneString));
				this.getContext().startActivity(intentDial);
			}
		} else if (Res.id(getContext(), "tv_help_wap") == v.getId()) {
			// Message 8 asks the tab handler to open the fixed help page address carried in obj.
			Message msg = new Message();
			msg.what = 8;
			msg.obj = "http://paysdk.example/content/sdkhelp/";
			mTabActivity.handler.sendMessage(msg);
		}
	}
}
