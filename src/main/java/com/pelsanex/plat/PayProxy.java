/*
 * Payment manager implementation that the SDK drives. Setup runs the app check and records whether
 * the client is landscape. Login goes through AccountManager and its result is translated into the
 * ILoginCallbackEx form. Closing the hub finishes whichever pay activity is current.
 */
package com.pelsanex.plat;

import android.app.Activity;

import com.pelsanex.init.AcidChecker;
import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.mpay.ifmgr.ILoginCallbackEx;
import com.pelsanex.mpay.ifmgr.IPayManager;
import com.pelsanex.mpay.ifmgr.PayManagerActivity;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.openid.AccountManager;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;

/**
 * SDKApi 加载的支付实现：应用检查、登录、关闭支付页
 */
public class PayProxy implements IPayManager {

	@Override
	public void init(Activity activity, String wareID, int clientSdkType) {
		AcidChecker.getInstance().checkAppInit(activity, wareID);
		// Any clientSdkType other than SDKApi.LANDSCAPE leaves isLandscape false.
		AppConfig.isLandscape = clientSdkType == SDKApi.LANDSCAPE;
	}

	@Override
	public void loginUIEx(Activity act, String appid, String timestamp, final String sign, final ILoginCallbackEx callback,
			boolean isThird, boolean isDuoku) {
		AccountManager.getInstance().login4PreEnterHub(act, new IAccountCallback() {
			@Override
			public void onCallBack(int retcode, String username, long uid, String acctoken) {
				// Only retcode 34950 counts as success: it is reported as code 0 with the uid as
				// serial number. Any other code is passed through unchanged with an empty serial
				// number.
				if (retcode == 34950) {
					callback.onCallBack(0, username, sign, "" + uid, "登录成功");
				} else {
					callback.onCallBack(retcode, username, sign, "", "登录失败");
				}
			}
		});
	}

	@Override
	public void onCloseHub() {
		// current is null when no pay page is open, and closing then does nothing.
		if (PayManagerActivity.current != null) {
			PayManagerActivity.current.finish();
		}
	}
}
