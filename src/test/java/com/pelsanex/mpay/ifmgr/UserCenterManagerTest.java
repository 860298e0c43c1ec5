/*
 * Tests the user center dialog's logout flow end to end under Robolectric. openCenter first signs
 * u1 in against StandInServer, saves the account, fills the MyApplication token and name, and
 * opens the center through SDKApi.userCenter. Each test then presses logout and answers the
 * confirmation dialog by clicking a button found by its text. The outcome is read from the events
 * string, the latest toast, the saved account through Util.readAccount, and a later token check on
 * the server.
 */
package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.baidu.android.pay.res.Res;
import com.pelsanex.openid.baidu.Baidu;
import com.pelsanex.openid.baidu.Util;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.plat.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UserCenterManagerTest {
	/**
	 * Each listener callback appends its word plus a space, so "suc " means exactly one logoutSuc
	 * and nothing else.
	 */
	private final StringBuilder events = new StringBuilder();

	/** polls, idling the main looper, until the latest dialog is of the type and shows or not */
	private static Dialog until(Class<?> type, boolean showing) throws InterruptedException {
		Dialog d = null;
		// 250 rounds with 20 ms sleeps gives about 5 seconds. The last dialog seen is returned
		// even when it never matched, so callers assert on it themselves.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			d = ShadowDialog.getLatestDialog();
			if (type.isInstance(d) && d.isShowing() == showing) {
				break;
			}
			Thread.sleep(20);
		}
		return d;
	}

	private static void click(Dialog d, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText with FIND_VIEWS_WITH_TEXT collects every view whose text contains the
		// word, which can include a message as well as the button.
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick(); // the button comes after any text holding the word
	}

	/** signs u1 in on the stand-in, opens the user center and returns it with its token */
	private Dialog openCenter(Activity act, String[] token) throws Exception {
		JSONObject login = new JSONObject(new Baidu(act).request(act,
				"https://openapi.baidu.com/oauth/2.0/token?grant_type=password&username=u1&password=p", "POST"));
		// The token is handed back through the one-element array, because the method already
		// returns the dialog.
		token[0] = login.getString("access_token");
		// The numeric uid is saved as a string, the form Util.saveAccount takes here.
		Util.saveAccount(act, token[0], "" + login.getLong("uid"), "u1");
		MyApplication.getInstance().mAccessToken = token[0];
		MyApplication.getInstance().mUserName = "u1";

		SDKApi.userCenter(act, new UserCenterManager.OnLogoutLinstener() {
			public void logoutSuc() { events.append("suc "); }
			public void noLoginState() { events.append("nologin "); }
			public void logoutFail() { events.append("fail "); }
			public void logoutCancle() { events.append("cancel "); }
		});
		Dialog center = until(UserCenterManager.class, true);
		assertTrue(center instanceof UserCenterManager && center.isShowing());
		return center;
	}

	@Test
	public void logoutAsksFirstThenRevokesAndForgetsTheAccount() throws Exception {
		StandInServer.start();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String[] token = new String[1];
		Dialog center = openCenter(act, token);
		// Res.id resolves the button id by its name at runtime, using the activity as context.
		View logout = center.findViewById(Res.id(act, "btn_logout"));

		logout.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Cancelling the confirmation must close only the confirmation and leave the center open.
		click(confirm, "取消");
		assertFalse(confirm.isShowing());
		assertTrue(center.isShowing());

		logout.performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		// The logout request runs behind a loading dialog. Once it has closed, the outcome has
		// been delivered.
		until(IPayLoadingDialog.class, false);
		assertFalse(center.isShowing());
		assertEquals("suc ", events.toString());
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertNull(Util.readAccount(act));
		// After logout the token check no longer answers with a userid, which shows the logout
		// revoked the token on the server and did not just clear it locally.
		String info = new Baidu(act).request(act, UserCenterManager.LoggedCheckToken_URL + "?access_token=" + token[0], "GET");
		assertFalse(info, info.contains("userid"));
	}

	@Test
	public void logoutTheServerRefusesFailsAndKeepsTheAccount() throws Exception {
		StandInServer.start();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String[] token = new String[1];
		Dialog center = openCenter(act, token);
		new Baidu(act).request(act, UserCenterManager.Logout_URL + "?access_token=" + token[0], "GET"); // 已在别处注销

		// The server refuses to log out a token that is already revoked. The center still closes,
		// the listener gets fail, and the saved account keeps the old token.
		center.findViewById(Res.id(act, "btn_logout")).performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		until(IPayLoadingDialog.class, false);
		assertFalse(center.isShowing());
		assertEquals("fail ", events.toString());
		assertEquals(token[0], Util.readAccount(act)[0]);
	}
}
