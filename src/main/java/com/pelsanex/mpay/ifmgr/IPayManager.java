/*
 * Contract for the pay implementation: init with an activity and ware id, show the login UI, and
 * close the hub.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Activity;

/**
 * SDKApi 按类名加载的支付实现（SDKApi.MAIN_CLASS）
 */
public interface IPayManager {
	void init(Activity activity, String wareID, int clientSdkType);

	void loginUIEx(Activity act, String appid, String timestamp, String sign, ILoginCallbackEx callback, boolean isThird,
			boolean isDuoku);

	void onCloseHub();
}
