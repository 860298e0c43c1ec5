/*
 * Pay response that adds nothing to the BaseResponse fields.
 */
package com.pelsanex.pay.mobile.message.respones;

public class PayMessageResponse extends BaseResponse {
}
