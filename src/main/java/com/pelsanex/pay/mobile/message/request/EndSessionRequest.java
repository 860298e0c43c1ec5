/*
 * Posted with SessionID as the only JSON key.
 */
package com.pelsanex.pay.mobile.message.request;

public class EndSessionRequest {
	public String SessionID;
}
