/*
 * Filled by AlipayTask. Unset ints go out as 0, and null strings are left out of the body.
 */
package com.pelsanex.pay.mobile.message.request;

public class OrderMsgRequest {
	public String TransID;
	public String FeeID;
	public String OldPayTransID;
	public int Fee;
	public String OrderDesc;
	public int Denomination;
	public int PayAccount;
}
