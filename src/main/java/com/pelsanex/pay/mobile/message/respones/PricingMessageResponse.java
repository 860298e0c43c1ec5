/*
 * Pricing response holding what a payment needs once it has been priced: a transaction id, lists
 * of fee info, pay types and activities, naming details for the ware and charge point, and fee
 * figures. Every field is public and each getter returns its field as it is. A list obtained
 * through a getter is the stored instance, so changing it changes the response.
 */
package com.pelsanex.pay.mobile.message.respones;

import com.pelsanex.pay.mobile.message.paramlist.ActivitySchema;
import com.pelsanex.pay.mobile.message.paramlist.FeeinfoSchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;

import java.util.ArrayList;

public class PricingMessageResponse extends BaseResponse {
	/**
	 * Until filled in, strings and lists are null and the ints are 0.
	 */
	public String TransID;
	public ArrayList<FeeinfoSchema> FeeinfoList;
	public ArrayList<PaytypeSchema> PaytypeList;
	public ArrayList<ActivitySchema> ActivityList;
	public String WaresName;
	public String ChargePointName;
	public String CpName;
	public String CpServiceNo;
	public String AppRespKey;
	public int FeeType;
	public int FreeuseCount;
	public String EndTime;

	public String getTransID() {
		return TransID;
	}

	public ArrayList<FeeinfoSchema> getFeeinfoList() {
		return FeeinfoList;
	}

	public ArrayList<PaytypeSchema> getPaytypeList() {
		return PaytypeList;
	}

	public ArrayList<ActivitySchema> getActivityList() {
		return ActivityList;
	}

	public String getWaresName() {
		return WaresName;
	}

	public String getChargePointName() {
		return ChargePointName;
	}

	public String getCpName() {
		return CpName;
	}

	public String getCpServiceNo() {
		return CpServiceNo;
	}

	public String getAppRespKey() {
		return AppRespKey;
	}

	public int getFeeType() {
		return FeeType;
	}

	public int getFreeuseCount() {
		return FreeuseCount;
	}

	public String getEndTime() {
		return EndTime;
	}
}
