/*
 * Plain holder of product text; AlipayTask reads only subject, as the order description.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

public class ProductDetail {
	public String subject;
	public String body;
	public String totalAmount;
}
