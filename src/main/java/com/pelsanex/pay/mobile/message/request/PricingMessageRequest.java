/*
 * Its eleven public fields become JSON keys spelled and cased exactly as here, so renaming a field
 * changes what the server receives. The setters only assign. Unset ints go out as 0 and null
 * strings are omitted. The reply class is looked up as PricingMessageResponse, falling back to
 * BaseResponse if no such class exists.
 */
package com.pelsanex.pay.mobile.message.request;

public class PricingMessageRequest {
	public String WaresID;
	public int ChargePoint;
	public int Quantity;
	public int Price;
	public String CPOrderID;
	public String AppSign;
	public int CacheAuthTimes;
	public String CpPrivate;
	public String NotifyUrl;
	public String ACID;
	public String IMSI;

	public void setWaresID(String waresID) {
		WaresID = waresID;
	}

	public void setChargePoint(int chargePoint) {
		ChargePoint = chargePoint;
	}

	public void setQuantity(int quantity) {
		Quantity = quantity;
	}

	public void setPrice(int price) {
		Price = price;
	}

	public void setCPOrderID(String cpOrderID) {
		CPOrderID = cpOrderID;
	}

	public void setAppSign(String appSign) {
		AppSign = appSign;
	}

	public void setCacheAuthTimes(int cacheAuthTimes) {
		CacheAuthTimes = cacheAuthTimes;
	}

	public void setCpPrivate(String cpPrivate) {
		CpPrivate = cpPrivate;
	}

	public void setNotifyUrl(String notifyUrl) {
		NotifyUrl = notifyUrl;
	}

	public void setACID(String acid) {
		ACID = acid;
	}

	public void setIMSI(String imsi) {
		IMSI = imsi;
	}
}
