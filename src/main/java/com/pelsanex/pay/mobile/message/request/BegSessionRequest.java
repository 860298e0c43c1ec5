/*
 * Posted to the endpoint named BegSessionRequest; its reply is parsed into BegSessionResponse.
 */
package com.pelsanex.pay.mobile.message.request;

public class BegSessionRequest {
	public String AppID;
	public String TerminalID;
}
