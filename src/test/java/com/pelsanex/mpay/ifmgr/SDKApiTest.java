/*
 * Drives SDKApi's static entry points (init, loginUIEx, userCenter, startPay with closeHub,
 * appExit) inside Robolectric, with StandInServer answering every network request. Tests set
 * shared static state themselves before calling: SDKApi.m_IPayManager and fields of the
 * MyApplication singleton. Answers reach the test either as strings collected in got or as dialogs
 * and toasts. Work that goes over the network is awaited by loops that sleep and then idle the
 * main looper, because results are posted back to the main thread and only run when the looper is
 * idled.
 */
package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelsanex.openid.baidu.Baidu;
import com.pelsanex.openid.baidu.Util;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.plat.PayProxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SDKApiTest {
	private Activity activity;
	/**
	 * Callback answers in arrival order, one formatted string each. JUnit makes a new test object
	 * per method, so the list starts empty in every test.
	 */
	private final List<String> got = new ArrayList<String>();

	@Before
	public void setUp() {
		// Started before each test so every request the SDK sends has a server that answers it and
		// records what it received.
		StandInServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Polls at most 250 times with 20 ms between rounds, roughly 5 seconds. Each round idles the
	 * main looper so posted callbacks can run. The final assertion passes the received bodies as
	 * its message, so a timeout shows what actually arrived at the path.
	 */
	private void waitFor(String path, String text) throws InterruptedException {
		for (int i = 0; i < 250 && !StandInServer.received(path).toString().contains(text); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(StandInServer.received(path).toString(), StandInServer.received(path).toString().contains(text));
	}

	/**
	 * Uses the same 5 second budget but asserts nothing. Callers check got afterwards, so a
	 * timeout surfaces there as a failed assertion or an index error.
	 */
	private void waitForGot() throws InterruptedException {
		for (int i = 0; i < 250 && got.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void initLoadsPayProxyWhichChecksTheApp() throws Exception {
		// Cleared so that init has to install a manager itself; the next assertion expects that
		// manager to be a PayProxy.
		SDKApi.m_IPayManager = null;
		SDKApi.init(activity, SDKApi.PORTRAIT, "20417");
		assertTrue(SDKApi.m_IPayManager instanceof PayProxy);
		assertFalse(AppConfig.isLandscape);
		// init must have counted exactly one app start in the mobstat preferences. The key joins
		// the event and its label with a bar.
		assertEquals(1, activity.getSharedPreferences("mobstat", Context.MODE_PRIVATE).getInt("app_start|进入应用", 0));
		// The app check runs in the background, so this waits for StandInServer to receive a
		// request carrying the app id passed to init.
		waitFor("/pay/CheckAppInfoRequest", "\"AppID\":\"20417\"");
	}

	@Test
	public void loginAnswersTheUserAndRefusesASecondCallWhileOneRuns() throws Exception {
		ILoginCallbackEx callback = new ILoginCallbackEx() {
			@Override
			public void onCallBack(int rspCode, String user_name, String sign, String serialNum, String detialInfo) {
				got.add(rspCode + ":" + user_name + ":" + detialInfo);
			}
		};
		SDKApi.m_IPayManager = null; // 未 init 时的调用不算一次进行中的登录
		SDKApi.loginUIEx(activity, "20417", "0", "sign", callback, false, false);
		SDKApi.m_IPayManager = new PayProxy();
		// With a manager in place and no saved account, this call opens a login dialog.
		SDKApi.loginUIEx(activity, "20417", "1", "sign", callback, false, false);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		// A call made while that dialog is still open is refused. The latest dialog stays the same
		// object, and got shows no answer for it.
		SDKApi.loginUIEx(activity, "20417", "2", "sign", callback, false, false);
		assertSame(login, ShadowAlertDialog.getLatestAlertDialog());
		// Cancelling produces exactly one answer, 34951 with an empty user name, which also shows
		// that neither the call without a manager nor the refused call answered.
		login.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[34951::登录失败]", got.toString());

		// With a saved account, the next login answers at once without any waiting loop. That it
		// runs at all shows the cancelled login released the in-progress guard.
		Util.saveAccount(activity, "tk", "42", "小明");
		SDKApi.loginUIEx(activity, "20417", "3", "sign", callback, false, false);
		assertEquals("0:小明:登录成功", got.get(1));
	}

	/**
	 * Records each logout outcome as one short word, so a test can compare got against an exact
	 * list.
	 */
	private UserCenterManager.OnLogoutLinstener listener() {
		return new UserCenterManager.OnLogoutLinstener() {
			public void logoutSuc() {
				got.add("suc");
			}

			public void noLoginState() {
				got.add("noLogin");
			}

			public void logoutFail() {
				got.add("fail");
			}

			public void logoutCancle() {
				got.add("cancel");
			}
		};
	}

	@Test
	public void userCenterChecksTheTokenAndCloses() throws Exception {
		// Gets a real token from StandInServer through a password grant and places it in
		// MyApplication, so that userCenter sees a signed-in user.
		String answer = new Baidu(activity).request(activity,
				"https://openapi.baidu.com/oauth/2.0/token?grant_type=password&username=u1&password=p", "POST");
		MyApplication.getInstance().mAccessToken = new JSONObject(answer).getString("access_token");
		SDKApi.userCenter(activity, listener());
		// userCenter checks the token over the network before the center dialog appears, so this
		// polls until the latest dialog is a UserCenterManager.
		for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof UserCenterManager); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		UserCenterManager center = (UserCenterManager) ShadowDialog.getLatestDialog();
		assertTrue(center.isShowing());
		// Closing the center from outside must hide the dialog and report the outcome as cancel.
		SDKApi.closeUserCenter();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(center.isShowing());
		assertEquals("[cancel]", got.toString());

		got.clear();
		// StandInServer does not know this token, so userCenter reports noLogin and shows an
		// expired-login toast. Only the last entry is checked.
		MyApplication.getInstance().mAccessToken = "revoked";
		SDKApi.userCenter(activity, listener());
		waitForGot();
		assertEquals("noLogin", got.get(got.size() - 1));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

		// With no active network, the refusal toast is already set when the call returns, so no
		// wait is needed.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SDKApi.userCenter(activity, listener());
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeHubFinishesTheOpenPayPage() {
		SDKApi.m_IPayManager = new PayProxy();
		SDKApi.startPay(activity, "appid=1&waresid=1&quantity=1&exorderno=E1&price=100&signvalue=s", new IPayResultCallback() {
			public void onPayResult(int resultCode, String signValue, String resultInfo) {
			}
		});
		// Robolectric records the started intent but does not launch the activity, so the pay page
		// is built here from the next started intent.
		PayManagerActivity pay = Robolectric.buildActivity(PayManagerActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		assertFalse(pay.isFinishing());
		SDKApi.closeHub();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void appExitReportsTheExit() throws Exception {
		// The report goes out in the background. The test waits for the app key to arrive at
		// /report and then expects type "3" in the body.
		SDKApi.appExit(activity, "ak20417");
		waitFor("/report", "ak20417");
		assertTrue(StandInServer.received("/report").toString().contains("\"type\":\"3\""));
	}
}
