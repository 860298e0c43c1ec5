/*
 * Static helpers for device identity, network state, server time formatting and small UTF-8 text
 * files in the app cache directory. The TelephonyManager lookups return an empty string when the
 * permission is missing or the value is null.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.android.pay.util.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Scanner;

public class AppUtils {

	private static TelephonyManager telephony(Context ctx) {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 无权限或无 SIM 卡时返回 "" */
	public static String getImsi(Context ctx) {
		try {
			String imsi = telephony(ctx).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDeviceId(Context ctx) {
		try {
			String id = telephony(ctx).getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Manufacturer and model joined by a space; the Context argument is not used.
	 */
	public static String getDeviceInfo(Context ctx) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getTerminalId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 当前网络类型："wifi" 或 "mobile"，无网络时为 "" */
	public static String getNetworkType(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null)
			return "";
		// Any active network that is not Wi-Fi, such as Ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static boolean isNetworkAvailable(Context ctx) {
		return NetworkUtil.isNetworkAvailable(ctx);
	}

	/** 服务器时间 yyyyMMddHHmmss 转为 yyyy-MM-dd */
	public static String formatDate(String time) {
		return reformat(time, "yyyy-MM-dd");
	}

	/** 服务器时间 yyyyMMddHHmmss 转为 HH:mm */
	public static String formatTime(String time) {
		return reformat(time, "HH:mm");
	}

	private static String reformat(String time, String pattern) {
		try {
			// Parses the 14-digit server form and reprints it, so the first eight digits become
			// yyyy-MM-dd and digits nine to twelve become HH:mm. Text that fails to parse comes
			// back unchanged.
			return new SimpleDateFormat(pattern, Locale.US).format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/** 读缓存目录下的文件，不存在时返回 null */
	public static String readFileFromCache(Context ctx, String fileName) {
		try {
			// The \A delimiter makes the whole file one token, and an empty file yields "". A
			// missing file raises FileNotFoundException, an IOException, so it returns null.
			Scanner sc = new Scanner(new FileInputStream(new File(ctx.getCacheDir(), fileName)), "UTF-8").useDelimiter("\\A");
			String s = sc.hasNext() ? sc.next() : "";
			sc.close();
			return s;
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeFileFromCache(String content, String fileName, Context ctx) throws IOException {
		// Creates the file in the cache directory, or overwrites it, with the content encoded as
		// UTF-8.
		FileOutputStream out = new FileOutputStream(new File(ctx.getCacheDir(), fileName));
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	public static void cleanFileFromCache(String fileName, Context ctx) {
		// The result of delete is ignored, so a file that is already gone is not an error.
		new File(ctx.getCacheDir(), fileName).delete();
	}
}
