/*
 * Static entry point for the host app. init loads the payment manager by class name through the
 * app class loader and caches it; startPay, loginUIEx and closeHub go through that instance, while
 * userCenter and appExit do not. startPay parks its callback, URL and entry type in public static
 * fields before starting PayManagerActivity, so init must come first.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.mobstat.a_2;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.StatisticsManager;

public class SDKApi {

	public static final int LANDSCAPE = 0; // 横屏
	public static final int PORTRAIT = 1; // 竖屏

	/**
	 * 进入支付Hub
	 */
	public static final int ENTRY_PAYHUB = 1;

	/**
	 * 进入用户中心
	 */
	public static final int ENTRY_USERCENTER = 0;

	/**
	 * 支付成功 1001
	 */
	public static final int PAY_SUCCESS = 1001;
	/**
	 * 支付失败 1002
	 */
	public static final int PAY_FAIL = 1002;
	public static final int PAY_CANCEL = 1003;
	public static final int PAY_HANDLING = 1004;

	public static IPayResultCallback m_iAppCallbackListener = null;
	/**
	 * Null until init loads it; a failed load leaves it null, and the next init tries again.
	 */
	public static IPayManager m_IPayManager = null;
	private static UserCenterManager mUserCenterManager;

	public static String mParamUrl = null;
	public static int mEntryType = ENTRY_USERCENTER;

	public static int mActSdkType;

	/**
	 * payproxy主类
	 */
	public static final String MAIN_CLASS = "com.pelsanex.plat.PayProxy";

	public static void e2cp(String zh_cn_msg) {
		Log.e("baidupay", "+++++++" + zh_cn_msg);
	}

	public static void setLoginSuccessCallBack(LoginSuccessCallback callBack) {
		MyApplication.getInstance().mSuccessCallback = callBack;
	}

	/**
	 * The second argument is ignored, so both overloads log the same way.
	 */
	public static void e2cp(String zh_cn_msg, String en_cn_msg) {
		Log.e("baidupay", "+++++++" + zh_cn_msg);
	}

	public static void init(Activity app, final int clientSdkType,
			final String wareID) {
		final Activity actx = app;
		Context appContext = actx.getApplicationContext();
		MyApplication.getInstance().mAppcontext = appContext;
		// 插入打点逻辑
		try
		{
			// Any exception from the event report is swallowed, so init goes on.
			a_2.c(actx, "app_start", Res.getString(actx, "aipay_enter_app"));
		}
		catch (Exception e)
		{
		}
		
		mActSdkType = clientSdkType;
		if (m_IPayManager == null) {
			e2cp("开始静态加载");

			try {
				// Needs MAIN_CLASS on the app's class path with a public no-arg constructor; any
				// failure is only logged.
				m_IPayManager = (IPayManager) appContext.getClassLoader()
						.loadClass(MAIN_CLASS).newInstance();
			} catch (Exception e) {
				e2cp("静态模式调用代码抛出异常!!!" + e.toString());
			}

		}
		if (m_IPayManager != null) {
			// Runs on every init call, even when the instance was cached by an earlier call.
			m_IPayManager.init(app, wareID, clientSdkType);
			e2cp("开始调用应用init接口!!");
		}
	}
	
	/**
	 * Process-wide guard: set to false when loginUIEx starts and back to true only when the
	 * wrapped callback fires, so a manager that never calls back blocks later logins.
	 */
	private static boolean isHandleOK = true;
	
	public static void startPay(final Activity act, String paramUrl,
			final IPayResultCallback cb) {
		if (cb == null) {
			e2cp("startPay 回调地址不能为空");
		} else if (paramUrl == null) {
			e2cp("startPay paramUrl 参数不能为空");
		} else {
			mParamUrl = paramUrl;
			m_iAppCallbackListener = cb;
			// Without a loaded manager the parameters are stored, but no activity starts.
			if (m_IPayManager != null) {
				mEntryType = ENTRY_PAYHUB;
				Intent payIntent = new Intent(act, PayManagerActivity.class);
				act.startActivity(payIntent);
			}
		}
	}

	public static void loginUIEx(final Activity act, String appid, String timestamp, final String sign,final ILoginCallbackEx callback, boolean isThird, boolean isDuoku) {
		if (callback == null) {
			e2cp("loginUI 回调地址不能为空");
		} else if (m_IPayManager == null) {
			e2cp("loginUI 需先调用init");
		} else {
			if (!isHandleOK) {
				e2cp("重复调用!!");
			} else {
				isHandleOK = false;
				m_IPayManager.loginUIEx(act, appid, timestamp, sign, new ILoginCallbackEx() {

					@Override
					public void onCallBack(int rspCode, String user_name, final String sign,
							String serialNum, String detialInfo) {
						// The host callback runs before the guard resets, so a loginUIEx call made
						// from inside it is rejected as a repeat.
						callback.onCallBack(rspCode, user_name, sign,
								serialNum, detialInfo);
						isHandleOK = true;
					}

				}, isThird, isDuoku);

			}
		}
	}

	/**
	 * 用户中心接口，只允许登录后页面进入用户中心页
	 * 
	 * @param act
	 *            入口Activity
	 * @param ls
	 *            登出监听
	 */
	public static void userCenter(Activity act,final UserCenterManager.OnLogoutLinstener ls) {
		// Without network only a toast shows, and the listener gets no call.
		if (!NetworkUtil.isNetworkAvailable(act)) {
			Toast.makeText(act, com.baidu.android.pay.res.Res.string(act, "ebpay_no_network"),
					Toast.LENGTH_LONG).show();
		} else {
			// A new dialog is built each time, and closeUserCenter acts on the latest one.
			mUserCenterManager = new UserCenterManager(act);
			// 用户中心页面，登出监听
			mUserCenterManager.setOnLogoutListener(ls);
			mUserCenterManager.show();
		}

	}

	public static void closeUserCenter() {
		if (mUserCenterManager != null && mUserCenterManager.isShowing()) {
			mUserCenterManager.cancel();
		}
	}
	
	public static void closeHub(){
		if (m_IPayManager != null) {
			m_IPayManager.onCloseHub();
		}
	}
	
	/**
	 * 结束App 
	 * @param context 应用上下文
	 * @param ak 百度钱包应用ID 
	 */
	public static void appExit(Activity context,String ak){
		
		StatisticsManager manager = new StatisticsManager();
		manager.report("3", context, ak,"");
		
	}
}
