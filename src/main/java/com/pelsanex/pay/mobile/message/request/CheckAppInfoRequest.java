/*
 * Its reply is parsed into CheckAppInfoResponse, found by the matching class name.
 */
package com.pelsanex.pay.mobile.message.request;

public class CheckAppInfoRequest {
	public String ACID;
	public String AppID;
	public String TerminalID;
	public String AppVersion;
	public int SdkID;
}
