/*
 * Sends the transaction id and the pay transaction id together in one JSON body.
 */
package com.pelsanex.pay.mobile.message.request;

public class PayConfirmMessageRequest {
	public String TransID;
	public String PayTransID;
}
