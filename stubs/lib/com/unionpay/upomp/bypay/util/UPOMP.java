// Stand-in for the UnionPay plug-in's UPOMP: keeps the result its pay screen (SplashActivity) leaves; nothing is paid.
package com.unionpay.upomp.bypay.util;

public class UPOMP {
	private static String sPayResult;

	public static void init() {
		sPayResult = null;
	}

	public static void setPayResult(String xml) {
		sPayResult = xml;
	}

	public static String getPayResult() {
		return sPayResult;
	}
}
