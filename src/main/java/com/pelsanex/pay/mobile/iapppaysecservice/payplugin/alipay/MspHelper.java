/*
 * Checks whether the com.alipay.android.app package is installed by asking PackageManager for its
 * info. A NameNotFoundException means it is not installed.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

public class MspHelper {
	private Context mContext;

	public MspHelper(Context context) {
		mContext = context;
	}

	/**
	 * 是否安装了 com.alipay.android.app 客户端
	 */
	public boolean isMspInstalled() {
		try {
			mContext.getPackageManager().getPackageInfo("com.alipay.android.app", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
