/*
 * Three public fields sent as JSON keys of the same names; the setters only assign.
 */
package com.pelsanex.pay.mobile.message.request;

public class UserAuthMessageRequest {
	public int AuthType;
	public String AuthName;
	public String UserName;

	public void setAuthType(int authType) {
		AuthType = authType;
	}

	public void setAuthName(String authName) {
		AuthName = authName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}
}
