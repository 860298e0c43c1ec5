/*
 * Turns a pricing response and a chosen pay account into a payment. It works out the amount, sends
 * order or card-pay requests through NetworkService, then hands off to an in-tab payment view, an
 * external payment activity or a result query. Entry points such as pay, payWithCard, payByHanxin
 * and requestBaiduOrder each resolve the PaytypeSchema, price the order with calcFinalPrice and
 * build a request. Responses come back through RequestListener callbacks, which either continue
 * the flow or show an error dialog. Static fields here, in PayResultQuery and in MyApplication
 * carry state between calls: each entry point overwrites mPayType, ebPayTransId holds the latest
 * server transaction id, and PayResultQuery.lastPayTransId goes out as OldPayTransID on the next
 * order.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.codec.MD5;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.ActivityCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CardTabView;
import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestListener;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.AlipayTask;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.ProductDetail;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.MspHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.aliwappay.AliWapPayView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.service.NetworkService;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.AlertDialogBuilder;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.DialogClickListener;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PayStrUtils;
import com.pelsanex.pay.mobile.message.paramlist.FeeinfoSchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.request.CardPayMsgRequest;
import com.pelsanex.pay.mobile.message.request.OrderMsgRequest;
import com.pelsanex.pay.mobile.message.request.PayMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.CardPayMsgResponse;
import com.pelsanex.pay.mobile.message.respones.OrderMsgResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.StatisticsAgent;
import com.unionpay.upomp.bypay.activity.SplashActivity;
import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds no instance state. The instance methods only need an object to reach the request helpers,
 * and all state shared across calls lives in static fields.
 */
public class PayHandler {


	public static int defaultPayMode = 0;
	public static int alternatePayMode = 1;

	/**
	 * Last amount sent by payWithCard or payByHanxin, kept after the call returns.
	 */
	public static int lastFinalPrice;

	/**
	 * Applies the pay type's percentage discount to a base price times MyApplication's Quantity.
	 * The base is MyApplication's price when the first fee entry has fee type 0, and that entry's
	 * own price otherwise. Integer division truncates and the result is raised to at least 1:
	 * price 600, quantity 2, discount 110 gives 1320, while price 1, quantity 1, discount 95 gives
	 * 0, returned as 1. Only the first FeeinfoSchema is read, so the list must not be empty.
	 */
	public static int calcFinalPrice(PaytypeSchema paytypeSchema,
			PricingMessageResponse resp) {
		int payFinalPricePay = 0;
		FeeinfoSchema feeScheme = resp.getFeeinfoList().get(0);
		if (feeScheme.getFeeType() == 0) {
			payFinalPricePay = MyApplication.getInstance().price
					* MyApplication.getInstance().Quantity
					* paytypeSchema.getDiscount() / 100;
		} else {
			payFinalPricePay = feeScheme.getPrice()
					* MyApplication.getInstance().Quantity
					* paytypeSchema.getDiscount() / 100;
		}
		if (payFinalPricePay < 1) {
			payFinalPricePay = 1;
		}
		return payFinalPricePay;
	}

	/**
	 * Returns the first pay type whose PayAccount equals the given account, or null when none
	 * matches. Callers then fall back to the PaytypeSchema they were given.
	 */
	private static PaytypeSchema findPaytypeByAccount(int payAccountType,
			PricingMessageResponse resp) {
		PaytypeSchema schema = null;
		for (PaytypeSchema _schema : resp.getPaytypeList()) {
			if (payAccountType == _schema.PayAccount) {
				schema = _schema;
				break;
			}
		}
		return schema;
	}

	/**
	 * Asks the user to accept a surcharge before paying. The fee is the discounted price minus the
	 * undiscounted one: with orgPrice 1200 and finalPrice 1320, the dialog shows 1320, a product
	 * part of 1200 and a charge of 120. With Discount at 100 or less the callback runs at once;
	 * with a null callback nothing happens.
	 */
	private static void confirmChargeRate(final Activity act,
			final PricingMessageResponse pricingRsp,
			final PaytypeSchema paytypeSchema, final ActivityCallback callback) {
		int finalPrice = calcFinalPrice(paytypeSchema, pricingRsp);
		int orgPrice = calcOrgPrice(pricingRsp);
		int feePrice = finalPrice - orgPrice;
		if (callback != null) {

			if (paytypeSchema.Discount > 100) {
				String productPrice = PayStrUtils.formatAmount(finalPrice
						- feePrice, "元");
				String chargePrice = PayStrUtils
						.formatAmount(feePrice, "元");
				String msg = ResHelper.getInstance(act)
						.getFormattedString("pay_charge_rate_msg", finalPrice,
								productPrice, "", chargePrice);
				// The text is set after show(). The flow continues only from the second button, so
				// closing the dialog any other way ends the flow without onConfirm.
				final ConfirmDialog dialog = new ConfirmDialog(act);
				dialog.show();
				dialog.setText(msg);
				dialog.setBtn2OnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onConfirm();
						dialog.dismiss();
					}
				});
			} else {
				callback.onConfirm();
			}
		}
	}

	/**
	 * Uses the same price basis as calcFinalPrice but with no discount and no minimum of 1.
	 * confirmChargeRate subtracts it from the final price to get the surcharge.
	 */
	public static int calcOrgPrice(PricingMessageResponse resp) {
		int orgPrice = 0;
		FeeinfoSchema feeScheme = resp.getFeeinfoList().get(0);
		if (feeScheme.getFeeType() == 0) {
			orgPrice = MyApplication.getInstance().price
					* MyApplication.getInstance().Quantity;
		} else {
			orgPrice = feeScheme.getPrice()
					* MyApplication.getInstance().Quantity;
		}
		return orgPrice;
	}

	/**
	 * Builds the order description, fee id and amount, then starts a payment channel. For a
	 * purchase the amount comes from calcFinalPrice and the description joins the ware and charge
	 * point names. For a recharge the amount is chargeAmount and the fee id is empty. Account 24
	 * opens AliWapPayView inside the tab; every other account runs AlipayTask.
	 */
	private static void startPayByChannel(final boolean isCharge,
			final Activity act, final CardTabView mainTab,
			final PricingMessageResponse pricingRsp, final int payAccountType,
			PaytypeSchema scheme, int chargeAmount,
			final ActivityCallback callback) {
		String OrderDesc;
		String feeId;
		int finalPrice;
		if (!isCharge) {
			finalPrice = calcFinalPrice(scheme, pricingRsp);
			OrderDesc = pricingRsp.WaresName + "-"
					+ pricingRsp.getChargePointName();
			feeId = pricingRsp.getFeeinfoList().get(0).FeeID;
		} else {
			OrderDesc = "百钻充值";
			feeId = "";
			finalPrice = chargeAmount;
		}
		// Recorded before the channel starts, so later result handling sees the account actually
		// used, which can differ from the one pay() stored.
		MyApplication.getInstance().mPayType = payAccountType;
		ProductDetail productDetail = new ProductDetail();
		productDetail.subject = OrderDesc;// 订单详情概述
		productDetail.body = pricingRsp.getChargePointName();// 订单详情
		// Renders the amount in hundredths with two decimals, e.g. 1320 becomes "13.20" and 5
		// becomes "0.05".
		productDetail.totalAmount = String.format("%2.2f", finalPrice / 100.0);// 订单总价
		if (payAccountType == 24) {
			// With no network only a toast is shown. Neither the view nor the callback starts, so
			// the caller's flow stops here.
			if(!NetworkUtil.isNetworkAvailable(act))
			{
				Toast.makeText(act,
						Res.string(act, "ebpay_no_network"),
						Toast.LENGTH_LONG).show();
			} else {
			final AliWapPayView view = new AliWapPayView(act, mainTab,
					productDetail, false, finalPrice,
					MyApplication.getInstance().mTransID, feeId, payAccountType);
			// The view is posted to the tab's handler with what set to 7 rather than shown here,
			// so the tab's handler displays it.
			Message msg = new Message();
			msg.what = 7;
			msg.obj = view;
			mainTab.handler.sendMessage(msg);
			view.setPayResultCallback(new AliWapPayView.PayResultCallback() {
				@Override
				public void onResult(int tag) {
					// Tag -1 starts a quiet result query for the static ebPayTransId when online,
					// and records that id as lastPayTransId for the next order. Any other tag
					// returns control through onConfirm. Both paths close the view.
					if (tag == -1) {
						if (NetworkUtil.isNetworkAvailable(act)) {
							new PayResultQuery(act, 200, 1)
									.queryPayResultQuietly(isCharge,
											payAccountType, ebPayTransId, true,
											callback);
						}
						PayResultQuery.lastPayTransId = ebPayTransId;
						view.close();
					} else {
						callback.onConfirm();
						view.close();
					}
				}
			});
			}
		} else {
			new AlipayTask(act, productDetail, false, finalPrice,
					MyApplication.getInstance().mTransID, feeId, payAccountType) {
				@Override
				public void onPayInfo(String payInfo, String payTransId) {
					// An empty pay info or transaction id hands control back through onConfirm.
					// Otherwise the id is kept, for purchases only, so the next order can send it
					// as OldPayTransID.
					if (TextUtils.isEmpty(payInfo) || TextUtils.isEmpty(payTransId)) {
						callback.onConfirm();
					} else {
					if (!isCharge) {
						PayResultQuery.lastPayTransId = payTransId;
					}
				}

				}
			}.execute();

		}
	}

	/**
	 * Entry point for the tab payment flow. It takes the account's own pay type, or else the
	 * passed paytype, confirms any surcharge and then picks the channel. If neither pay type
	 * exists, nothing happens and the callback is never called.
	 */
	public static void pay(final boolean isCharge, final CardTabView mainTab,
			PaytypeSchema paytype,
			final PricingMessageResponse pricingRsp, int payAccountType,
			final int chargeAmount, final ActivityCallback callback) {

		PaytypeSchema scheme = findPaytypeByAccount(payAccountType, pricingRsp);
		if (scheme == null) {
			scheme = paytype;
		}
		if (scheme != null) {
			MyApplication.getInstance().mPayType = payAccountType;
			final PaytypeSchema _schema = scheme;
			confirmChargeRate(mainTab.activity, pricingRsp, _schema,
					new ActivityCallback() {

						@Override
						public void onConfirm() {
							MspHelper mspHelper = new MspHelper(mainTab.activity);
							// The channel depends only on whether MspHelper reports its component
							// installed: account 1 if so, account 24 otherwise, whatever
							// payAccountType was passed in. startPayByChannel then overwrites the
							// mPayType stored above to match.
							if (mspHelper.isMspInstalled()) {
								startPayByChannel(isCharge, mainTab.activity, mainTab,
										pricingRsp, 1,
										_schema, chargeAmount, callback);
							} else {
								startPayByChannel(isCharge, mainTab.activity, mainTab,
										pricingRsp, 24,
										_schema, chargeAmount, callback);
							}
						}
					});
		}
	}

	/**
	 * Sends a pay request under a progress message, with mPayType fixed at 7. Return codes 0 and
	 * 106 both count as success. Any other code shows a non-cancelable dialog with the server
	 * message, or a local fallback text when that is empty, and payCallBack is not called.
	 */
	public void requestPay(Activity activity, PayMessageRequest request,
			final PayCallBack payCallBack) {
		MyApplication.getInstance().mPayType = 7;
		NetworkService.getInstance().sendRequest(activity, request,
				new RequestListener(activity, ResHelper.getInstance(activity)
						.getFormattedString("pay_paying")) {
					@Override
					public void onResponse(BaseResponse response) {
						super.onResponse(response);

						switch (response.getRetCode()) {

						case 0:
						case 106:
							payCallBack.onSuccess(response);
							break;

						/*
						 * 通道返回失败
						 */
						default:
							if (TextUtils.isEmpty(response.ErrorMsg)) {

								response.ErrorMsg = ResHelper.getInstance(
										activity).getFormattedString(
										"pay_network_unconnent");
							}
							new AlertDialogBuilder(activity)
									.setMessage(response.ErrorMsg)
									.setCancelable(false)
									.setConfirmListener(new DialogClickListener() {
										public void onClick(View v) {
										}
									}).show();
							break;
						}
					}
				});
	}

	/**
	 * Unlike requestPay, every response reaches payCallBack.onSuccess whatever its return code, so
	 * the callback must check the code itself.
	 */
	public void requestPayQuiet(Activity activity, PayMessageRequest request,
			final PayCallBack payCallBack) {
		MyApplication.getInstance().mPayType = 7;
		NetworkService.getInstance().sendRequest(activity, request,
				new RequestListener(activity, ResHelper.getInstance(activity)
						.getFormattedString("pay_paying")) {
					@Override
					public void onResponse(BaseResponse response) {
						super.onResponse(response);
						payCallBack.onSuccess(response);

					}
				});
	}

	/**
	 * Sends an order request and calls payCallBack only when the return code is 0. Code -99 shows
	 * a fixed busy message. Other codes log statistics event 1104 with "7#" plus the code, e.g.
	 * "7#3", then show the server message or the fallback text.
	 */
	public void requestOrder(final Activity activity,
			final OrderMsgRequest request,
			final PayCallBack payCallBack) {
		// An empty TransID is replaced by a fixed run of zeros, so the request always carries a
		// value.
		if (TextUtils.isEmpty(request.TransID)) {
			request.TransID = "00000000000000000000000";
		}
		// mPayType follows the request's PayAccount, so a caller's PayAccount (payByHanxin uses
		// 12) overwrites what it stored earlier.
		MyApplication.getInstance().mPayType = request.PayAccount;
		NetworkService.getInstance().sendRequest(activity, request,
				new RequestListener(activity, "生成订单中") {
					@Override
					public void onResponse(BaseResponse response) {
						super.onResponse(response);
						if (response.getRetCode() == 0) {
							payCallBack.onSuccess(response);
						} else if (response.getRetCode() == -99) {
							// 服务器开小差，请重试
							new AlertDialogBuilder(activity)
									.setMessage("系统忙,请稍后再试!")
									.setCancelable(false)
									.setConfirmListener(new DialogClickListener() {
										public void onClick(View v) {
										}
									}).show();
						} else {
							if (TextUtils.isEmpty(response.ErrorMsg)) {
								response.ErrorMsg = ResHelper.getInstance(
										activity).getFormattedString(
										"pay_network_unconnent");
							}
							StatisticsAgent.getInstance(activity).onEvent(
									1104,
									"7#" + response.getRetCode());
							new AlertDialogBuilder(activity)
									.setMessage(response.ErrorMsg)
									.setCancelable(false)
									.setConfirmListener(new DialogClickListener() {
										public void onClick(View v) {
										}
									}).show();
						}
					}
				});
	}

	/**
	 * Encodes each char in UTF-8 style: chars 0 to 127 become one byte and every other char
	 * becomes three bytes, so '中' (0x4E2D) gives E4 B8 AD. The buffer is sized for three bytes per
	 * char and then trimmed to the bytes actually written. A null string throws at length().
	 */
	public static byte[] gbkToUtf8Bytes(String s) {
		int i;
		int len = s.length();
		byte[] out = new byte[len * 3];
		int count = 0;
		for (i = 0; i < len; i++) {
			int c = s.charAt(i);
			if (c < 128 && c >= 0) {
				out[count++] = (byte) c;
			} else { // 肯定是双字节了
				out[count++] = (byte) (0xe0 | ((c >> 12) & 0x0f));
				out[count++] = (byte) (0x80 | ((c >> 6) & 0x3f));
				out[count++] = (byte) (0x80 | ((c >> 0) & 0x3f));
			}
		}
		if (count < out.length) {
			byte[] tmp = new byte[count];
			System.arraycopy(out, 0, tmp, 0, count);
			out = tmp;
		}
		return out;
	}

	/**
	 * Returns local time as fourteen digits, year through seconds, using a new SimpleDateFormat on
	 * each call; it becomes order_create_time.
	 */
	private static String getCurrentTimeString() {
		SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		return sfd.format(curDate);
	}

	/**
	 * create the ebpay order info
	 * 
	 */
	private static String buildOrderInfo(Activity act, String subject,
			String price, String quantity, String orderNo) {
		// price and quantity must be decimal strings or BigDecimal throws NumberFormatException.
		// requestBaiduOrder passes the integer fee and "1", so total equals the fee.
		BigDecimal unitPrice = new BigDecimal(price);
		BigDecimal unitQuantity = new BigDecimal(quantity);
		BigDecimal total = unitPrice.multiply(unitQuantity);

		StringBuffer orderInfo = new StringBuffer();

		// These fields are built once and appended to both the signed text and the sent text, so
		// both carry the same values in the same order, including a single timestamp.
		StringBuilder ebcdata = new StringBuilder();
		ebcdata.append("&input_charset=1");
		ebcdata
				.append("&order_create_time=" + getCurrentTimeString());
		ebcdata.append("&order_no=" + orderNo);

		ebcdata.append("&pay_type=2");
		ebcdata.append("&return_url="
				+ PayConfigHelper.getInstance(act).getEbPayConfig().returnUrl);
		ebcdata.append("&service_code=1");
		ebcdata.append("&sign_method=1");
		ebcdata.append("&sp_no="
				+ PayConfigHelper.getInstance(act).getEbPayConfig().partnerId);
		ebcdata.append("&total_amount=" + total);
		ebcdata.append("&transport_amount=0");
		ebcdata.append("&unit_amount=" + unitPrice.toString());
		ebcdata.append("&unit_count=" + unitQuantity.toString());

		// The signature covers goods_desc as converted by gbkToUtf8Bytes, while the sent text
		// carries goods_desc URL-encoded. The rest of the signed text matches what is sent, with
		// "&key=" and the configured key appended before MD5.
		StringBuilder signdata = new StringBuilder();
		signdata.append("currency=1");
		signdata.append("&extra=");
		signdata.append("&goods_desc="
				+ new String(gbkToUtf8Bytes(subject)));
		signdata.append(ebcdata.toString());

		String signStemp = signdata.toString()
				+ "&key="
				+ PayConfigHelper.getInstance(act).getEbPayConfig().ebPayKey;
		String signed = MD5.toMD5(signStemp);
		String encodName = "";
		// If encoding fails, the exception is only printed and goods_desc is sent empty, while the
		// signature still covers the subject.
		try {
			encodName = URLEncoder.encode(subject, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		orderInfo.append("currency=1");
		orderInfo.append("&extra=");
		orderInfo.append("&goods_desc=" + encodName);
		orderInfo.append(ebcdata.toString());
		System.out.println("orderInfo = " + orderInfo.toString());
		// sign and the two goods_channel fields follow the signed fields and are not part of the
		// signed text.
		orderInfo.append("&sign=" + signed);
		orderInfo.append("&goods_channel=baidu&goods_channel_sp=10001");
		return orderInfo.toString();
	}

	public static void prepareBaiduOrder(Activity act,
			final BaiduOrderCallback baiduOrderCallback) {
	}

	/**
	 * Latest server transaction id. requestBaiduOrder, payWithCard and payByHanxin set it on
	 * success; the AliWapPayView result callback and queryPayResultForEb read it. It reflects
	 * whichever of these finished last.
	 */
	public static String ebPayTransId;
	
	/**
	 * Creates a server order and returns, through baiduOrderCallback, either buildOrderInfo's
	 * order string or an error text. For a purchase with no pay type it returns without calling
	 * the callback. A pay type found only through the passed paytype still fails with the
	 * configuration error, because payTypeSheme is searched in PaytypeList alone. pricingRsp
	 * supplies TransID in both modes, so it must not be null.
	 */
	public static void requestBaiduOrder(final boolean isCharge,
			final Activity act, PaytypeSchema paytype,
			PricingMessageResponse pricingRsp, int payAccountType,
			int chargeAmount, final BaiduOrderCallback baiduOrderCallback) {
		String OrderDesc;
		String feeId;
		int finalPrice;
		FeeinfoSchema feeSheme = null;
		PaytypeSchema payTypeSheme = null;
		if (!isCharge) {

			feeSheme = pricingRsp.getFeeinfoList().get(0);// 计费点
			PaytypeSchema scheme = findPaytypeByAccount(payAccountType, pricingRsp);
			if (scheme == null) {
				scheme = paytype;
			}
			if (scheme == null) {
				return;
			}
			finalPrice = calcFinalPrice(scheme, pricingRsp);
			// Unlike findPaytypeByAccount, this loop keeps the last matching entry, not the first.
			for (int i = 0; i < pricingRsp.PaytypeList.size(); i++) {
				if (pricingRsp.PaytypeList.get(i).PayAccount == payAccountType)
					payTypeSheme = pricingRsp.PaytypeList.get(i);
			}
			if (feeSheme == null || payTypeSheme == null) {
				baiduOrderCallback.onResult(false, "商品信息配置错误!");
				return;
			}
			feeId = feeSheme.FeeID;
			OrderDesc = pricingRsp.WaresName + "-"
					+ pricingRsp.getChargePointName();
		} else {
			finalPrice = chargeAmount;
			feeId = "";
			OrderDesc = "百钻充值";

		}

		OrderMsgRequest request = new OrderMsgRequest();
		
		request.TransID=pricingRsp.TransID;
		request.FeeID = feeId;
		request.OldPayTransID = PayResultQuery.lastPayTransId;
		request.Fee = finalPrice;
		request.OrderDesc = OrderDesc;// 传递描述信息
		request.Denomination = 1;
		request.PayAccount = payAccountType;

		// Set before sending, so PayResultQuery holds this order's fee and an inactive query state
		// even if no response arrives.
		PayResultQuery.lastOrderFee = request.Fee;
		PayResultQuery.payQueryActive = false;// 流程开始前 设置为false

		NetworkService.getInstance().sendRequest(act, request,
				new RequestListener() {
					@Override
					public void onResponse(BaseResponse response) {
						super.onResponse(response);

						// On code 0 the response is cast to OrderMsgResponse. Its PayTransID
						// becomes both ebPayTransId and the order_no in the signed info, priced as
						// quantity 1 of the whole fee. Code -99 and other codes report different
						// failure texts.
						if (response.getRetCode() == 0) {
							OrderMsgResponse resp = (OrderMsgResponse) response;
							ebPayTransId = resp.PayTransID;
							LogUtil.trace(
									"EbPayHandler",
									"handler()",
									"Entry ebpay ebPayTransId:"
											+ ebPayTransId);
							String price = request.Fee + "";
							String orderInfo = buildOrderInfo(act,
									request.OrderDesc, price,
									"1", ebPayTransId);
							LogUtil.log(orderInfo);
							baiduOrderCallback.onResult(true, orderInfo);
						} else if (response.getRetCode() == -99) {
							baiduOrderCallback.onResult(false, "网络连接失败");
						} else {
							baiduOrderCallback.onResult(false,
									"获取订单失败，请稍候重试!");
						}
					}
				});
	}

	/**
	 * Sends a card payment under a progress message; only return code 0 reaches payCallBack. On
	 * failure the server message or fallback text is shown, and lastPayTransId is cleared only
	 * when the user presses confirm.
	 */
	private static void requestCardPay(final Activity activity,
			CardPayMsgRequest request, final PayCallBack payCallBack) {
		NetworkService.getInstance().sendRequest(activity, request,
				new RequestListener(activity, ResHelper.getInstance(activity)
						.getFormattedString("pay_shenzhoufu_paying")) {
					@Override
					public void onResponse(BaseResponse response) {

						LogUtil.log("order  response = " + response.toString());
						LogUtil.log("order  response.getRetCode() = "
								+ response.getRetCode());
						super.onResponse(response);
						if (response.getRetCode() == 0) {
							payCallBack.onSuccess(response);
						} else {
							if (TextUtils.isEmpty(response.ErrorMsg)) {

								response.ErrorMsg = ResHelper.getInstance(
										activity).getFormattedString(
										"pay_network_unconnent");
							}
							new AlertDialogBuilder(activity)
									.setMessage(response.ErrorMsg)
									.setCancelable(false)
									.setConfirmListener(new DialogClickListener() {
										@Override
										public void onClick(View v) {
											clearLastPayTransId();
										}
									}).show();
						}
					}
				});
	}

	// 卡支付失败：卡表单仍开着，下次提交不再带上次的交易号
	private static void clearLastPayTransId() {
		PayResultQuery.lastPayTransId = "";
	}

	/**
	 * Sends a card payment and, on success, queries the result for the returned PayTransID. For a
	 * recharge the amount is the card denomination and FeeID stays empty. For a purchase the
	 * amount is calcFinalPrice and FeeID is the first fee entry's. With no pay type found, nothing
	 * is sent and the callback is never called.
	 */
	public static void payWithCard(final boolean isCharge, final Activity act,
			PaytypeSchema payType,
			PricingMessageResponse pricingRsp, int payAccountType,
			String cardID, String cardPsw, String cardType, int cardDeno,
			final ActivityCallback callback) {

		CardPayMsgRequest cardPayMsgRequest = new CardPayMsgRequest();
		PaytypeSchema scheme = findPaytypeByAccount(payAccountType, pricingRsp);
		if (scheme == null) {
			scheme = payType;
		}
		if (scheme != null) {
			MyApplication.getInstance().mPayType = payAccountType;
			int finalPrice = 0;
			String feeID = "";
			// 如果是充值
			if (isCharge) {
				finalPrice = cardDeno;
			} else {
				finalPrice = calcFinalPrice(scheme, pricingRsp);
				feeID = pricingRsp.getFeeinfoList().get(0).FeeID;
			}
			lastFinalPrice = finalPrice;
			cardPayMsgRequest.OldPayTransID = PayResultQuery.lastPayTransId;
			cardPayMsgRequest.TransID = MyApplication.getInstance().mTransID;
			cardPayMsgRequest.PayAccount = payAccountType;
			cardPayMsgRequest.CardID = cardID;
			// The card password is encrypted with DesProxy using MyApplication's RANDOM_KEY before
			// it goes into the request.
			cardPayMsgRequest.CardPwd = DesProxy.encrypt(cardPsw,
					MyApplication.getInstance().RANDOM_KEY);
			cardPayMsgRequest.CardType = cardType;
			cardPayMsgRequest.Denomination = cardDeno;
			cardPayMsgRequest.Fee = finalPrice;
			cardPayMsgRequest.FeeID = feeID;
			requestCardPay(act, cardPayMsgRequest, new PayCallBack() {
				public void onSuccess(Object object) {
					CardPayMsgResponse response = (CardPayMsgResponse) object;
					ebPayTransId = response.PayTransID;
					if (isCharge) {
						new PayResultQuery(act).queryPayResult(true,
								payAccountType, response.PayTransID, true,
								callback);
					} else {
						// For purchases the sync flag sets the query mode: syncflag 0 passes true
						// and any other value false. Recharges always pass true.
						boolean isSyncResp = MyApplication.getInstance().syncflag == 0;
						new PayResultQuery(act).queryPayResult(false,
								payAccountType, response.PayTransID,
								isSyncResp, callback);
					}
				}
			});
		}
	}
	/**
	 * Queries the result for the stored ebPayTransId with account 19 and the recharge flag set, so
	 * an earlier success must already have set ebPayTransId.
	 */
	public static void queryPayResultForEb(final Activity act, final ActivityCallback callback){
		new PayResultQuery(act).queryPayResult(true,
				19, ebPayTransId, true, callback);
	}

	/**
	 * Creates an order through requestOrder and, on success, initialises UPOMP with this package
	 * name and passes the returned PayInfo xml to SplashActivity. The request always uses
	 * PayAccount 12, so requestOrder resets mPayType to 12. The result returns to act's
	 * onActivityResult with request code 599 for a recharge and 699 for a purchase. Failures end
	 * in requestOrder's dialogs.
	 */
	public static void payByHanxin(final boolean isCharge,
			final Activity act, PaytypeSchema paytype,
			PricingMessageResponse pricingRsp, int payAccountType,
			int chargeAmount) {
		String OrderDesc;
		String feeId;
		int finalPrice = 1;

		PaytypeSchema scheme = findPaytypeByAccount(payAccountType, pricingRsp);
		if (scheme == null) {
			scheme = paytype;
		}
		if (scheme != null) {
			MyApplication.getInstance().mPayType = payAccountType;
			if (!isCharge) {
				OrderDesc = pricingRsp.WaresName + "-"
						+ pricingRsp.getChargePointName();
				feeId = pricingRsp.getFeeinfoList().get(0).FeeID;
				finalPrice = calcFinalPrice(scheme, pricingRsp);
			} else {
				OrderDesc = "百钻充值";
				feeId = "";
				finalPrice = chargeAmount;
			}
			lastFinalPrice = finalPrice;

			LogUtil.trace("HanXinHandler", "handler()", "Entry Hanxin");
			OrderMsgRequest request = new OrderMsgRequest();
			request.TransID = pricingRsp.TransID;
			// Recharges send the amount as Denomination and no FeeID; purchases send FeeID and the
			// previous transaction id instead.
			if (isCharge) {
				request.Denomination = finalPrice;
			} else {
				request.FeeID = feeId;
				request.OldPayTransID = PayResultQuery.lastPayTransId;
			}
			request.Fee = finalPrice;
			request.OrderDesc = OrderDesc;// 传递描述信息
			request.PayAccount = 12;

			PayHandler pay = new PayHandler();
			pay.requestOrder(act, request, new PayCallBack() {

				@Override
				public void onSuccess(Object object) {
					OrderMsgResponse resp = (OrderMsgResponse) object;
					LogUtil.trace("hanxinHandler", "handler()",
							"call  hanxin plugin");
					Utils.setPackageName(act.getPackageName());
					UPOMP.init();
					String xml = resp.PayInfo;
					LogUtil.log("xml="+xml);
					// 把xml订单数据传给支付控件
					Bundle bundle = new Bundle();
					bundle.putString("xml", xml);
					Intent intent = new Intent(
							act,
							SplashActivity.class);
					intent.putExtras(bundle);
					ebPayTransId = resp.PayTransID;
					if (isCharge) {
						act.startActivityForResult(
								intent, 599);
					} else {
						act.startActivityForResult(
								intent, 699);
					}
				}
			});
		}
	}
}
