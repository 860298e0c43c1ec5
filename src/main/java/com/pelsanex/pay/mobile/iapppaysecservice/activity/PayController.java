/*
 * Runs a payment session inside a host Activity, from reading the caller's order parameters to
 * returning a signed result through IPayResultCallback. initPayParams checks the parameters and
 * logs the user in. enterPayHub then opens a session, and remotePricing prices the order.
 * startCashHub picks either the card tab or the fast-pay tab, and the choice reaches the UI
 * through TabHandler messages. Much of the state is kept in MyApplication's shared fields and in
 * PrefsStore files, which later steps read back. Every exit goes through finishWithCode, and the
 * host must forward its lifecycle, key and result callbacks here.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.PopupManager;
import com.pelsanex.init.AcidChecker;
import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.openid.AccountManager;
import com.pelsanex.pay.mobile.iapppaysecservice.SessionRequester;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CardTabView;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.FastPayTabView;
import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestListener;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayCallBack;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayHandler;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuery;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.hanxin.HanXinResult;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.hanxin.XmlTagParser;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout.PayDialogLayout;
import com.pelsanex.pay.mobile.iapppaysecservice.service.NetworkService;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.AlertDialogBuilder;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.DialogClickListener;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.HintDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.YDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.CacheCleaner;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsStore;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PayStrUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ResIds;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.request.GetChargeListMsgRequest;
import com.pelsanex.pay.mobile.message.request.PayConfirmMessageRequest;
import com.pelsanex.pay.mobile.message.request.PayMessageRequest;
import com.pelsanex.pay.mobile.message.request.PricingMessageRequest;
import com.pelsanex.pay.mobile.message.request.UserAuthMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.GetChargeListMsgResponse;
import com.pelsanex.pay.mobile.message.respones.PayMessageResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.pay.mobile.message.respones.UserAuthMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.AppInfo;
import com.pelsanex.statistics.TransInfo;
import com.pelsanex.statistics.StatisticsAgent;
import com.pelsanex.statistics.ExtraStatsReporter;
import com.pelsanex.statistics.PayPageTracker;
import com.pelsanex.statistics.TransInfoReporter;
import com.unionpay.upomp.bypay.util.UPOMP;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Not an Activity itself: every UI call goes through mActivity, so startPay must run before any
 * other method. The host Activity also has to forward onKeyDown, onCreateDialog, onActivityResult
 * and onDestroy to this class.
 */
@SuppressLint("HandlerLeak")
public class PayController {
	public Activity mActivity;
	private CardTabView cardTabView;
	private FastPayTabView fastPayTabView;
	private RelativeLayout rootLayout;
	public PrefsStore prefs;
	/**
	 * Set by finishWithCode and read in onDestroy, where it decides whether the saved transaction
	 * record counts as a success.
	 */
	private int lastReturnCode;
	/**
	 * Filled in by saveTransInfo and then passed to StatisticsAgent in onDestroy, so it is only
	 * valid after saveTransInfo has run.
	 */
	private String transSeq;
	private IPayLoadingDialog loadingDialog = null;
	/**
	 * endTime, freeUseCount and mFeeType are captured on the no-payment pricing path and read
	 * later, when the free-use tip dialog text is built.
	 */
	private String endTime;
	private String appUseSeq;
	private int freeUseCount;
	/**
	 * Holds free-use records in the "pay_feefile" store. remotePricing writes them on the
	 * no-payment path, and startCashHub clears them on the paid path.
	 */
	private PrefsStore feeCache;
	private boolean localAuth;
	public int mFeeType;
	public int cacheAuthTimes;
	private static final int DIALOG_FREE_TIP = 1001;

	/**
	 * Time of the last back press that showed the exit dialog; onKeyDown ignores further back
	 * presses for 4000 ms after it.
	 */
	private long lastKeyTime;

	// -1: no tab shown, 0: card tab, 1: fast pay tab
	private int payMode = -1;

	/**
	 * Makes sure the card-tab entry event (1201) is logged only the first time TabHandler shows
	 * the card tab.
	 */
	private boolean firstEntry = true;

	/**
	 * A TabHandler bound to the looper of the thread that called initPayParams, so tab switches
	 * run there and not on network callback threads.
	 */
	private Handler handler;

	private SessionRequester sessionRequester;

	/**
	 * Decrypted from the pricing response's appRespKey and wrapped around the result string when
	 * it is signed in finishWithCode. If pricing never succeeded it stays empty, and the digest
	 * then covers the result string alone.
	 */
	private String signKey = "";

	/**
	 * Kept as fields so that a second call can see whether a dialog of the same kind is already
	 * showing, and avoid stacking another one on top.
	 */
	private ConfirmDialog balanceLackDialog;
	private ConfirmDialog balanceConfirmDialog;
	private IPayLoadingDialog checkingDialog;

	private IPayResultCallback payResultCallback;
	/**
	 * Set in startCashHub once the synchronous cashdesk call has returned content, and cleared
	 * when it returned null. When it is set, later PayInfoChangedListener callbacks update the
	 * fast-pay tab in place or do nothing, instead of switching tabs again.
	 */
	private boolean fastPayPending = false;

	/**
	 * isFirstEntry and mHander are not used here; only the activity and the callback are stored
	 * before the parameters are processed.
	 */
	public void startPay(Activity activity, boolean isFirstEntry, Map<String, String> parmaMap, Handler mHander, IPayResultCallback callback) {
		com.baidu.android.pay.util.LogUtil.d("####. startpay2.");
		mActivity = activity;
		payResultCallback = callback;
		initPayParams(parmaMap);
	}

	/**
	 * Expects a map with the keys appid, waresid, quantity, exorderno, price and signvalue, and
	 * optionally asyncflag, cpprivateinfo and notifyurl. Any failure ends the payment through
	 * onPayFail before login is attempted.
	 */
	public void initPayParams(Map<String, String> param) {
		com.baidu.android.pay.util.LogUtil.d("####. PayActivity. onCreate.");
		// The handler is created before any validation, so even a failed start leaves a handler on
		// the current looper.
		handler = new TabHandler(Looper.myLooper());
		// Clears the previous paid transaction id, so the first PayMessageRequest of this session
		// carries no old transaction id.
		PayResultQuery.lastPayTransId = "";
		MyApplication.getInstance().isFail2Begsession = true;
		prefs = new PrefsStore(mActivity);
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		prefs = new PrefsStore(mActivity);
		// A separate preferences file for free-use records, so startCashHub can clear it without
		// touching the main prefs.
		feeCache = new PrefsStore(mActivity, "pay_feefile");
		initRootLayout();
		LogUtil.trace("PayActivity", "onCreate()", "onCreate. 2");
		TransInfoReporter.updateTransFlag(this);
		StatisticsAgent.init(mActivity);
		StatisticsAgent.getInstance(mActivity).onEvent(1101, AppUtils.getDeviceInfo(mActivity) + "_" + AppUtils.getAppVersion(mActivity));
		MyApplication.getInstance().IFACTIVE = false;
		MyApplication.getInstance().RANDOM_KEY = "";
		CacheCleaner.getInstance().clean(mActivity);

		// A null map fails at once; everything after this branch relies on the MyApplication
		// fields filled in below.
		if (param == null) {
			onPayFail();
			LogUtil.trace("PayActivity", "onCreate()", "intent is null");
			return;
		} else {
			MyApplication.getInstance().WaresId = param.get("appid");
			// Integer.parseInt throws NumberFormatException both for a missing key (null) and for
			// text that is not a number. For example, a map without "price" ends here with
			// onPayFail.
			try {
				MyApplication.getInstance().ChargePoint = Integer.parseInt(param.get("waresid"));
				MyApplication.getInstance().Quantity = Integer.parseInt(param.get("quantity"));
				MyApplication.getInstance().exOrderNo = param.get("exorderno");
				MyApplication.getInstance().price = Integer.parseInt(param.get("price"));
			} catch (NumberFormatException e) {
				LogUtil.e("lose needness init params!");
				onPayFail();
				return;
			}
			MyApplication.getInstance().signValue = param.get("signvalue");
			MyApplication.getInstance().cpPrivateInfo = param.get("cpprivateinfo");
			
			// An empty or missing asyncflag means 0.
			if(!TextUtils.isEmpty(param.get("asyncflag"))){
				MyApplication.getInstance().syncflag = Integer.parseInt(param.get("asyncflag"));
			}else{
				MyApplication.getInstance().syncflag = 0;
			}
			MyApplication.getInstance().acid = AcidChecker.getInstance().getAcid(mActivity);
			MyApplication.getInstance().notifyUrl = param.get("notifyurl");
			// The acid, notifyUrl and cpPrivateInfo values are normalised to an empty string, and
			// the literal text "null" counts as empty. This matters because later requests only
			// set these fields when they are non-empty.
			if (MyApplication.getInstance().acid == null)
				MyApplication.getInstance().acid = "";
			if (TextUtils.isEmpty(MyApplication.getInstance().notifyUrl) || MyApplication.getInstance().notifyUrl.equalsIgnoreCase("null"))
				MyApplication.getInstance().notifyUrl = "";
			if (TextUtils.isEmpty(MyApplication.getInstance().cpPrivateInfo) || MyApplication.getInstance().cpPrivateInfo.equalsIgnoreCase("null"))
				MyApplication.getInstance().cpPrivateInfo = "";
			MyApplication.getInstance().setChannel(MyApplication.getInstance().acid);
			// appUseSeq comes from a cached "app_flag" JSON file. If that file is empty it stays
			// null, and saveTransInfo digests it as it stands.
			String encodeCnt = AppUtils.readFileFromCache(mActivity, "app_flag");
			if (!TextUtils.isEmpty(encodeCnt)) {
				AppInfo appInfo = new AppInfo();
				appInfo.parseJson(encodeCnt);
				appUseSeq = appInfo.appuseseq;
				LogUtil.e("key: appuseseq value: " + appUseSeq);
			}

			LogUtil.trace("PayActivity", "onCreate()", "waresId:" + MyApplication.getInstance().WaresId);
			LogUtil.trace("PayActivity", "onCreate()", "chargepoint:" + MyApplication.getInstance().ChargePoint);
			LogUtil.trace("PayActivity", "onCreate()", "quantity:" + MyApplication.getInstance().Quantity);
			LogUtil.trace("PayActivity", "onCreate()", "exorderno:" + MyApplication.getInstance().exOrderNo);
			LogUtil.trace("PayActivity", "onCreate()", "price:" + MyApplication.getInstance().price);
			LogUtil.trace("PayActivity", "onCreate()", "cpPrivateInfo:" + MyApplication.getInstance().cpPrivateInfo);
			LogUtil.trace("PayActivity", "onCreate()", "notifyUrl:" + MyApplication.getInstance().notifyUrl);
			LogUtil.trace("PayActivity", "onCreate()", "acid:" + MyApplication.getInstance().acid);
			// A second check, on values that parsed correctly. For example, quantity "0" parses to
			// 0 and fails here, and so does waresid "0", because ChargePoint must be non-zero.
			if (TextUtils.isEmpty(MyApplication.getInstance().WaresId) || MyApplication.getInstance().ChargePoint == 0 || MyApplication.getInstance().Quantity <= 0
					|| TextUtils.isEmpty(MyApplication.getInstance().exOrderNo) || TextUtils.isEmpty(MyApplication.getInstance().signValue)) {
				LogUtil.e("lose needness init params!");
				onPayFail();
				return;
			}
		}
		// Everything after validation continues only from this callback, since enterPayHub is
		// reached only through the login result.
		loginBeforePay(mActivity, MyApplication.getInstance().WaresId, new IAccountCallback() {
			@Override
			public void onCallBack(int retcode, String username, long uid,
					String acctoken) {
				// Only retcode 34950 keeps the uid and user name. Any other code blanks them, and
				// userAuth later skips its request when mUID is empty.
				if (retcode == 34950) 
				{
					MyApplication.getInstance().mUID = "" + uid;
					MyApplication.getInstance().mUserName = username;
				} 
				else 
				{
					MyApplication.getInstance().mUID = "";
					MyApplication.getInstance().mUserName = "";
				}
				LogUtil.e("回调账户的账号MyApplication.getInstance().mUID:  "
						+ MyApplication.getInstance().mUID + "用户名:"
						+ MyApplication.getInstance().mUserName);
				enterPayHub();
			}
		});
	}

	/**
	 * Safe to call when no loading dialog exists. The exception guard covers dismissing a dialog
	 * whose window has gone.
	 */
	void closeLoading() {
		com.baidu.android.pay.util.LogUtil.d("closeProgress.");
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a network connection. It opens a server session, and only a session that returns
	 * retCode 0 goes on to remotePricing(true).
	 */
	private void enterPayHub()
	{
		com.baidu.android.pay.util.LogUtil.d("###. enter2PayHub");
		// A static flag on SessionRequester, set before any network check.
		SessionRequester.hubEntered = true;

		LogUtil.e("remote pricing");
		if (AppUtils.isNetworkAvailable(mActivity)) {
			sessionRequester = new SessionRequester(mActivity);
			// When the cached client_version differs from "2.2.3", every main pref is wiped,
			// including the "tip" flag and the bean rate settings that toBeanText reads.
			String clientVersion = prefs.getString("client_version", "");
			LogUtil.e("client_version =2.2.3 cache=" + clientVersion);
			if (!"2.2.3".equals(clientVersion)) {
				prefs.clear();
			}
			PayUtil.getInstance().getCashdesk(mActivity, 1, MyApplication.getInstance().mAccessToken,
					PayConfigHelper.getInstance(mActivity).getEbPayConfig().cashdeskParams, 0, null, true);
			LogUtil.e("Read app info fail !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			closeLoading();
			loadingDialog = new IPayLoadingDialog(mActivity);
			loadingDialog.setMessage(mActivity.getString(Res.string(mActivity, "aipay_connect_paycenter")));
			loadingDialog.show();

			// The loading dialog shown above stays open through the session call. It is closed
			// either by remotePricing's response or by the failure branch here.
			sessionRequester.beginSession(new SessionRequester.SessionCallback() {

				@Override
				public void onResponse(BaseResponse response) {
					super.onResponse(response);
					int retCode = response.getRetCode();
					if (retCode == 0) {
						remotePricing(true);
					} else {
						LogUtil.e("beging session fail");
						closeLoading();
						onPayFail();
					}
				}
			}, true);
		} else {
			// With no network, the only way forward is this non-cancelable alert, and confirming
			// it fails the payment.
			new AlertDialogBuilder(mActivity).setMessage(ResHelper.getInstance(mActivity).getString("pay_network_unconnent")).setCancelable(false).setConfirmListener(new DialogClickListener() {

				@Override
				public void onClick(View v) {
					onPayFail();
				}
			}).show();
		}
	}

	/**
	 * wareid is not used. On success the caller's callback always receives an empty access token,
	 * and MyApplication's mSuccessCallback, if set, is called with 0.
	 */
	public void loginBeforePay(Activity activity, String wareid, final IAccountCallback callBack) {
		AccountManager.getInstance().login4PreEnterHub(activity, new IAccountCallback() {

			@Override
			public void onCallBack(int retCode, String userName, long uid, String accessToken) {
				LogUtil.e("openId retCode " + retCode + " userName " + userName + ", uid = " + uid);
				if (retCode == 34950) {
					Log.e("---", "登录成功：" + userName + "#" + uid);
					callBack.onCallBack(34950, userName, uid, "");
					if (MyApplication.getInstance().mSuccessCallback != null) {
						MyApplication.getInstance().mSuccessCallback.onCallBack(0);
					}
				} else {
					// A failed login ends the whole payment with the message shown as a toast.
					failWithMessage("登录失败");
				}
			}
		});
	}

	/**
	 * Both success paths, balance pay and confirmed card pay, arrive here and then finish with
	 * PAY_SUCCESS.
	 */
	public void onPaySuccess() {
		Toast.makeText(mActivity, "支付成功", Toast.LENGTH_LONG).show();
		finishWithCode(SDKApi.PAY_SUCCESS);
	}

	public void finishPendingPay() {
		finishWithCode(SDKApi.PAY_HANDLING);
	}

	/**
	 * Takes the pay types from the last pricing response and drops any type whose final price is
	 * outside its allowed range. The rest are then filtered by isAliablePaytype.
	 */
	public ArrayList<PaytypeSchema> getAvailablePayTypes() {
		ArrayList<PaytypeSchema> newTypeList = new ArrayList<PaytypeSchema>();
		for (PaytypeSchema schema : MyApplication.getInstance().mPricingMessageResponse.getPaytypeList()) {
			int total = PayHandler.calcFinalPrice(schema, MyApplication.getInstance().mPricingMessageResponse);
			// Pay account 2 is allowed from 100 up to the configured maximum, and pay account 8
			// from 100 to 100000, both inclusive. For example, a final price of 50 removes both
			// types, while 500 keeps type 8 if it passes isAliablePaytype.
			if (schema.getPayAccount() == 2) {
				if ((total < 100) || (total > PayConfigHelper.getInstance(mActivity).getMaxShenzhoufuPrice())) {
					continue;
				}
			} else if (schema.getPayAccount() == 8) {
				if ((total < 100) || (total > 100000)) {
					continue;
				}
			}
			if (PaytypeSchema.isAliablePaytype(schema.getPayAccount())) {
				newTypeList.add(schema);
			}
		}
		return newTypeList;
	}

	/**
	 * The lifecycle hooks below only write trace logs; the host can forward them without changing
	 * any state.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.trace("PayActivity", "onConfigurationChanged()", "");
		LogUtil.trace("PayActivity", "onConfigurationChanged()", "");
	}

	public void onPause() {
		LogUtil.trace("PayActivity", "onPause()", "");
	}

	public void onResume() {
		LogUtil.trace("PayActivity", "onResume()", "");
	}

	public void onRestart() {
		LogUtil.trace("PayActivity", "onRestart()", "");
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.trace("PayActivity", "onRestoreInstanceState()", "");
	}

	public void onSaveInstanceState(Bundle outState) {
		LogUtil.trace("PayActivity", "onSaveInstanceState()", "");
	}

	public void onStart() {
		LogUtil.trace("PayActivity", "onStart()", "");
	}

	public void onStop() {
		LogUtil.trace("PPayActivity", "onStop()", "");
	}

	/**
	 * Sends the order and device details for server pricing. The response decides between three
	 * paths: the paid flow (startCashHub), the free-use flow (a tip dialog or immediate success),
	 * and an error alert. isInitSend controls whether confirming that alert ends the payment.
	 */
	public void remotePricing(final boolean isInitSend) {
		LogUtil.e("批价开始");
		LogUtil.trace("PayActivity", "remotePricing()", "pricing start");
		PricingMessageRequest request = new PricingMessageRequest();
		request.setWaresID(MyApplication.getInstance().WaresId);
		request.setChargePoint(MyApplication.getInstance().ChargePoint);
		request.setQuantity(MyApplication.getInstance().Quantity);
		request.setPrice(MyApplication.getInstance().price);
		request.setCPOrderID(MyApplication.getInstance().exOrderNo);
		request.setAppSign(MyApplication.getInstance().signValue);
		request.setCacheAuthTimes(cacheAuthTimes);
		request.setCpPrivate(MyApplication.getInstance().cpPrivateInfo);
		// notifyUrl and acid are only sent when non-empty, which is why initPayParams turns "null"
		// into "".
		if (!TextUtils.isEmpty(MyApplication.getInstance().notifyUrl))
			request.setNotifyUrl(MyApplication.getInstance().notifyUrl);
		if (!TextUtils.isEmpty(MyApplication.getInstance().acid))
			request.setACID(MyApplication.getInstance().acid);
		// IMSI is preferred, with the device id as fallback, and whichever is used is
		// DES-encrypted with RANDOM_KEY. If both are empty the field is left unset.
		if (!TextUtils.isEmpty(AppUtils.getImsi(mActivity)))
			request.setIMSI(DesProxy.encrypt(AppUtils.getImsi(mActivity), MyApplication.getInstance().RANDOM_KEY));
		else if (!TextUtils.isEmpty(AppUtils.getDeviceId(mActivity)))
			request.setIMSI(DesProxy.encrypt(AppUtils.getDeviceId(mActivity), MyApplication.getInstance().RANDOM_KEY));

		NetworkService.getInstance().sendRequest(mActivity, request, new RequestListener() {
					@Override
					public void onResponse(BaseResponse response) {
						super.onResponse(response);
						// Closes the loading dialog opened in enterPayHub, whatever the outcome.
						closeLoading();
						if (response != null && response.getRetCode() == 0) 
						{
							LogUtil.e("批价成功 ");
							LogUtil.trace("PayActivity", "remotePricing()", "pricing SUCCESS");
							// The response is cast to PricingMessageResponse.
							// getAvailablePayTypes, startCashHub, doBalancePay and saveTransInfo
							// all read this shared field later.
							MyApplication.getInstance().mPricingMessageResponse = (PricingMessageResponse) response;
							String transid = MyApplication.getInstance().mPricingMessageResponse.getTransID();
							MyApplication.getInstance().mTransID = MyApplication.getInstance().mPricingMessageResponse.getTransID();

							// Assumes FeeinfoList has at least one entry; the fee type of the
							// first entry is taken as the order's fee type.
							MyApplication.getInstance().mFeeType = MyApplication.getInstance().mPricingMessageResponse.FeeinfoList.get(0).FeeType;
							// 解密appRespKey
							if (!TextUtils.isEmpty(MyApplication.getInstance().mPricingMessageResponse.getAppRespKey()))
								signKey = DesProxy.decrypt(MyApplication.getInstance().mPricingMessageResponse.getAppRespKey(), MyApplication.getInstance().RANDOM_KEY);

							// A non-empty transaction id means payment is required. An empty or
							// null id means the user is already entitled to the item and nothing
							// is charged.
							if (transid != null && !"".equals(transid)) 
							{

								// Marks the "WaresId|ChargePoint" pair in prefs before the cashier
								// flow starts.
								String key = MyApplication.getInstance().WaresId + "|" + MyApplication.getInstance().ChargePoint;
								prefs.put(key, true);
								startCashHub();
							} else {
								LogUtil.e("不需要支付 ");
								LogUtil.trace("PayActivity", "remotePricing()", "prcing success and No Pay");
								MyApplication.getInstance().mTransID = "";
								// Free-use records are keyed per user, for example "12|A|3", with
								// the value "feeType|freeCount|endTime|0|currentTime".
								// freeUseCount is the server's count plus one, so a server count
								// of 2 is shown as 3.
								String key = MyApplication.getInstance().mUID + "|" + MyApplication.getInstance().WaresId + "|" + MyApplication.getInstance().ChargePoint;
								mFeeType = MyApplication.getInstance().mPricingMessageResponse.getFeeType();
								freeUseCount = MyApplication.getInstance().mPricingMessageResponse.getFreeuseCount() + 1;
								endTime = MyApplication.getInstance().mPricingMessageResponse.getEndTime();
								String value = MyApplication.getInstance().mPricingMessageResponse.getFeeType() + "|" + MyApplication.getInstance().mPricingMessageResponse.getFreeuseCount() + "|"
										+ MyApplication.getInstance().mPricingMessageResponse.getEndTime() + "|0|" + PayStrUtils.currentTime();
								feeCache.putString(key, value);
								// The tip dialog is skipped once the user has ticked the checkbox
								// in it, which stores "tip" as true; in that case the payment
								// finishes as success straight away.
								if (!prefs.getBoolean("tip", false))
									mActivity.showDialog(DIALOG_FREE_TIP);
								else
									finishWithCode(SDKApi.PAY_SUCCESS);
							}
						} 
						else 
						{
							LogUtil.e("批价失败 ");
							String retcode = "error";
							if (response != null)
								retcode = "" + response.getRetCode();
							// Failures are logged as event 1104 with "5#" plus the server retCode,
							// or "5#error" when there was no response at all.
							StatisticsAgent.getInstance(mActivity).onEvent(1104, "5#" + retcode);
							String errorMsg = response != null ? response.ErrorMsg : null;
							// When the server gives no message, the generic network text is shown,
							// and it is also written back into the response object.
							if (TextUtils.isEmpty(errorMsg)) {
								errorMsg = ResHelper.getInstance(mActivity).getString("pay_network_unconnent");
								if (response != null)
									response.ErrorMsg = errorMsg;
							}
							new AlertDialogBuilder(mActivity).setMessage(errorMsg).setCancelable(false).setConfirmListener(new DialogClickListener() {

								@Override
								public void onClick(View v) {
									// Only the first pricing call ends the payment on failure; for
									// any other call, confirming the alert just closes it.
									if (isInitSend) {
										LogUtil.trace("PayActivity", "remotePricing()", "pricing fail");
										onPayFail();
									}
								}
							}).show();
						}
					}
				});
	}

	/**
	 * The charge list is fetched once and cached in MyApplication until onDestroy clears it. The
	 * callback is called on success, on failure and on a cache hit, so the caller always
	 * continues.
	 */
	public void loadChargeList(final ActivityCallback iCallBack) {
		if (MyApplication.getInstance().mGetChargeListMsgResponse == null) {
			GetChargeListMsgRequest getChargeListMsgRequest = new GetChargeListMsgRequest();
			getChargeListMsgRequest.IMSI = DesProxy.encrypt(AppUtils.getImsi(mActivity), MyApplication.getInstance().RANDOM_KEY);
			NetworkService.getInstance().sendRequest(mActivity, getChargeListMsgRequest, new RequestListener(mActivity, "获取充值方式中") {

				@Override
				public void onResponse(BaseResponse response) {
					super.onResponse(response);
					if (response != null && response.getRetCode() == 0) {
						MyApplication.getInstance().mGetChargeListMsgResponse = (GetChargeListMsgResponse) response;
						if (iCallBack != null) {
							iCallBack.onLoaded();
						}
					} else {
						// A failed fetch leaves the cache null, so the next call sends the request
						// again.
						if (iCallBack != null) {
							iCallBack.onLoaded();
						}
						Toast.makeText(mActivity, "获取充值列表失败，请重试!", Toast.LENGTH_SHORT).show();
					}
				}

			});
		} else {
			if (iCallBack != null) {
				iCallBack.onLoaded();
			}
		}
	}

	public PrefsStore getPrefs() {
		return prefs;
	}

	/**
	 * 检查余额，并进行余额支付
	 * 
	 * @param isShow
	 */
	public void checkBalanceAndPay(boolean isShow) {
		// A balance of zero or less, or a price above the balance, shows the "balance lacking"
		// dialog instead of paying. For example, a price of 300 against a balance of 250 shows it.
		if ((MyApplication.getInstance().mBalance <= 0) || (MyApplication.getInstance().mFinalPrice > MyApplication.getInstance().mBalance)) {
			if (balanceLackDialog == null || !balanceLackDialog.isShowing()) {
				balanceLackDialog = new ConfirmDialog(mActivity);
				balanceLackDialog.setText(Res.getString(mActivity, "aipay_v_balance_laking"));
				balanceLackDialog.show();
				// The second button sends message 2 to the card tab's own uiHandler, so this path
				// needs the card tab to have been created by showCardTab.
				balanceLackDialog.setBtn2OnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsAgent.getInstance(mActivity).onClickEvent(1401);
						cardTabView.uiHandler.sendEmptyMessage(2);
						balanceLackDialog.dismiss();
					}
				});
			}
		} else {
			balancePayWithConfirm(isShow);
		}
	}

	/**
	 * The hint is shown while the activity preference "hint" is missing (-1). It is only marked as
	 * seen when the user cancels the dialog, so closing it any other way shows it again next time.
	 */
	public void showHintOnce() {
		final SharedPreferences preferences = mActivity.getPreferences(0);
		if (preferences.getInt("hint", -1) == -1) {
			HintDialog dialog = new HintDialog(mActivity);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("hint", 1);
					editor.commit();
				}
			});
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回应用花币的展示文案
	 * 
	 * @param price
	 * @return
	 */
	public String toBeanText(int price) {
		// Converts an amount into bean units using rate and decimal places from prefs, which
		// default to 10 and "1". For example, 123 / 10 formatted with "%1.1f" gives "12.3", which
		// PayStrUtils.trimAmount then tidies.
		double rate = Double.parseDouble(prefs.getString("yingyongdou_rate", "10"));
		String decimal = prefs.getString("yingyongdou_decimal", "1");
		String balanceStr = String.format("%1." + decimal + "f", price / rate);
		balanceStr = PayStrUtils.trimAmount(balanceStr);
		LogUtil.e("balanceStr" + balanceStr);
		return balanceStr;
	}

	/**
	 * Chooses the first screen of the paid flow. If the pay-account-7 schema amount covers the
	 * final price, it opens fast-pay type 1 at once. Otherwise it queries the cashdesk: bound
	 * cards lead to fast-pay type 2, no cards lead to the card tab, and a null reply waits for
	 * payInfoListener.
	 */
	private void startCashHub() {
		List<PaytypeSchema> list = MyApplication.getInstance().mPricingMessageResponse.getPaytypeList();
		int amount = 0;
		PaytypeSchema vSchema = null;
		// If several schemas have PayAccount 7, the last one wins. If there is none, amount stays
		// 0 and a null schema is passed to calcFinalPrice.
		for (PaytypeSchema schema : list) {
			if (schema.PayAccount == 7) {
				amount = schema.Amount;
				vSchema = schema;
			}
		}
		// The free-use records are cleared because a paid transaction now exists for this order.
		int finalPrice = PayHandler.calcFinalPrice(vSchema, MyApplication.getInstance().mPricingMessageResponse);
		feeCache.clear();
		com.baidu.android.pay.util.LogUtil.d("startCashHub. amount = " + amount + ", final price = " + finalPrice);
		// For example, an amount of 500 and a final price of 300 send message 2 with arg1 1.
		// TabHandler then calls showFastPayTab(1, null) without querying the cashdesk.
		if (amount >= finalPrice)
		{
			Message message = Message.obtain();
			message.what = 2;
			message.arg1 = 1;
			handler.sendMessage(message);
		} else {
			if (checkingDialog == null || !checkingDialog.isShowing()) {
				checkingDialog = new IPayLoadingDialog(mActivity);
				checkingDialog.setMessage(mActivity.getString(Res.string(mActivity, "aipay_checking_conf")));
				checkingDialog.show();
			}
			// payInfoListener is registered with this call. A non-null return is used right away,
			// and a null return leaves the checking dialog open until the listener fires.
			CashdeskResponse.Content content = PayUtil.getInstance().getCashdesk(mActivity, 1, MyApplication.getInstance().mAccessToken,
					PayConfigHelper.getInstance(mActivity).getEbPayConfig().cashdeskParams, 0, payInfoListener, false);
			com.baidu.android.pay.util.LogUtil.d("###. startCashHub. content = " + content);
			if (content != null) {
				if (checkingDialog != null && checkingDialog.isShowing()) {
					checkingDialog.dismiss();
					checkingDialog = null;
				}
				// A bound card counts only if the content has a pay.easypay.bind_card_arr with at
				// least one element; every level is null-checked.
				if ((content.pay != null) && (content.pay.easypay != null) && (content.pay.easypay.bind_card_arr != null)
						&& (content.pay.easypay.bind_card_arr.length > 0)) {
					com.baidu.android.pay.util.LogUtil.d("###. startCashHub. card num = " + content.pay.easypay.bind_card_arr.length);
					startFastPay(content);
				} else {
					Message message = Message.obtain();
					message.what = 1;
					handler.sendMessage(message);
				}
				// Set after startFastPay, so the call above still sees false and posts the tab
				// message; the listener's later calls then only refresh the tab.
				fastPayPending = true;
			} else {
				fastPayPending = false;
			}
		}
	}

	/**
	 * Before anything is pending it posts a fast-pay type 2 message and drops any queued message 2
	 * first, so only the newest content is shown. Once a result is pending, it only pushes new
	 * content into a fast-pay tab that is already shown.
	 */
	private void startFastPay(CashdeskResponse.Content content) {
		com.baidu.android.pay.util.LogUtil.d("###. startFastPay. content = " + content);
		if (!fastPayPending) {
			Message message = Message.obtain();
			message.what = 2;
			message.arg1 = 2;
			message.obj = content;
			if (handler.hasMessages(2))
				handler.removeMessages(2);
			handler.sendMessage(message);
		} else if ((payMode == 1) && (fastPayTabView != null)) {
			fastPayTabView.updateContent(content);
		}
	}

	/**
	 * Replaces whatever the root layout holds with a new card tab. payMode 0 makes onKeyDown ask
	 * the card tab about back presses, and makes payInfoListener ignore cashdesk updates.
	 */
	public void showCardTab() {
		rootLayout.removeAllViews();
		payMode = 0;
		cardTabView = new CardTabView(mActivity, rootLayout);
		cardTabView.setController(this);
	}

	/**
	 * If the fast-pay view cannot bind the given content (for example, null content from the
	 * amount-covers-price path), it falls back to the card tab.
	 */
	public void showFastPayTab(int type, CashdeskResponse.Content data) {
		rootLayout.removeAllViews();
		payMode = 1;
		fastPayTabView = new FastPayTabView(mActivity, rootLayout);
		fastPayTabView.setController(this);
		fastPayTabView.setPayType(type);
		if (fastPayTabView.bindContent(data)) {
			fastPayTabView.show();
		} else {
			showCardTab();
		}
	}

	/**
	 * Shows amounts in tenths: a final price of 250 displays as 25, and a balance of 1234 as
	 * 123.4. Dividing a BigDecimal by 10 is always exact.
	 */
	private void balancePayWithConfirm(boolean isShow) {
		BigDecimal price = new BigDecimal(MyApplication.getInstance().mFinalPrice).divide(new BigDecimal(10));
		BigDecimal balance = new BigDecimal(MyApplication.getInstance().mBalance).divide(new BigDecimal(10));
		// The confirmation dialog appears only when the caller asks for it and the pref
		// "is_aipay_show_confirm_dlg" is "true". In every other case the balance payment is sent
		// straight away.
		String isShowDlgStr = prefs.getString("is_aipay_show_confirm_dlg", "false");
		boolean isShowDlg = "true".equalsIgnoreCase(isShowDlgStr);
		if (isShow && isShowDlg) {
			if (balanceConfirmDialog == null || !balanceConfirmDialog.isShowing()) {
				balanceConfirmDialog = new ConfirmDialog(mActivity);
				balanceConfirmDialog.setText(String.format(Res.getString(mActivity, "aipay_v_balance_tips"), balance.toString(), price.toString()));
				balanceConfirmDialog.hideBtn1();
				balanceConfirmDialog.show();
				balanceConfirmDialog.setBtn2OnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doBalancePay();
						balanceConfirmDialog.dismiss();
					}
				});
			}
		} else {
			doBalancePay();
		}
	}

	/**
	 * Pays the final price from balance (pay account 7) against the first fee entry of the priced
	 * transaction. The previous failed external transaction id is passed along as the old
	 * transaction id.
	 */
	private void doBalancePay() {
		PayMessageRequest request = new PayMessageRequest();
		request.setOldPayTransID(PayResultQuery.lastPayTransId);
		request.setTransID(MyApplication.getInstance().mPricingMessageResponse.getTransID());
		request.setFeeID(MyApplication.getInstance().mPricingMessageResponse.FeeinfoList.get(0).getFeeID());
		request.setFee(MyApplication.getInstance().mFinalPrice);
		request.setPayAccount(7);
		PayPageTracker.markPayStart(this);
		// Only retCode 0 and 106 are handled. For any other code no dialog is shown and the
		// payment stays open.
		new PayHandler().requestPay(mActivity, request, new PayCallBack() {
			@Override
			public void onSuccess(Object object) {
				PayMessageResponse response = (PayMessageResponse) object;
				if (response.RetCode == 0)
				{
					onBalancePaySuccess();
					StatisticsAgent.getInstance(mActivity).onEvent(1404, "0");
				} else if (response.getRetCode() == 106) {
					StatisticsAgent.getInstance(mActivity).onEvent(1404, "" + response.getRetCode());

					// userAuth runs first, so the stored balance is refreshed in the background
					// while the "balance lacking" dialog is on screen.
					userAuth();
					if (balanceLackDialog == null || !balanceLackDialog.isShowing()) {
						balanceLackDialog = new ConfirmDialog(mActivity);
						balanceLackDialog.setText(Res.getString(mActivity, "aipay_v_balance_laking"));
						balanceLackDialog.show();
						balanceLackDialog.setBtn2OnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								StatisticsAgent.getInstance(mActivity).onClickEvent(1401);
								cardTabView.uiHandler.sendEmptyMessage(2);
								balanceLackDialog.dismiss();
							}
						});
						// The first button refreshes the card tab, so it shows the balance that
						// userAuth may have updated by then.
						balanceLackDialog.setBtn1OnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cardTabView.refresh();
								balanceLackDialog.dismiss();
							}
						});

					}

				}
			}
		});
	}

	/**
	 * A quieter version of doBalancePay that reports through the caller's handler. Message 255
	 * carries the retCode-106 text, falling back to "aipay_not_enough", and message 254 carries
	 * the server error for any other failure.
	 */
	public void balancePay(final Handler handler) {
		com.baidu.android.pay.util.LogUtil.d("balancePay. price = " + MyApplication.getInstance().mFinalPrice);
		PayMessageRequest request = new PayMessageRequest();
		request.setOldPayTransID(PayResultQuery.lastPayTransId);
		request.setTransID(MyApplication.getInstance().mPricingMessageResponse.getTransID());
		request.setFeeID(MyApplication.getInstance().mPricingMessageResponse.FeeinfoList.get(0).getFeeID());
		request.setFee(MyApplication.getInstance().mFinalPrice);
		request.setPayAccount(7);
		PayPageTracker.markPayStart(this);
		new PayHandler().requestPayQuiet(mActivity, request, new PayCallBack() {
			@Override
			public void onSuccess(Object object) {
				BaseResponse response = (BaseResponse) object;
				if (response.RetCode == 0)
				{
					onBalancePaySuccess();
					StatisticsAgent.getInstance(mActivity).onEvent(1404, "0");
				} else if (response.getRetCode() == 106) {
					handler.sendMessage(handler.obtainMessage(255,
							TextUtils.isEmpty(response.getErrorMsg()) ?
									ResHelper.getInstance(mActivity).getString("aipay_not_enough") :
									response.getErrorMsg()));
					StatisticsAgent.getInstance(mActivity).onEvent(1404, "" + response.getRetCode());
					userAuth();
				} else {
					handler.sendMessage(handler.obtainMessage(254, response.getErrorMsg()));
				}
			}
		});
	}

	/**
	 * Refreshes MyApplication's balance for a logged-in user. With no mUID nothing is sent, and
	 * the response is ignored unless retCode is 0.
	 */
	private void userAuth()
	{
		LogUtil.trace("StartTask", "userAuth()", "userAuth start");
		UserAuthMessageRequest request = new UserAuthMessageRequest();
		if (!TextUtils.isEmpty(MyApplication.getInstance().mUID))
		{
			Log.e("---", "用户鉴权使用名：" + MyApplication.getInstance().mUID + "  " + MyApplication.getInstance().mUserName);
			request.setAuthType(1);
			request.setAuthName(MyApplication.getInstance().mUID);
			request.setUserName(MyApplication.getInstance().mUserName);
			LogUtil.e("用户名登录 ");
			NetworkService.getInstance().sendRequest(mActivity, request, new RequestListener() {
				@Override
				public void onPreExecute() {
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onResponse(BaseResponse response) {
					if (response != null && response.getRetCode() == 0)
					{
						LogUtil.trace("StartTask", "userAuth()", "userAuth SUCCESS");
						UserAuthMessageResponse uresponse = (UserAuthMessageResponse) response;
						// A Balance of -1 or less is treated as absent, so the stored balance
						// stays unchanged; 0 is accepted and stored.
						if (uresponse.Balance > -1)
							MyApplication.getInstance().setBalance(uresponse.Balance);
					}
				}

			});
		}
	}

	/**
	 * A successful confirmation completes the payment. A failed confirmation, or no network, sends
	 * the user back to a new card tab rather than ending the payment.
	 */
	public void confirmPay(PayConfirmMessageRequest request)
	{
		if (AppUtils.isNetworkAvailable(mActivity)) {
			NetworkService.getInstance().sendRequest(mActivity, request, new RequestListener(mActivity, ResHelper.getInstance(mActivity).getString("pay_paying_confirm")) {
						@Override
						public void onResponse(BaseResponse response) {
							super.onResponse(response);
							if (response != null && response.getRetCode() == 0) {
								onPaySuccess();
							} else {
								showCardTab();
							}
						}
					});
		} else {
			new AlertDialogBuilder(mActivity).setMessage(ResHelper.getInstance(mActivity).getString("pay_network_unconnent")).setCancelable(false).setConfirmListener(new DialogClickListener() {
				@Override
				public void onClick(View v) {
					showCardTab();
				}
			}).show();
		}
	}

	// 余额支付成功成功后
	public void onBalancePaySuccess() {
		onPaySuccess();
	}

	/**
	 * Used when the payment has been submitted but not yet confirmed. Confirming the dialog ends
	 * with PAY_HANDLING rather than success or failure.
	 */
	public void showRequestSubmittedTip() {
		new AlertDialogBuilder(mActivity).setMessage("支付请求已提交,到账需要两到三分钟时间，请稍候查询充值是否到账").setCancelable(false).setConfirmListener(new DialogClickListener() {
			@Override
			public void onClick(View v) {
				finishWithCode(SDKApi.PAY_HANDLING);
			}
		}).show();
	}

	public void onPayFail() {
		Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
		finishWithCode(SDKApi.PAY_FAIL);
	}

	/**
	 * An empty message falls back to onPayFail's generic toast; both ways end with PAY_FAIL.
	 */
	public void failWithMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			finishWithCode(SDKApi.PAY_FAIL);
		} else {
			onPayFail();
		}
	}

	/**
	 * The single exit point. It records the result code for onDestroy, signs the result string,
	 * finishes the Activity and then reports to the callback.
	 */
	public void finishWithCode(int retCode) {
		// Cleared so a later session does not send this transaction id as an old transaction id.
		PayResultQuery.lastPayTransId = "";
		if (retCode == SDKApi.PAY_SUCCESS) {

			PayPageTracker.markPaySuccess(this);
			StatisticsAgent.getInstance(mActivity).onEvent(1104, "99#0");
		}
		lastReturnCode = retCode;
		// For example, WaresId "A", ChargePoint 3 and exOrderNo "X" give "A&3&X".
		String resultInfo = MyApplication.getInstance().WaresId + "&" + MyApplication.getInstance().ChargePoint + "&" + MyApplication.getInstance().exOrderNo;
		// The signature is a digest of signKey + resultInfo + signKey, using the key decrypted
		// from the pricing response.
		String signValue = DesProxy.digest(signKey + resultInfo + signKey);

		// The Activity is finished before the callback runs, so the callback should not rely on
		// this Activity's UI.
		mActivity.finish();
		if (payResultCallback != null) {
			payResultCallback.onPayResult(retCode, signValue, resultInfo);
		}
	}

	/**
	 * Creates the full-screen container that every tab view is attached to, and makes it the
	 * Activity's content view. It must exist before showCardTab or showFastPayTab runs.
	 */
	private void initRootLayout() {
		rootLayout = new RelativeLayout(mActivity);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(params);
		// Translucent black, so the host screen shows through behind the pay views.
		rootLayout.setBackgroundColor(Color.parseColor("#70000000"));
		mActivity.setContentView(rootLayout);
	}

	/**
	 * Returns true when the key is consumed and false to let the host handle it. A back press
	 * within 4000 ms of the last exit dialog is swallowed and does nothing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || (System.currentTimeMillis() - lastKeyTime) > 4000) { // 限定时间内，不可多次按返回键退出
			// A repeated back press (repeatCount above 0) and any other key are not consumed here.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// In card mode the card tab may handle back itself, for example to go back one
				// step; the exit dialog appears only when it does not. In fast-pay mode, or before
				// any tab is shown, back always asks to exit.
				if (payMode == -1 || (payMode == 0 && !cardTabView.handleBack()) || payMode == 1) {
					lastKeyTime = System.currentTimeMillis();
					ConfirmDialog dialog = new ConfirmDialog(mActivity);
					dialog.setBt2Bg(Res.drawable(mActivity, "aipay_bt_wt_selector"));
					dialog.setBt2TextColor(Res.getColor(mActivity, "aipay_text_555555"));
					dialog.setText(Res.getString(mActivity, "aipay_exit"));
					dialog.setBtn2OnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StatisticsAgent.getInstance(mActivity).onEvent(1104, "98#0");
							finishWithCode(SDKApi.PAY_CANCEL);
						}
					});
					dialog.show();
				}
			} else {
				return false;
			}
			return true;
		}

		// Still inside the 4000 ms window: the press is consumed without showing a second dialog.
		return true;
	}

	/**
	 * Tears down session state and reports statistics. The order matters: saveTransInfo computes
	 * transSeq before it is handed to StatisticsAgent and flushed.
	 */
	public void onDestroy() {
		MyApplication.getInstance().mGetChargeListMsgResponse = null;
		// The session is ended only when isFail2Begsession is false; initPayParams sets it to
		// true.
		if (sessionRequester != null && !MyApplication.getInstance().isFail2Begsession)
			sessionRequester.endSession();
		PopupManager.getInstance().cancelDismiss();
		saveTransInfo(lastReturnCode);
		StatisticsAgent.getInstance(mActivity).setTransSeq(transSeq);
		StatisticsAgent.getInstance(mActivity).setWaresId(MyApplication.getInstance().WaresId);
		StatisticsAgent.getInstance(mActivity).flush();

		// Both cashdesk listeners are unregistered: this controller's own, and the card tab's if
		// that tab was created.
		PayUtil.getInstance().unregisterPayInfoChange(payInfoListener);
		if ((cardTabView != null) && (cardTabView.payInfoListener != null)) {
			PayUtil.getInstance().unregisterPayInfoChange(cardTabView.payInfoListener);
		}
	}

	/**
	 * Builds the transaction record for reporting. result is "0" only for PAY_SUCCESS, and any
	 * other code, cancel included, is "1".
	 */
	private void saveTransInfo(int returnCode) {
		TransInfo transInfo = new TransInfo();
		transInfo.begtime = TransInfoReporter.readTransFlag(this);
		transInfo.appuseseq = appUseSeq;
		transInfo.waresid = MyApplication.getInstance().WaresId;
		transInfo.chargepoint = MyApplication.getInstance().ChargePoint;
		transInfo.channelid = MyApplication.getInstance().acid;
		// The sequence is a digest of the string concatenation of chargepoint, appuseseq and
		// begtime, for example 3 + "seq" + begtime.
		transInfo.transseq = DesProxy.digest(transInfo.chargepoint + transInfo.appuseseq + transInfo.begtime);
		transSeq = transInfo.transseq;
		if (returnCode == SDKApi.PAY_SUCCESS)
			transInfo.result = "0";
		else
			transInfo.result = "1";
		if (localAuth)
			transInfo.localauth = 1;
		else {
			transInfo.localauth = 0;
			String transId = null;
			if (MyApplication.getInstance().mPricingMessageResponse != null) {
				transId = MyApplication.getInstance().mPricingMessageResponse.getTransID();
			}
			// The transaction id, fee type, money and pay type are reported only when pricing
			// produced a transaction id; otherwise authtype 0 marks the no-payment path.
			if (!TextUtils.isEmpty(transId)) {
				transInfo.transid = transId;
				transInfo.authtype = 1;
				transInfo.feetype = MyApplication.getInstance().mPricingMessageResponse.FeeinfoList.get(0).FeeType;
				transInfo.money = MyApplication.getInstance().mFinalPrice;
				transInfo.paytype = MyApplication.getInstance().mPayType;
				if ("0".equals(transInfo.result)) {

				}
			} else {
				transInfo.authtype = 0;
			}
		}
		TransInfoReporter.reportTransInfo(this, transInfo);
	}

	/**
	 * Builds the free-use tip dialog for DIALOG_FREE_TIP. For any other id, an empty
	 * non-cancelable YDialog is returned.
	 */
	public Dialog onCreateDialog(int id) {
		YDialog dialog = new YDialog(mActivity);
		switch (id) {
		case DIALOG_FREE_TIP:
			View view = PayDialogLayout.getView(mActivity);
			View titlebar = view.findViewById(ResIds.getId("titlebar"));
			TextView tvTitle = (TextView) titlebar.findViewById(ResIds.getId("t_title"));
			tvTitle.setText("百度钱包提醒");
			TextView tvMsg = (TextView) view.findViewById(ResHelper.getInstance(mActivity).getId("tv_msg"));
			String tipStr = "";
			// The end time is formatted as date plus time for the time-limited fee types (3 and
			// 101).
			String timeStr = AppUtils.formatDate(endTime) + "  " + AppUtils.formatTime(endTime);
			switch (mFeeType) {
			case 3:
				tipStr = "您已经订购了包时长业务，本次消费无需再支付。\n\n您可以使用到" + timeStr;
				break;
			case 4:
				tipStr = "您已经订购了包帐期业务，本次消费无需再支付。";
				break;
			case 5:
				tipStr = "您已经买断该业务，本次消费无需再支付！";
				break;
			case 6:
				// freeUseCount already includes the +1 added in remotePricing; for example, a
				// server count of 4 reads "还可以使用5次".
				tipStr = "您已经订购了包次数业务，本次消费无需再支付。\n\n您还可以使用" + freeUseCount + "次。";
				break;
			case 8:
				tipStr = "您已经订购了包时长业务，本次消费无需再支付！";
				break;
			case 100:
				tipStr = "您正在使用免费试用业务，本次消费无需支付。\n\n您还可以免费试用" + freeUseCount + "次。";
				break;
			case 101:
				tipStr = "您正在使用免费试用业务，本次消费无需支付。\n\n您可以免费试用到" + timeStr;
				break;
			default:
				break;
			}

			// A fee type not listed above gives no text, and the payment finishes as success
			// before the dialog is even set up.
			if ("".equals(tipStr)) {
				finishWithCode(SDKApi.PAY_SUCCESS);
			}
			tvMsg.setText(tipStr);
			dialog.setView(view);
			View sure = view.findViewById(ResHelper.getInstance(mActivity).getId("btn_sure"));
			final CheckBox rb = (CheckBox) view.findViewById(ResHelper.getInstance(mActivity).getId("rb_tip"));
			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ticking the checkbox stores "tip" as true, which remotePricing checks so
					// that it finishes at once next time instead of showing this dialog.
					if (rb.isChecked()) {
						prefs.put("tip", true);
					} else {
						prefs.put("tip", false);
					}
					finishWithCode(SDKApi.PAY_SUCCESS);
				}
			});

			break;
		}
		if (dialog != null) {
			dialog.setCancelable(false);
		}
		return dialog;

	}

	/**
	 * Handles results of external UPOMP activities. Request 599 is a balance top-up and 699 is a
	 * direct payment, and both read the outcome through parseHanXinResult.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.trace("PayActivity", "onActivityResult()", "");
		switch (requestCode) {
		case 599: {
			int chargeResult = parseHanXinResult();
			LogUtil.trace("PayActivity", "onActivityResult()", "HanXin CallBack Result = " + chargeResult + "(0:SUCCESS 99:User cancel  other:fail)");
			if (chargeResult == 0) {
				LogUtil.trace("PayActivity", "onActivityResult()", "charge success");
				// A successful top-up adds PayHandler.lastFinalPrice to the stored balance locally
				// and redraws the card tab without asking the server. This needs the card tab to
				// exist.
				MyApplication.getInstance().mBalance += PayHandler.lastFinalPrice;
				Toast.makeText(mActivity, "充值成功", Toast.LENGTH_LONG).show();
				cardTabView.refresh();
			} else if (chargeResult == 99) {
				LogUtil.trace("PayActivity", "onActivityResult()", "user cancel charge");
			} else {
				LogUtil.trace("PayActivity", "onActivityResult()", "charge fail");
				Toast.makeText(mActivity, ResHelper.getInstance(mActivity).getString("pay_card_charge_fail"), Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case 699: {
			int payResult = parseHanXinResult();
			if (payResult == 0) {
				LogUtil.trace("PayActivity", "onActivityResult()", "pay success");
				onPaySuccess();
			} else {
				// After a cancel or a failure the external transaction id is kept, so the next
				// balance PayMessageRequest sends it as the old transaction id; the user stays on
				// the current tab.
				if (payResult == 99) {
					PayResultQuery.lastPayTransId = PayHandler.ebPayTransId;
					LogUtil.trace("PayActivity", "onActivityResult()", "user cancel pay");
				} else {
					PayResultQuery.lastPayTransId = PayHandler.ebPayTransId;
					LogUtil.trace("PayActivity", "onActivityResult()", "pay fail");
				}
			}
			break;
		}
		}
	}

	/**
	 * Returns 0 for respCode "0000", 99 for "0001", and -1 for anything else, including a missing
	 * tag or null.
	 */
	public int parseHanXinResult() {

		LogUtil.trace("PayActivity", "HanXinCallBack()", "start dealwith HanXin CallBack");
		HanXinResult hanXinXml = new HanXinResult();

		// respCode is the text between the <respCode> and </respCode> tags of UPOMP's last pay
		// result.
		String respCode = XmlTagParser.getTagValue(UPOMP.getPayResult(), "<respCode>", "</respCode>");
		hanXinXml.setRespCode(respCode);

		// The event goes to the main statistics agent (1801) or to the extra reporter (2504),
		// depending on how the SDK was entered.
		if (SDKApi.mEntryType == SDKApi.ENTRY_PAYHUB) {
			StatisticsAgent.getInstance(mActivity).onEvent(1801, hanXinXml.getRespCode());
		} else {
			ExtraStatsReporter.getInstance(mActivity).onEvent(2504, hanXinXml.getRespCode());
		}

		if (hanXinXml.getRespCode() != null && hanXinXml.getRespCode().equals("0000")) // 支付成功
		{
			return 0;
		} else if (hanXinXml.getRespCode() != null && hanXinXml.getRespCode().equals("0001")) // 取消
		{
			return 99;
		} else // 支付失败
		{
			return -1;
		}

	}

	/**
	 * Switches tabs on the looper it was created with. what 1 shows the card tab. what 2 shows the
	 * fast-pay tab, with arg1 as the fast-pay type and an optional Content in obj.
	 */
	class TabHandler extends Handler {
		public TabHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (firstEntry) {
					firstEntry = false;
					StatisticsAgent.getInstance(mActivity).onEvent(1201, MyApplication.getInstance().acid);
				}
				showCardTab();
				break;
			}
			case 2: {
				CashdeskResponse.Content content = null;
				// Any obj that is not a Content is ignored, and null is passed on; showFastPayTab
				// then decides whether to fall back to the card tab.
				if ((msg.obj != null) && (msg.obj instanceof CashdeskResponse.Content)) {
					content = ((CashdeskResponse.Content) msg.obj);
				}

				StatisticsAgent.getInstance(mActivity).onEvent(1204, "" + msg.arg1);
				showFastPayTab(msg.arg1, content);
				break;
			}
			}
		}
	}

	/**
	 * Receives cashdesk updates registered by startCashHub and unregistered in onDestroy. Every
	 * callback first closes the checking dialog, and nothing else happens once the card tab is
	 * showing.
	 */
	private PayUtil.PayInfoChangedListener payInfoListener = new PayUtil.PayInfoChangedListener() {
		@Override
		public void onChangeSucceed(int type, CashdeskResponse.Content content) {
			if ((checkingDialog != null) && checkingDialog.isShowing()) {
				checkingDialog.dismiss();
				checkingDialog = null;
			}

			// Content with bound cards goes through startFastPay, which either posts the tab or
			// refreshes the tab already shown. Content without cards shows the card tab only if
			// startCashHub has not already shown one.
			if (payMode != 0) {
				com.baidu.android.pay.util.LogUtil.d("###. onChangeSucceed. content = " + content);
				if ((content != null) && (content.pay != null) && (content.pay.easypay != null) && (content.pay.easypay.bind_card_arr != null) && (content.pay.easypay.bind_card_arr.length > 0)) {
					com.baidu.android.pay.util.LogUtil.d("###. startCashHub. card num = " + content.pay.easypay.bind_card_arr.length);
					startFastPay(content);
				} else {
					// Queued card-tab messages are removed first, so repeated updates show the
					// card tab only once.
					if (!fastPayPending) {
						Message message = Message.obtain();
						message.what = 1;
						if (handler.hasMessages(1))
							handler.removeMessages(1);
						handler.sendMessage(message);
					}
				}
			}
		}

		// A failed cashdesk query is treated like content without cards: the card tab is shown
		// unless a tab is already pending.
		@Override
		public void onChangeFailed(int replyType, int resultCode, String resultDes) {
			if ((checkingDialog != null) && checkingDialog.isShowing()) {
				checkingDialog.dismiss();
				checkingDialog = null;
			}
			if (payMode != 0) {
				com.baidu.android.pay.util.LogUtil.d("###. onChangeFailed.");
				if (!fastPayPending) {
					Message message = Message.obtain();
					message.what = 1;
					if (handler.hasMessages(1))
						handler.removeMessages(1);
					handler.sendMessage(message);
				}
			}
		}
	};
}
