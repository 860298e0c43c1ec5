/*
 * AlipayTask treats RetCode 0 as success; NetworkService sets -99 for local failures.
 */
package com.pelsanex.pay.mobile.message.respones;

public class BaseResponse {
	public int RetCode;
	public String ErrorMsg;

	public int getRetCode() {
		return RetCode;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}
}
