/*
 * Fee entry with id, type and price, in public fields that reflection can fill by name.
 */
package com.pelsanex.pay.mobile.message.paramlist;

public class FeeinfoSchema {
	public String FeeID;
	public int FeeType;
	public int Price;

	public String getFeeID() {
		return FeeID;
	}

	public int getFeeType() {
		return FeeType;
	}

	public int getPrice() {
		return Price;
	}
}
