/*
 * A full-screen dialog for the logged-in user. show() first verifies the stored access token in
 * CheckTask and displays the dialog only when the reply looks valid; otherwise it clears the
 * stored account, closes the hub and reports noLoginState. Inside, the user can open a password
 * page in the WebView or confirm a logout, which LogoutTask sends to the revoke endpoint. The
 * dismiss and cancel listeners share mResultSent with LogoutTask, so a dismissal that follows a
 * reported result does not also report a cancel.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.NetworkUtil;
import com.pelsanex.openid.baidu.Baidu;
import com.pelsanex.openid.baidu.Util;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.plat.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterManager extends Dialog implements View.OnClickListener {

	private TextView mChangePwdTv;
	private Button mLogoutBtn;
	private TextView mUserNameTv;
	private WebView mWebView;
	private IPayLoadingDialog mDialog;
	/** 修改密码 **/
	private static final String CHANGE_PWD_URL = "http://wappass.baidu.com/passport/getpass?adapter=apps";
	/** 用户check接口 **/
	public static final String LoggedCheckToken_URL = "https://openapi.baidu.com/oauth/2.0/tokeninfo";
	/** 用户logout接口 **/
	public static final String Logout_URL = "https://openapi.baidu.com/rest/2.0/passport/auth/revokeAuthorization";
	/** 是否显示页面 **/
	private boolean mShow = false;
	private OnLogoutLinstener mLogoutListener;
	private ConfirmDialog dialog;
	/** 本次已回调登出结果（成功、失败或取消），关闭时不再回调取消 **/
	private boolean mResultSent = false;

	/**
	 * Views are looked up by resource name at runtime, and JavaScript is enabled for pages in the
	 * WebView.
	 */
	public UserCenterManager(Context context) {
		super(context, Res.style(context, "aipay_full_dialog"));

		setContentView(Res.layout(context, "aipay_user_center"));
		mContext = context;
		mChangePwdTv = (TextView) findViewById(Res.id(context, "tv_change_pwd"));
		mLogoutBtn = (Button) findViewById(Res.id(context, "btn_logout"));
		mUserNameTv = (TextView) findViewById(Res.id(context, "tv_user_name"));
		mWebView = (WebView) findViewById(Res.id(context, "wv_web_view"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		WebViewClient client = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isSms = false;
				if (!TextUtils.isEmpty(url)) {
					if (url.startsWith("sms:")) { // 处理短信
						isSms = true;
						Uri smsToUri = Uri.parse("smsto:" + url.replace("sms:", ""));
						Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						getContext().startActivity(intent);
					}

				}
				return isSms;
			}
		};
		mWebView.setWebViewClient(client);
		mUserNameTv.setText(MyApplication.getInstance().mUserName);
		mBackView = (LinearLayout)findViewById(Res.id(getContext(), "title_back"));
		
		mChangePwdTv.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// A dismiss with no reported result counts as a cancel; the flag is then reset so
				// this instance can be shown again from a clear state.
				if (mLogoutListener != null && !mResultSent) {
					mLogoutListener.logoutCancle();
				}
				mResultSent = false;
			}
		});
		
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Sets the flag before reporting because Dialog.cancel is followed by a dismiss,
				// whose listener would otherwise report the cancel a second time.
				if (mLogoutListener != null) {
					mResultSent = true;
					mLogoutListener.logoutCancle();
				}
			}
		});

	}

	private LinearLayout mBackView;

	@Override
	public void onClick(View v) {
		if (v.getId() == Res.id(getContext(), "tv_change_pwd")) { // 修改密码
			mWebView.loadUrl(CHANGE_PWD_URL);
			mWebView.setVisibility(View.VISIBLE);

		} else if (v.getId() == Res.id(getContext(), "btn_logout")) { // 退出

			// Only one confirm dialog exists at a time, so repeated taps do not stack them.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new ConfirmDialog(getContext());
				dialog.setText(Res.getString(getContext(), "aipay_confirm_logout"));
				dialog.setBt2Bg(Res.drawable(getContext(), "aipay_bt_wt_selector"));
				dialog.setBt2TextColor(Res.getColor(getContext(), "aipay_text_555555"));
				dialog.show();

				dialog.setBtn2OnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When offline only a toast shows; the confirm dialog closes and the user
						// center stays open.
						if (!NetworkUtil.isNetworkAvailable(getContext())) {
							Toast.makeText(getContext(), com.baidu.android.pay.res.Res.string(getContext(), "ebpay_no_network"), Toast.LENGTH_SHORT).show();
						} else {
							new LogoutTask().execute(MyApplication.getInstance().mAccessToken);
						}
						dialog.dismiss();
					}
				});
				dialog.setBtn1OnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}

		} else if (v.getId() == Res.id(getContext(), "title_back")){ // 返回
			
			
			// Like the back key, the title back button first hides an open WebView, and closes the
			// dialog only on the next press.
			if(mWebView.getVisibility() == View.VISIBLE){
				mWebView.setVisibility(View.GONE);
			}else{
				UserCenterManager.this.dismiss();
			}
			
		}
	}

	/**
	 * 弹出页面
	 */
	@Override
	public void show() {
		// Works in two phases. An outside call starts CheckTask and returns without showing; on
		// success CheckTask sets mShow and calls show again, which clears the flag and really
		// shows the dialog. Each outside call therefore re-checks the token.
		if (!mShow) {
			// 必须判断是否登录
			new CheckTask().execute(MyApplication.getInstance().mAccessToken);

		} else {
			mShow = false;
			super.show();
		}

	}

	/**
	 * 清除token
	 */
	protected void clearToken(Context context) {

		boolean sdCardExist = Util.hasSDcard();
		if (sdCardExist) {
			Util.cleanAccountFromSDCard();
		} else {
			Util.cleanAccountFromCache(context);
		}
	}

	/**
	 * Each call makes a new loading dialog, and closeDialog dismisses only the latest one.
	 */
	private void showDialog() {
		mDialog = new IPayLoadingDialog(getContext());
		mDialog.setMessage("正在努力加载中");
		mDialog.show();
	}

	private void closeDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 校验登录状态的task
	 */
	private class CheckTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String ak = "";
			if (params != null && params.length > 0) {
				ak = params[0];
			}
			String urlString = LoggedCheckToken_URL + "?access_token=" + ak;
			String res = null;
			try {
				// Any exception leaves res null, which onPostExecute treats as not logged in.
				res = new Baidu(getContext()).request(getContext(), urlString, "GET");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// 根据result判断是否登录 --如果有问题，当前处于未登录状态
			if (TextUtils.isEmpty(result) || result.indexOf("userid") < 0) {
				// A null or empty reply, or one without the substring userid, counts as not logged
				// in.
				Toast.makeText(getContext(), Res.getString(getContext(), "aipay_login_tip"), Toast.LENGTH_SHORT).show();
				closeDialog();
				// 清空token
				clearToken(getContext());
				// 去掉hub页面
				SDKApi.closeHub();
				// 去掉用户中心
				UserCenterManager.this.dismiss();
				// The listener, if set, learns of the logged-out state after the hub and the
				// dialog are closed.
				if (mLogoutListener != null) {
					mLogoutListener.noLoginState();
				}
			} else {
				mShow = true;
				closeDialog();
				// 显示用户中心
				UserCenterManager.this.show();
			}
		}
	}

	/**
	 * 按返回键规则，如果显示的是webview，则隐藏webview
	 */
	@Override
	public void onBackPressed() {
		// Hides an open WebView first; otherwise the default back handling cancels the dialog, and
		// the cancel listener reports it.
		if (mWebView.getVisibility() == View.VISIBLE) {
			mWebView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 登出成功后，除了关闭当前页面外，调用mLogoutListener.logoutSuc()
	 * 
	 */
	private class LogoutTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String ak = "";
			if (params != null && params.length > 0) {
				ak = params[0];
			}
			String urlString = Logout_URL + "?access_token=" + ak;
			String res = null;
			try {
				res = new Baidu(getContext()).request(getContext(), urlString, "GET");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// 返回 {"result":1} 退出成功
			boolean revoked = false;
			try {
				// Only a JSON object whose result is 1 counts as revoked; null, empty or non-JSON
				// input, or a missing field (optInt gives 0), fails. E.g. {"result":1} succeeds
				// and {"result":0} fails.
				revoked = !TextUtils.isEmpty(result) && new JSONObject(result).optInt("result") == 1;
			} catch (JSONException e) {
			}
			if (revoked) {
				// 清空token
				clearToken(getContext());
				Toast.makeText(getContext(), Res.getString(getContext(), "aipay_logout_suc"), Toast.LENGTH_SHORT).show();
				closeDialog();
				// 去掉用户中心
				mResultSent = true;
				// The flag was set just before this dismiss, so the dismiss listener does not also
				// report a cancel.
				UserCenterManager.this.dismiss();
				if (mLogoutListener != null) {
					
					// The broadcast and the hub close happen only when a listener is registered.
					if(mContext != null){
						mContext.sendBroadcast(new Intent("logout_success"));
					}
					
					// 去掉hub页面
					SDKApi.closeHub();
					mLogoutListener.logoutSuc();
				}
			} else {
				// Failure still closes the user center and the hub, then reports logoutFail.
				closeDialog();
				// 去掉用户中心
				mResultSent = true;
				UserCenterManager.this.dismiss();
				// 去掉hub页面
				SDKApi.closeHub();
				if (mLogoutListener != null) {
					mLogoutListener.logoutFail();
				}
			}
		}
	}

	/**
	 * 用户中心页面，登出监听
	 */
	public interface OnLogoutLinstener {
		/**
		 * 登出处理
		 */
		public void logoutSuc();

		/**
		 * 没有登录状态的处理
		 */
		public void noLoginState();
		
		/**
		 * 处理登出失败
		 */
		public void logoutFail();
		
		/**
		 * 处理登出取消
		 */
		public void logoutCancle();
	}

	private Context mContext;
	
	/**
	 * 用户中心页面，登出监听
	 * 
	 * @param ls
	 */
	public UserCenterManager setOnLogoutListener(OnLogoutLinstener ls) {
		// Returns this for chaining; with a null listener no callbacks are made.
		this.mLogoutListener = ls;
		return this;
	}
}
