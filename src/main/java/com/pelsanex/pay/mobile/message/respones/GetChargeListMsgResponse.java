/*
 * Response that carries the available pay types in addition to BaseResponse's fields.
 */
package com.pelsanex.pay.mobile.message.respones;

import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;

import java.util.ArrayList;

public class GetChargeListMsgResponse extends BaseResponse {
	public ArrayList<PaytypeSchema> PaytypeList;
}
