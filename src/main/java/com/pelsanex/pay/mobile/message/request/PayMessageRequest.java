/*
 * NetworkService serialises the public fields themselves, and the setters only assign to them. The
 * endpoint and reply class both follow from the name PayMessageRequest.
 */
package com.pelsanex.pay.mobile.message.request;

public class PayMessageRequest {
	public String OldPayTransID;
	public String TransID;
	public String FeeID;
	public int Fee;
	public int PayAccount;

	public void setOldPayTransID(String oldPayTransID) {
		OldPayTransID = oldPayTransID;
	}

	public void setTransID(String transID) {
		TransID = transID;
	}

	public void setFeeID(String feeID) {
		FeeID = feeID;
	}

	public void setFee(int fee) {
		Fee = fee;
	}

	public void setPayAccount(int payAccount) {
		PayAccount = payAccount;
	}
}
