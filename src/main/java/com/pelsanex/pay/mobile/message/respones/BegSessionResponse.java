/*
 * Adds a session id and a random key to the base return code.
 */
package com.pelsanex.pay.mobile.message.respones;

public class BegSessionResponse extends BaseResponse {
	public String SessionID;
	public String RandomKey;
}
