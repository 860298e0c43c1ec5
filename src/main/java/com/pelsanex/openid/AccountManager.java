/*
 * Logs the user in before the hub opens. login4PreEnterHub reuses the account stored through Util
 * if there is one; otherwise it shows a login dialog whose button calls signIn. signIn trades the
 * name and password for a token on a worker thread, saves it and returns to the UI thread. onLogin
 * then copies token, uid and name into MyApplication and reports success. Cancel and failure
 * report empty strings and uid 0.
 */
package com.pelsanex.openid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.openid.baidu.Baidu;
import com.pelsanex.openid.baidu.Util;
import com.pelsanex.plat.MyApplication;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 帐号登录：有保存的帐号时直接使用，否则弹出登录框，用户名密码换取 token 后保存
 */
public class AccountManager {
	/**
	 * Result codes passed to IAccountCallback.onCallBack.
	 */
	private static final int LOGIN_SUCCESS = 34950;
	private static final int LOGIN_CANCEL = 34951;
	private static final int LOGIN_FAIL = 34952;
	private static final String TOKEN_URL = "https://openapi.baidu.com/oauth/2.0/token";

	/**
	 * Created lazily; getInstance is synchronized, so concurrent first calls share one object.
	 */
	private static AccountManager sInstance;

	public static synchronized AccountManager getInstance() {
		if (sInstance == null) {
			sInstance = new AccountManager();
		}
		return sInstance;
	}

	public void login4PreEnterHub(final Activity activity, final IAccountCallback callback) {
		String[] account = Util.readAccount(activity);
		// A stored account skips the dialog, and no network request is made.
		if (account != null) {
			onLogin(account[0], account[1], account[2], callback);
			return;
		}
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText nameEdit = new EditText(activity);
		nameEdit.setHint("用户名");
		final EditText pwdEdit = new EditText(activity);
		pwdEdit.setHint("密码");
		pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		form.addView(nameEdit);
		form.addView(pwdEdit);
		// Not cancelable, so back presses and outside taps do not dismiss it; one of the two
		// buttons ends it.
		new AlertDialog.Builder(activity).setTitle("帐号登录").setView(form).setCancelable(false)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signIn(activity, nameEdit.getText().toString(), pwdEdit.getText().toString(), callback);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCallBack(LOGIN_CANCEL, "", 0, "");
					}
				}).show();
	}

	/**
	 * 后台线程换取 token，结果回到主线程
	 */
	private void signIn(final Activity activity, final String name, final String pwd, final IAccountCallback callback) {
		new Thread() {
			@Override
			public void run() {
				// A response without access_token leaves token null, which leads to LOGIN_FAIL
				// with the credentials tip. Any exception switches the tip to the network message.
				// If saving fails after the token was read, token is already set and the login
				// still succeeds.
				String token = null, uid = null, userName = null, tip = "用户名或密码错误";
				try {
					// Name and password are URL-encoded into the query string; the POST branch of
					// Baidu.request then moves them into the form body.
					String res = new Baidu(activity).request(activity, TOKEN_URL + "?grant_type=password&username="
							+ URLEncoder.encode(name, "UTF-8") + "&password=" + URLEncoder.encode(pwd, "UTF-8"), "POST");
					JSONObject json = new JSONObject(res);
					if (json.has("access_token")) {
						token = json.getString("access_token");
						// uid is read as a long and kept as a string; onLogin parses it back.
						uid = "" + json.getLong("uid");
						userName = json.getString("user_name");
						Util.saveAccount(activity, token, uid, userName);
					}
				} catch (Exception e) {
					tip = "网络连接失败，请重试";
				}
				// Copied into a final array so the UI-thread Runnable can read the values.
				final String[] account = { token, uid, userName, tip };
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (account[0] != null) {
							onLogin(account[0], account[1], account[2], callback);
						} else {
							Toast.makeText(activity, account[3], Toast.LENGTH_SHORT).show();
							callback.onCallBack(LOGIN_FAIL, "", 0, "");
						}
					}
				});
			}
		}.start();
	}

	private void onLogin(String token, String uid, String name, IAccountCallback callback) {
		MyApplication.getInstance().mAccessToken = token;
		MyApplication.getInstance().mUID = uid;
		MyApplication.getInstance().mUserName = name;
		callback.onCallBack(LOGIN_SUCCESS, name, Long.parseLong(uid), token);
	}
}
