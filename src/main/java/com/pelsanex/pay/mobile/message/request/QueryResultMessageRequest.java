/*
 * Asks about one payment through its PayTransID, the only field.
 */
package com.pelsanex.pay.mobile.message.request;

public class QueryResultMessageRequest {
	public String PayTransID;
}
