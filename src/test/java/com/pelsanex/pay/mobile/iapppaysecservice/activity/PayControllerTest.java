/*
 * Tests the payment flow under Robolectric with StandInServer answering every pay request. The
 * flow runs from SDKApi.startPay through the PayManagerActivity hub, through the pay type choices
 * (Alipay WAP, wallet card, recharge card, balance) and result polling, to the final resultCode.
 * Shared state lives in statics: SDKApi.m_IPayManager, fields of the MyApplication singleton,
 * PayHandler.ebPayTransId and PayResultQuery.lastPayTransId. The tests set these or read them
 * directly. Views are found by walking the decor tree with find, by text or by the PaytypeSchema
 * tag of a pay type. Unit checks cover price maths, pay type filtering, query failure handling and
 * UPOMP result codes.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.PayManagerActivity;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.openid.baidu.Util;
import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestListener;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayHandler;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuery;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.aliwappay.AliWapPayView;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsStore;
import com.pelsanex.pay.mobile.message.paramlist.FeeinfoSchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.pay.mobile.message.respones.QueryResultMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.plat.PayProxy;
import com.unionpay.upomp.bypay.util.UPOMP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PayControllerTest {
	private Activity activity;
	private PrefsStore prefs;
	/**
	 * Every resultCode delivered through resultCallback, in order, so a test can compare the whole
	 * list as a string.
	 */
	private final List<Integer> results = new ArrayList<Integer>();

	@Before
	public void setUp() {
		StandInServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = new PrefsStore(activity);
		// Set before each test because startPay goes through this static manager.
		SDKApi.m_IPayManager = new PayProxy();
	}

	private final IPayResultCallback resultCallback = new IPayResultCallback() {
		@Override
		public void onPayResult(int resultCode, String signValue, String resultInfo) {
			results.add(resultCode);
		}
	};

	private PayManagerActivity startPay(String params) {
		SDKApi.startPay(activity, params, resultCallback);
		// Robolectric only records the started intent, so the pay page is built from it and run
		// through setup by hand.
		return Robolectric.buildActivity(PayManagerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	private static void waitUntil(View root, Class<?> type, Object tag) throws InterruptedException {
		// Waits about 5 seconds at most and does not assert. A later find or cast fails if the
		// view never appeared.
		for (int i = 0; i < 250 && find(root, type, tag) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void settle() throws InterruptedException {
		// A fixed pause of about 300 ms that idles the looper 15 times, for work that has no
		// single view or result to wait for.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** first view of the type (and, if given, with a text or pay account tag) under root */
	private static View find(View root, Class<?> type, Object tag) {
		// A null tag matches any view. A tag matches a TextView whose text equals it, or a view
		// whose tag is a PaytypeSchema with an equal PayAccount. An int passed in is boxed to
		// Integer, so it compares equal to the boxed PayAccount.
		boolean tagged = tag == null || (root instanceof TextView && tag.equals(((TextView) root).getText().toString()))
				|| (root.getTag() instanceof PaytypeSchema && tag.equals(((PaytypeSchema) root.getTag()).PayAccount));
		if (type.isInstance(root) && tagged)
			return root;
		// Depth-first in child order, so the first match in pre-order wins. The loop ends at once
		// when root is not a ViewGroup.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), type, tag);
			if (v != null)
				return v;
		}
		return null;
	}

	private static View decor(Dialog d) {
		return d.getWindow().getDecorView();
	}

	@Test
	public void missingParameterFailsWith1002() {
		// Without signvalue, the call fails with 1002 before it returns and the page is already
		// finishing.
		PayManagerActivity pay = startPay("appid=1001&waresid=1&quantity=1&exorderno=E1&price=500");
		assertEquals("[1002]", results.toString());
		assertTrue(pay.isFinishing());
		// 缺少数字参数（计费点）同样以 1002 结束
		pay = startPay("appid=1001&quantity=1&exorderno=E1&price=500&signvalue=s");
		assertEquals("[1002, 1002]", results.toString());
		assertTrue(pay.isFinishing());
		// 没有参数：只报一次失败，不再去登录
		controller().startPay(activity, true, null, new Handler(), resultCallback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1002, 1002, 1002]", results.toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backBeforeTheHubAsksThenCancelsWith1003() {
		PayManagerActivity pay = startPay("appid=1001&waresid=1&quantity=1&exorderno=E1&price=500&signvalue=s");
		// true means the hub consumed the back key and showed a confirmation instead of closing.
		assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(find(decor(confirm), TextView.class, "确定要放弃本次支付吗？"));
		// Confirming abandons the payment with 1003 and finishes the page.
		find(decor(confirm), TextView.class, "确定").performClick();
		assertEquals("[1003]", results.toString());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void hubOffersThePayTypesAlipayEndsUnpaidCardPayIsQueriedUntilPaid() throws Exception {
		// A saved account lets the hub skip the login dialog.
		Util.saveAccount(activity, "tk", "42", "小明");
		PayManagerActivity pay = startPay("appid=1001&waresid=3&quantity=1&exorderno=E1&price=500&signvalue=s");
		View root = pay.getWindow().getDecorView();
		// A view tagged with pay account 18 is taken as the sign that the pay type list has been
		// drawn.
		waitUntil(root, View.class, 18);
		// The price of 500 is shown divided by 100 with two decimals, as "5.00".
		assertEquals("5.00", ((TextView) pay.findViewById(Res.id(pay, "tv_price"))).getText().toString());
		assertNotNull(find(root, TextView.class, "计费点3"));
		for (int account : new int[] { 1, 2, 7, 8, 12, 17 })
			assertNotNull(find(root, View.class, account));

		// 支付宝（未装客户端）：WAP 页打开下单所得的支付地址，离开时查询结果，服务器答未支付
		find(root, View.class, 1).performClick();
		waitUntil(root, WebView.class, null);
		settle();
		// Read only after settle, because the order placed by the click sets this static id in the
		// background.
		String payTransId = PayHandler.ebPayTransId;
		assertTrue(shadowOf((WebView) find(root, WebView.class, null)).getLastLoadedUrl().contains(payTransId));
		// Leaving the WAP page removes it and starts a result query for the same id, recorded in
		// lastPayTransId.
		find(root, AliWapPayView.class, null).findViewById(Res.id(pay, "title_back")).performClick();
		assertNull(find(root, AliWapPayView.class, null));
		assertEquals(payTransId, PayResultQuery.lastPayTransId);
		// Each round is one settle of about 300 ms, up to 250 rounds, until the query for this id
		// reaches the server.
		for (int i = 0; i < 250 && !StandInServer.received("/pay/QueryResultMessageRequest").toString().contains(payTransId); i++)
			settle();
		assertTrue(StandInServer.received("/pay/QueryResultMessageRequest").toString().contains(payTransId));
		// The server reports the order as unpaid, so no result is delivered and the hub stays
		// open.
		assertTrue(results.isEmpty());

		// 钱包储蓄卡：钱包的替身答未支付
		find(root, View.class, 17).performClick();
		settle();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

		// 充值卡：表单提交卡号密码面值，查询未到账时问是否继续，到账后成功
		find(root, View.class, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) find(root, EditText.class, null)).setText("1234567890");
		ViewGroup form = (ViewGroup) find(root, EditText.class, null).getParent();
		((EditText) form.getChildAt(1)).setText("pw");
		find(form, TextView.class, "确认支付").performClick();
		// 随应用发布的配置：未到账时每 5 秒再查一次，最多 3 次
		for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		String card = StandInServer.received("/pay/CardPayMsgRequest").toString();
		// The card request must carry the entered card number and a Denomination of 1000.
		assertTrue(card, card.contains("\"CardID\":\"1234567890\"") && card.contains("\"Denomination\":1000"));
		Dialog timeOut = ShadowDialog.getLatestDialog();
		assertNotNull(find(decor(timeOut), TextView.class, "查询支付结果超时，是否继续查询？"));
		// The order is marked paid before continuing, so the next query finds it paid and the flow
		// ends with 1001.
		StandInServer.markPaid(PayHandler.ebPayTransId);
		find(decor(timeOut), TextView.class, "确定").performClick();
		for (int i = 0; i < 250 && results.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[1001]", results.toString());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void enoughBalanceOpensTheFastPayPageWhichPaysFromIt() throws Exception {
		Util.saveAccount(activity, "tk", "42", "小明");
		// A balance of 800 covers the price of 500, so the hub offers balance and one-click
		// payment. The finally block resets it to 0 even when an assertion fails.
		StandInServer.setBalance(800);
		try {
			PayManagerActivity pay = startPay("appid=1001&waresid=4&quantity=1&exorderno=E2&price=500&signvalue=s");
			View root = pay.getWindow().getDecorView();
			waitUntil(root, TextView.class, "余额支付");
			assertNotNull(find(root, TextView.class, "一键支付"));
			find(root, TextView.class, "余额支付").performClick();
			for (int i = 0; i < 250 && results.isEmpty(); i++)
				settle();
			assertEquals("[1001]", results.toString());
		} finally {
			StandInServer.setBalance(0);
		}
	}

	private PayController controller() {
		// Builds a bare controller and sets only the activity and prefs fields that the unit
		// checks below read.
		PayController c = new PayController();
		c.mActivity = activity;
		c.prefs = prefs;
		return c;
	}

	private static PaytypeSchema type(int account, int discount) {
		PaytypeSchema t = new PaytypeSchema();
		t.PayAccount = account;
		t.Discount = discount;
		return t;
	}

	/**
	 * A pricing answer with exactly one fee entry and the given pay types in order.
	 */
	private static PricingMessageResponse pricing(int feeType, int price, PaytypeSchema... types) {
		PricingMessageResponse r = new PricingMessageResponse();
		FeeinfoSchema fee = new FeeinfoSchema();
		fee.FeeType = feeType;
		fee.Price = price;
		r.FeeinfoList = new ArrayList<FeeinfoSchema>();
		r.FeeinfoList.add(fee);
		r.PaytypeList = new ArrayList<PaytypeSchema>();
		for (PaytypeSchema t : types)
			r.PaytypeList.add(t);
		return r;
	}

	@Test
	public void pricesFollowTheFeeTypeAndDiscountWithAMinimumOfOne() {
		MyApplication.getInstance().price = 300;
		MyApplication.getInstance().Quantity = 2;
		PricingMessageResponse r = pricing(0, 500);
		// Fee type 0 uses MyApplication's price: 300 × 2 = 600 as the original price, and a
		// discount of 80 gives 600 × 80 / 100 = 480.
		assertEquals(480, PayHandler.calcFinalPrice(type(1, 80), r));
		assertEquals(600, PayHandler.calcOrgPrice(r));
		r.FeeinfoList.get(0).FeeType = 1;
		// Fee type 1 uses the fee entry's price instead: 500 × 2 = 1000, and the discount of 80
		// gives 800.
		assertEquals(800, PayHandler.calcFinalPrice(type(1, 80), r));
		assertEquals(1000, PayHandler.calcOrgPrice(r));
		// A discount of 0 would give 0, and the result is raised to the minimum of 1.
		assertEquals(1, PayHandler.calcFinalPrice(type(1, 0), r));
	}

	private String available(PayController c, int price) {
		MyApplication.getInstance().price = price;
		String s = "";
		// Lists the PayAccount values getAvailablePayTypes keeps, in order, separated by spaces.
		for (PaytypeSchema t : c.getAvailablePayTypes())
			s += t.PayAccount + " ";
		return s.trim();
	}

	@Test
	public void payTypesAreLimitedByPriceAndKnownAccounts() {
		MyApplication.getInstance().Quantity = 1;
		// Account 19 never appears in any result, so accounts the controller does not know are
		// dropped whatever the price.
		MyApplication.getInstance().mPricingMessageResponse = pricing(0, 0, type(2, 100), type(8, 100), type(7, 100), type(19, 100));
		PayController c = controller();
		// 随应用发布的神州付面值最大 500 元
		assertEquals("2 8 7", available(c, 50000));
		// Above 50000 account 2 is dropped. Account 8 is kept at 50000 and 50001 but dropped at 99
		// and 100001. Account 7 is kept in all four cases.
		assertEquals("8 7", available(c, 50001));
		assertEquals("7", available(c, 99));
		assertEquals("7", available(c, 100001));
	}

	@Test
	public void resultQueryFailureShowsTheReasonThenTheNextAnswerCanStillBePaid() throws Exception {
		// A one-element array, so the anonymous callback can count completions.
		final int[] complete = { 0 };
		StandInServer.markPaid("P77");
		PayResultQuery query = new PayResultQuery(activity);
		query.queryPayResult(false, 2, "P77", true, new ActivityCallback() {
			@Override
			public void onComplete() {
				complete[0]++;
			}
		});
		// Reads the private queryListener through reflection and feeds it a failed answer directly
		// (OrderStatus 2 with an error message), without going through the server.
		Field f = PayResultQuery.class.getDeclaredField("queryListener");
		f.setAccessible(true);
		QueryResultMessageResponse failed = new QueryResultMessageResponse();
		failed.OrderStatus = 2;
		failed.ErrorMsg = "卡密错误";
		((RequestListener) f.get(query)).onResponse(failed);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("卡密错误", shadowOf(alert).getMessage().toString());
		// After the alert showing the server's message is dismissed, the test expects a
		// payment-failed toast, lastPayTransId still P77, and exactly one completion.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 250 && complete[0] == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("P77", PayResultQuery.lastPayTransId);
		assertEquals(1, complete[0]);
	}

	@Test
	public void hanXinResultCodes() {
		PayController c = controller();
		UPOMP.setPayResult("<upomp><respCode>0000</respCode></upomp>");
		// UPOMP result codes map as follows: respCode 0000 gives 0, 0001 gives 99, and 2001 gives
		// -1.
		assertEquals(0, c.parseHanXinResult());
		UPOMP.setPayResult("<upomp><respCode>0001</respCode></upomp>");
		assertEquals(99, c.parseHanXinResult());
		UPOMP.setPayResult("<upomp><respCode>2001</respCode></upomp>");
		assertEquals(-1, c.parseHanXinResult());
	}
}
