/*
 * Process-wide holder, reached through getInstance, for the state that one payment flow shares:
 * the app context and login callback, account facts, session flags, the payment request parameters
 * and the pricing results. Other classes read and write the public fields directly. For example,
 * SdkBaiDuLibImplement empties the account strings on logout, and PayPageTracker reads mPayType
 * and mFinalPrice.
 */
package com.pelsanex.plat;

import android.content.Context;

import com.pelsanex.mpay.ifmgr.LoginSuccessCallback;
import com.pelsanex.pay.mobile.message.respones.GetChargeListMsgResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;

/**
 * 支付过程的全局数据
 */
public class MyApplication {
	private static MyApplication instance;

	public Context mAppcontext;
	public LoginSuccessCallback mSuccessCallback;

	// 账号（AccountManager 登录时设置）
	public String mAccessToken;
	public String mUID;
	public String mUserName;

	// 会话
	public String RANDOM_KEY = "";
	public boolean IFACTIVE;
	public boolean isFail2Begsession = true;

	// 支付参数
	public String WaresId;
	public int ChargePoint;
	public int Quantity;
	public int price;
	public String exOrderNo;
	public String signValue;
	public String cpPrivateInfo;
	public String notifyUrl;
	public int syncflag;
	public String acid;
	private String channel;

	// 批价与支付
	public PricingMessageResponse mPricingMessageResponse;
	public GetChargeListMsgResponse mGetChargeListMsgResponse;
	public String mTransID;
	public int mFeeType;
	public int mFinalPrice;
	public int mPayType;
	public int mBalance;
	public String mServiceInfo;

	/**
	 * Creates the single instance on first use; synchronized so two threads calling at once cannot
	 * create two. Reads and writes of the fields themselves are not synchronized.
	 */
	public static synchronized MyApplication getInstance() {
		if (instance == null)
			instance = new MyApplication();
		return instance;
	}

	public void setBalance(int balance) {
		mBalance = balance;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
