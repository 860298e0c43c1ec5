/*
 * DES in ECB mode with PKCS5 padding, with Base64 text on the outside. encrypt and decrypt catch
 * every exception and return "", so a failure looks the same as an empty result. digest passes
 * straight to MD5.toMD5.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.util.Base64;

import com.baidu.android.pay.util.codec.MD5;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesProxy {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 用会话密钥 DES 加密，结果为 Base64 */
	public static String encrypt(String text, String key) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decrypt(String text, String key) {
		try {
			// NO_WRAP on both sides means the Base64 text has no line breaks, which matches what
			// encrypt produces.
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			return "";
		}
	}

	public static String digest(String text) {
		return MD5.toMD5(text);
	}

	// DES 密钥取 key 的前 8 字节，不足补 0
	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 8), "DES"));
		return c;
	}
}
