// Stand-in for the UnionPay plug-in's Utils: only the package-name setter the app calls.
package com.unionpay.upomp.bypay.util;

public class Utils {
	public static void setPackageName(String packageName) {
		// the stand-in loads nothing from the app, so it needs no package name
	}
}
