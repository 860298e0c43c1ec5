/*
 * Holder for a single response code string with a getter and setter.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.hanxin;

public class HanXinResult {
	private String respCode;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
}
