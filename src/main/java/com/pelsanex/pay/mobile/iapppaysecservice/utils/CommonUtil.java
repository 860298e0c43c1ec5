package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtil {

	public static String getImsi(Context ctx) {
		return AppUtils.getImsi(ctx);
	}

	public static String getTerminalId(Context ctx) {
		return AppUtils.getTerminalId(ctx);
	}

	public static String getNetType(Context ctx) {
		return AppUtils.getNetworkType(ctx);
	}

	public static String readFileFromCache(Context ctx, String fileName) {
		return AppUtils.readFileFromCache(ctx, fileName);
	}

	public static void writeFileFromCache(String content, String fileName, Context ctx) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(ctx.getCacheDir(), fileName));
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	public static void cleanFileFromCache(String fileName, Context ctx) {
		new File(ctx.getCacheDir(), fileName).delete();
	}
}
