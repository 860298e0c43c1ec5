/*
 * Saves, reads and deletes the login account as one UTF-8 file holding token, uid and name on
 * three lines. The folder is chosen on every call from whether external storage is mounted. A file
 * saved in one state is therefore not found in the other.
 */
package com.pelsanex.openid.baidu;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 登录帐号的本地保存：有SD卡时存SD卡，否则存应用缓存目录。内容为 token、uid、用户名，各占一行
 */
public class Util {
	private static final String ACCOUNT_FILE = "openid_account";

	public static boolean hasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File accountFile(Context context) {
		return new File(hasSDcard() ? Environment.getExternalStorageDirectory() : context.getCacheDir(), ACCOUNT_FILE);
	}

	public static void saveAccount(Context context, String token, String uid, String name) throws IOException {
		// Overwrites any earlier file.
		FileOutputStream out = new FileOutputStream(accountFile(context));
		try {
			out.write((token + "\n" + uid + "\n" + name).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * @return {token, uid, 用户名}，没有保存的帐号时返回 null
	 */
	public static String[] readAccount(Context context) {
		File file = accountFile(context);
		if (!file.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			// Reads the whole file into one buffer sized from its length.
			byte[] data = new byte[(int) file.length()];
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			String[] account = new String(data, "UTF-8").split("\n");
			// Example: "t\n42\nbob" gives three parts. A trailing newline still gives three,
			// because split drops trailing empty strings. Any other count, or a read error, means
			// no account.
			return account.length == 3 ? account : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Deletes at the fixed external path, whether or not a card is mounted.
	 */
	public static void cleanAccountFromSDCard() {
		new File(Environment.getExternalStorageDirectory(), ACCOUNT_FILE).delete();
	}

	public static void cleanAccountFromCache(Context context) {
		new File(context.getCacheDir(), ACCOUNT_FILE).delete();
	}
}
