/*
 * Posted under its own class name; the reply is parsed into CardPayMsgResponse, which adds
 * PayTransID.
 */
package com.pelsanex.pay.mobile.message.request;

public class CardPayMsgRequest {
	public String OldPayTransID;
	public String TransID;
	public int PayAccount;
	public String CardID;
	public String CardPwd;
	public String CardType;
	public int Denomination;
	public int Fee;
	public String FeeID;
}
