// Stand-in for the packer's channel reader (com.iapppay.tool, obfuscated a.c): the channel id is the APK's zip comment.
package com.iapppay.tool;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class a {

	public static String c(File apk) throws IOException {
		ZipFile zip = new ZipFile(apk);
		try {
			return zip.getComment();
		} finally {
			zip.close();
		}
	}
}
