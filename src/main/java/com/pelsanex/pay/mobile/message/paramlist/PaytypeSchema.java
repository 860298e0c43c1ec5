/*
 * Payment option entry whose public fields can be filled by reflection. It also decides which
 * account codes this client accepts.
 */
package com.pelsanex.pay.mobile.message.paramlist;

public class PaytypeSchema {
	public int PayAccount;
	public int Discount;
	public int Amount;
	public String PayAccountDesc;

	public int getPayAccount() {
		return PayAccount;
	}

	public int getDiscount() {
		return Discount;
	}

	public String getPayAccountDesc() {
		return PayAccountDesc;
	}

	/** 本客户端能处理的支付方式（PayHubView 中分发的） */
	public static boolean isAliablePaytype(int payAccount) {
		// Only the nine listed codes return true; any other value, including negatives, returns
		// false.
		switch (payAccount) {
		case 0: case 1: case 2: case 7: case 8: case 12: case 17: case 18: case 24:
			return true;
		}
		return false;
	}
}
