/*
 * Drives BJMSdkLibMediator the way the game's native side would, through its childThread entry
 * points. Before each test, the launch step runs the loading screen and starts PalaceClient from
 * it. Each message is handed over on the calling thread and takes effect only once the main looper
 * runs. So the helpers drain that looper, then read the started intents, toasts and dialogs that
 * Robolectric's shadows record. The tests cover waiting for the handler, the account messages,
 * buying, screen jobs and loading a notice, with StandInServer answering network calls.
 */
package com.zaltador.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pay.util.codec.MD5;
import com.baidu.opengame.sdk.activity.TiebaActivity;
import com.pelsanex.init.InitInfo;
import com.pelsanex.mpay.ifmgr.PayManagerActivity;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.openid.baidu.Util;
import com.pelsanex.plat.MyApplication;

import org.cocos2dx.PalaceClientBaiDu.LoadingActivity;
import org.cocos2dx.PalaceClientBaiDu.PalaceClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BJMSdkLibMediatorTest {
	/**
	 * The PalaceClient activity the loading screen starts; the tests read the intents it launches.
	 */
	private PalaceClient game;
	private BJMSdkLibMediator mediator;

	// the launch: loading screen -> SDK init -> game activity, whose onInit sets the mediator's main-thread handler
	@Before
	public void launch() {
		StandInServer.start();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Lets the loading screen's posted work run so that it starts the next activity and
		// finishes itself.
		idle();
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(PalaceClient.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());
		// Built from the loading screen's own intent, so PalaceClient is created with whatever
		// extras that screen put in.
		game = Robolectric.buildActivity(PalaceClient.class, next).setup().get();
		// Setup must leave sCurActivity pointing at this game activity, because the mediator's
		// jobs act on it.
		assertSame(game, BJMMediator.sCurActivity);
		mediator = new BJMSdkLibMediator("PT_BaiDu");
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hands the message over from the test thread, then drains the main looper so its effects are
	 * in place for the next assertion.
	 */
	private void send(int message) {
		mediator.childThreadPopMessage(message);
		idle();
	}

	/**
	 * Tries up to 100 times with real 50 ms sleeps, about 5 s, because some replies come from
	 * background threads; it returns without failing and leaves the timeout for the caller's
	 * assertion to report.
	 */
	private static void await(int toasts) throws InterruptedException {
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() < toasts; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/**
	 * Fails at once if the latest dialog is hidden, so a caller never presses a button on a closed
	 * dialog.
	 */
	private static AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void gameThreadWaitsForHandler() throws Exception {
		// Clearing the static handler and sNotified puts the mediator back to the state before
		// init, undoing what the launch step did.
		ReflectionHelpers.setStaticField(BJMSdkLibMediator.class, "sSdkHandler", null);
		BJMMediator.sNotified = false;
		Thread t = new Thread() {
			@Override
			public void run() {
				new BJMSdkLibMediator("PT_BaiDu").childThreadPopMessage(BJMSdkLibMediator.MESSAGE_BBS);
			}
		};
		t.start();
		t.join(300);
		// Still alive after 300 ms means childThreadPopMessage blocks the calling thread while no
		// handler exists.
		assertTrue(t.isAlive());
		idle(); // MESSAGE_INIT: delegate and handler made, the game thread goes on
		// Once the main looper has run init, the blocked thread must end within 5 s.
		t.join(5000);
		assertFalse(t.isAlive());
		idle();
		Intent bbs = shadowOf(game).getNextStartedActivity();
		assertEquals(TiebaActivity.class.getName(), bbs.getComponent().getClassName());
		// The bbs message opens TiebaActivity with type 1; in screenJobs the feedback message
		// opens it with type 0.
		assertEquals(1, bbs.getIntExtra("type", -1));
	}

	@Test
	public void accountJobs() throws Exception {
		// A saved account lets MESSAGE_LOGIN91 succeed with that account's name.
		Util.saveAccount(game, "t1", "42", "玩家");
		send(BJMSdkLibMediator.MESSAGE_LOGIN91);
		assertEquals("登录成功：玩家", ShadowToast.getTextOfLatestToast());
		send(BJMSdkLibMediator.MESSAGE_LOGOUT);
		assertEquals("已注销帐号", ShadowToast.getTextOfLatestToast());
		// Logout must clear both the saved account and the application's user name.
		assertNull(Util.readAccount(game));
		assertEquals("", MyApplication.getInstance().mUserName);

		Util.saveAccount(game, "t2", "43", "玩家2");
		send(BJMSdkLibMediator.MESSAGE_SWITCHACCOUNT);
		// Switching clears the saved account first, then shows the login form.
		assertNull(Util.readAccount(game));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // the login form shows: cancel it
		idle();
		// Cancelling the form must end with a toast that carries code 34951.
		assertEquals("登录失败（34951）", ShadowToast.getTextOfLatestToast());

		// Counting toasts first lets await wait for exactly two new ones; only the last of them is
		// checked.
		int shown = ShadowToast.shownToastCount();
		send(BJMSdkLibMediator.MESSAGE_ENTERPLATFORM); // no valid token: the user center says so
		await(shown + 2);
		assertEquals("尚未登录，请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyReachesPayHub() {
		// The amount 6 and quantity 2 must come out as price=60 and quantity=2 in the signed
		// parameters below.
		mediator.childThreadBuyPopMessage(BJMSdkLibMediator.MESSAGE_BUY, 6, 2, "G100");
		idle();
		assertEquals(PayManagerActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		String p = SDKApi.mParamUrl;
		String signed = "appid=3000288&waresid=1&quantity=2&exorderno=G100&price=60";
		// The parameter string must start with the signed fields, then signvalue as the MD5 of
		// exactly that text, then further fields; any change in field order or values changes the
		// digest.
		assertTrue(p, p.startsWith(signed + "&signvalue=" + MD5.toMD5(signed) + "&"));
		// Calls the pay callback directly with PAY_CANCEL, as if the pay screen had returned a
		// cancel; the mediator must turn it into a toast.
		SDKApi.m_iAppCallbackListener.onPayResult(SDKApi.PAY_CANCEL, "", "r");
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screenJobs() {
		send(BJMSdkLibMediator.MESSAGE_USER_FEEDBACK);
		Intent it = shadowOf(game).getNextStartedActivity();
		assertEquals(TiebaActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(0, it.getIntExtra("type", -1));

		mediator.childThreadSendMicroBlogMessage(BJMSdkLibMediator.MESSAGE_SINA_SHARE, "hi");
		idle();
		// The share is started wrapped: the ACTION_SEND intent travels as EXTRA_INTENT of the
		// intent actually started, as a chooser does.
		it = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, it.getAction());
		assertEquals("hi", it.getStringExtra(Intent.EXTRA_TEXT));

		// With DLUrl null the update message only shows a toast; with a URL and IfMust set to 1 it
		// shows a dialog, whose positive button is checked below.
		InitInfo.DLUrl = null;
		send(BJMSdkLibMediator.MESSAGE_FORCEUPDATE);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		InitInfo.DLUrl = "http://opengame.baidu.com/update/app.apk";
		InitInfo.IfMust = 1;
		send(BJMSdkLibMediator.MESSAGE_FORCEUPDATE);
		// Reset before the assertion, so a failure does not leave the static DLUrl set for later
		// tests.
		InitInfo.DLUrl = null;
		assertEquals("立即更新", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		send(BJMSdkLibMediator.MESSAGE_EXIT);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void noticeShownOrFailed() throws Exception {
		mediator.childThreadWebUrlPopMessage(BJMSdkLibMediator.MESSAGE_LOADURL, "http://opengame.baidu.com/notice?id=7");
		// The notice is fetched off the main thread, so this waits up to about 5 s for an
		// AlertDialog to show.
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("公告：7", shadowOf(dialog()).getMessage().toString());

		int shown = ShadowToast.shownToastCount();
		// Nothing is expected to listen on port 1, so the fetch fails and exactly one new failure
		// toast is awaited.
		mediator.childThreadWebUrlPopMessage(BJMSdkLibMediator.MESSAGE_LOADURL, "http://127.0.0.1:1/notice");
		await(shown + 1);
		assertEquals("公告获取失败", ShadowToast.getTextOfLatestToast());
	}
}
