/*
 * Deletes each subdirectory of the app cache directory recursively and leaves top-level plain
 * files in place.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;

import java.io.File;

/**
 * 清理缓存目录下的子目录（网页等缓存），缓存目录下的标记文件保留。
 */
public class CacheCleaner {

	private static CacheCleaner instance = new CacheCleaner();

	public static CacheCleaner getInstance() {
		return instance;
	}

	public void clean(Context ctx) {
		File[] files = ctx.getCacheDir().listFiles();
		// listFiles gives null when the cache directory cannot be listed.
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				delete(f);
		}
	}

	private void delete(File f) {
		// Children go before the directory itself, because File.delete fails on a non-empty
		// directory. For a plain file, listFiles is null and only the file is deleted.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children)
				delete(c);
		}
		f.delete();
	}
}
