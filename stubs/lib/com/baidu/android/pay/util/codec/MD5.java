// Stand-in for the wallet SDK's MD5 helper (com.baidu.android.pay.util.codec.MD5): lower-case hex digest.
package com.baidu.android.pay.util.codec;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String toMD5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
