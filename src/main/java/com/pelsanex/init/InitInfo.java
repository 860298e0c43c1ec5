/*
 * Static holders for update and notice values, shared across the whole process.
 */
package com.pelsanex.init;

public class InitInfo {

	public static int IfMust; // 是否强制更新
	public static int ApkSize; // 文件大小
	public static String DLUrl; // 下载地址
	public static String AppVersion;
	public static String appId;
	public static String AfficheInfo;
}
