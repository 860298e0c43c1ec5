/*
 * Filled by matching field names; IfMust and ApkSize must arrive as JSON ints.
 */
package com.pelsanex.pay.mobile.message.respones;

public class CheckAppInfoResponse extends BaseResponse {
	public String ACID;
	public int IfMust;
	public int ApkSize;
	public String DLUrl;
	public String AfficheInfo;
}
