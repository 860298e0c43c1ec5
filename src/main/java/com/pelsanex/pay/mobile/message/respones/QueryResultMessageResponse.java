/*
 * Order-status query response with an integer status and amount.
 */
package com.pelsanex.pay.mobile.message.respones;

public class QueryResultMessageResponse extends BaseResponse {
	public int OrderStatus;
	public int Amount;
}
