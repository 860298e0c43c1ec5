/*
 * Adds the pay transaction id to the base return code.
 */
package com.pelsanex.pay.mobile.message.respones;

public class CardPayMsgResponse extends BaseResponse {
	public String PayTransID;
}
