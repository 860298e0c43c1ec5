/*
 * Game-side bridge to the payment and account SDK. Each delegate call becomes an SDKApi call, an
 * intent or a dialog, and results reach the player as a short toast that is also logged. Login
 * signs the app id together with the current time. Payment builds a signed parameter string.
 * Logout and account switch wipe the stored account and the account strings in MyApplication. The
 * static methods run before any instance exists, on the loading screen.
 */
package com.zaltador.sdk.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pay.util.codec.MD5;
import com.baidu.opengame.sdk.activity.TiebaActivity;
import com.pelsanex.init.AcidChecker;
import com.pelsanex.init.InitInfo;
import com.pelsanex.mpay.ifmgr.ILoginCallbackEx;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.mpay.ifmgr.UserCenterManager;
import com.pelsanex.openid.baidu.Util;
import com.pelsanex.plat.MyApplication;
import com.zaltador.delegate.BJMSdkLibDelegate;
import com.zaltador.mediator.BJMSdkLibMediator;

import org.cocos2dx.PalaceClientBaiDu.LoadingActivity;
import org.cocos2dx.PalaceClientBaiDu.PalaceClient;
import org.cocos2dx.PalaceClientBaiDu.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SdkBaiDuLibImplement implements BJMSdkLibDelegate {
	private static final String TAG = "SdkBaiDu";
	/**
	 * The game activity that every dialog, toast and started intent in this class uses.
	 */
	private Activity mActivity;

	public SdkBaiDuLibImplement(Activity activity) {
		mActivity = activity;
	}

	// Runs on the loading screen: SDK init, then the game activity replaces the loading screen.
	public static void initBaiDuSDK() {
		// LoadingActivity.mLoadingActivity must already be set, or act is null and the SDK call
		// throws.
		LoadingActivity act = LoadingActivity.mLoadingActivity;
		SDKApi.init(act, SDKApi.LANDSCAPE, act.getString(R.string.game_app_id));
		act.startActivity(new Intent(act, PalaceClient.class));
		// Finishing the loading activity removes it from the back stack, so going back from the
		// game does not return to it.
		act.finish();
	}

	public static void destory() {
		SDKApi.closeUserCenter();
		// Dropping the static reference lets the loading activity be garbage-collected.
		LoadingActivity.mLoadingActivity = null;
	}

	private String appId() {
		return mActivity.getString(R.string.game_app_id);
	}

	/**
	 * Every user-visible result goes through here as a short toast plus an info log line with the
	 * same text.
	 */
	private void tell(String text) {
		Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
		Log.i(TAG, text);
	}

	// Same as UserCenterManager.clearToken, plus the account facts kept in memory.
	private void clearAccount() {
		// The stored account is wiped from whichever store is in use: the SD card when one is
		// present, otherwise the app cache.
		if (Util.hasSDcard()) {
			Util.cleanAccountFromSDCard();
		} else {
			Util.cleanAccountFromCache(mActivity);
		}
		MyApplication app = MyApplication.getInstance();
		// Set to empty strings rather than null.
		app.mAccessToken = "";
		app.mUID = "";
		app.mUserName = "";
	}

	private void share(int title, String text) {
		// Offers the text to any app that handles plain-text ACTION_SEND, through a chooser titled
		// with the given string resource.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(title)));
	}

	// The game's init runs the app check again, now with the game activity on top (update dialog).
	@Override
	public void initSDK() {
		SDKApi.init(mActivity, SDKApi.LANDSCAPE, appId());
		Log.i(TAG, "initSDK " + appId());
	}

	@Override
	public void accountLogin() {
		String appId = appId();
		String time = String.valueOf(System.currentTimeMillis());
		// The sign is the MD5 of the app id followed by the millisecond time. For example, app id
		// 100 and time 123 hash the string 100123.
		SDKApi.loginUIEx(mActivity, appId, time, MD5.toMD5(appId + time), new ILoginCallbackEx() {
			@Override
			public void onCallBack(int rspCode, String user_name, String sign, String serialNum, String detialInfo) {
				// Only rspCode 0 is shown as success; any other code is put into the failure text.
				if (rspCode == 0) {
					tell(mActivity.getString(R.string.game_login_ok, user_name));
				} else {
					tell(mActivity.getString(R.string.game_login_fail, rspCode));
				}
			}
		}, false, false);
	}

	@Override
	public void accountLogout() {
		clearAccount();
		tell(mActivity.getString(R.string.game_logout));
	}

	@Override
	public void switchaccount() {
		// Clearing first means the login below runs with the stored account and the in-memory
		// account strings already wiped.
		clearAccount();
		accountLogin();
	}

	@Override
	public void enterPlatform() {
		// Only a successful logout also clears the account; the failure, no-login and cancel
		// outcomes just toast or log.
		SDKApi.userCenter(mActivity, new UserCenterManager.OnLogoutLinstener() {
			@Override
			public void logoutSuc() {
				accountLogout();
			}

			@Override
			public void noLoginState() {
				tell(mActivity.getString(R.string.game_no_login));
			}

			@Override
			public void logoutFail() {
				tell(mActivity.getString(R.string.game_logout_fail));
			}

			@Override
			public void logoutCancle() {
				Log.i(TAG, "user center closed");
			}
		});
	}

	@Override
	public void uniPayAsyn(String strTransactionID, int nYuanBaoCount, int nQuantity) {
		// One ware (waresid 1), the game's transaction id as the order number, 1 yuanbao = 10 fen;
		// signvalue is the MD5 of the parameters before it.
		String params = "appid=" + appId() + "&waresid=1&quantity=" + nQuantity + "&exorderno=" + strTransactionID
				+ "&price=" + nYuanBaoCount * 10;
		// Example: transaction T1, 5 yuanbao and quantity 1 sign
		// appid=A&waresid=1&quantity=1&exorderno=T1&price=50. cpprivateinfo, notifyurl and
		// asyncflag come after the signature, so the hash does not cover them.
		String paramUrl = params + "&signvalue=" + MD5.toMD5(params) + "&cpprivateinfo=&notifyurl=&asyncflag=0";
		Log.i(TAG, "startPay " + paramUrl);
		SDKApi.startPay(mActivity, paramUrl, new IPayResultCallback() {
			@Override
			public void onPayResult(int resultCode, String signValue, String resultInfo) {
				// Any result code other than success, cancel or handling falls back to the failure
				// text.
				int text = R.string.game_pay_fail;
				if (resultCode == SDKApi.PAY_SUCCESS) {
					text = R.string.game_pay_ok;
				} else if (resultCode == SDKApi.PAY_CANCEL) {
					text = R.string.game_pay_cancel;
				} else if (resultCode == SDKApi.PAY_HANDLING) {
					text = R.string.game_pay_handling;
				}
				Log.i(TAG, "pay result " + resultCode + " " + resultInfo);
				tell(mActivity.getString(text));
			}
		});
	}

	@Override
	public void popExitDlg() {
		// Only the positive button exits; the negative button has no listener and just dismisses
		// the dialog.
		new AlertDialog.Builder(mActivity).setTitle(R.string.game_exit_title).setMessage(R.string.game_exit_msg)
				.setPositiveButton(R.string.game_exit_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitGame();
					}
				}).setNegativeButton(R.string.game_cancel, null).show();
	}

	@Override
	public void exitGame() {
		// The SDK is told about the exit while mActivity is still alive, before it finishes.
		SDKApi.appExit(mActivity, appId());
		mActivity.finish();
	}

	@Override
	public void enterBBS() {
		// The same TiebaActivity serves type 1 and type 0 (feedback); TiebaActivityTest checks
		// both modes.
		mActivity.startActivity(new Intent(mActivity, TiebaActivity.class).putExtra("type", 1));
	}

	@Override
	public void enterUserFeedBack() {
		mActivity.startActivity(new Intent(mActivity, TiebaActivity.class).putExtra("type", 0));
	}

	@Override
	public void getNoticeUrlInfos(final String strUrl) {
		// The download runs off the main thread. The dialog or failure toast is posted back with
		// runOnUiThread, because views and toasts need the UI thread.
		new Thread() {
			@Override
			public void run() {
				// Stays null on any IOException, which selects the failure toast below.
				String text = null;
				try {
					InputStream in = new URL(strUrl).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					// Copies in 1 KB chunks until read reports the end of the stream.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					// The bytes are decoded as UTF-8 whatever the server declares.
					text = out.toString("UTF-8");
				} catch (IOException e) {
					Log.e(TAG, "notice " + strUrl + ": " + e);
				}
				final String notice = text;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (notice == null) {
							tell(mActivity.getString(R.string.game_notice_fail));
						} else {
							new AlertDialog.Builder(mActivity).setTitle(R.string.game_notice_title).setMessage(notice)
									.setPositiveButton(R.string.button_ok, null).show();
							Log.i(TAG, notice);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void ForceUpdate() {
		// InitInfo.DLUrl is filled by the app check. When it is null or empty, only the no-update
		// toast is shown.
		if (!TextUtils.isEmpty(InitInfo.DLUrl)) {
			AcidChecker.showUpdateDialog(mActivity, InitInfo.IfMust, InitInfo.ApkSize, InitInfo.DLUrl);
		} else {
			tell(mActivity.getString(R.string.game_no_update));
		}
	}

	@Override
	public void microBlogShare() {
		share(R.string.game_share, mActivity.getString(R.string.game_share_text));
	}

	@Override
	public void sendTencentMircoBlog(String strContent) {
		share(R.string.game_share_tencent, strContent);
	}

	@Override
	public void sendSinaMicroBlog(String strContent) {
		share(R.string.game_share_sina, strContent);
	}

	@Override
	public void EnterPhoneImage() {
		// The picked image comes back in the activity's onActivityResult under request code
		// BJMSdkLibMediator.OPENPHONEIMAGE.
		mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				BJMSdkLibMediator.OPENPHONEIMAGE);
	}

	// GoToMIMain, the tool bar and the extended data belong to other platforms' SDKs: nothing to do on Baidu.
	@Override
	public void GoToMIMain() {
	}

	@Override
	public void ShowToolBar() {
	}

	@Override
	public void HideToolBar() {
	}

	@Override
	public void ucSdkSubmitExtendData() {
	}
}
