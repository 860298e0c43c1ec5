/*
 * Order response adding a pay transaction id and a pay info string.
 */
package com.pelsanex.pay.mobile.message.respones;

public class OrderMsgResponse extends BaseResponse {
	public String PayTransID;
	public String PayInfo;
}
