/*
 * Message element carrying a single public string field, Detail.
 */
package com.pelsanex.pay.mobile.message.paramlist;

public class ActivitySchema {
	public String Detail;
}
