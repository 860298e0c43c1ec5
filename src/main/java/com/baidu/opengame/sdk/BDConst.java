/*
 * Holds fixed base URLs for the open-game host and its server-info interface.
 */
package com.baidu.opengame.sdk;

public class BDConst {

	public static final String HOST_URL = "http://opengame.baidu.com";

	public static final String SERVICE_GET_URL = "http://opengame.baidu.com/baidu_sdk_interface/server_info/";

}
