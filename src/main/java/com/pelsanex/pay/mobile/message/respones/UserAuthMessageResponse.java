/*
 * User auth response that adds the account balance as an int.
 */
package com.pelsanex.pay.mobile.message.respones;

public class UserAuthMessageResponse extends BaseResponse {
	public int Balance;
}
