/*
 * Sends the IMSI as its single JSON field.
 */
package com.pelsanex.pay.mobile.message.request;

public class GetChargeListMsgRequest {
	public String IMSI;
}
