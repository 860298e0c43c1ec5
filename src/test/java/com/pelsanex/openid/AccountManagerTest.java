/*
 * Tests AccountManager.login4PreEnterHub under Robolectric, with StandInServer answering sign-in
 * requests. login resets got and starts a login whose callback stores the result code, name, uid
 * and token. signIn fills the two fields of the latest alert dialog, presses its positive button,
 * and polls until got is set. Each test then checks the result code, MyApplication's token and
 * user name, the saved account, and any toast.
 */
package com.pelsanex.openid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.openid.baidu.Baidu;
import com.pelsanex.openid.baidu.Util;
import com.pelsanex.plat.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountManagerTest {
	private Activity activity;
	/**
	 * Stays null until the callback runs; the poll in signIn relies on this.
	 */
	private Object[] got;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void login() {
		// Reset first, so that the poll waits for this call's answer and not a previous one.
		got = null;
		AccountManager.getInstance().login4PreEnterHub(activity, new IAccountCallback() {
			@Override
			public void onCallBack(int retcode, String username, long uid, String acctoken) {
				got = new Object[] { retcode, username, uid, acctoken };
			}
		});
	}

	private void signIn(String name, String pwd) throws InterruptedException {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is a LinearLayout whose child 0 is the name field and child 1 is the
		// password field. These indexes must follow the form's layout.
		LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
		((EditText) form.getChildAt(0)).setText(name);
		((EditText) form.getChildAt(1)).setText(pwd);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 250 rounds of 20 ms, about 5 seconds, idling the main looper so the answer posted from
		// the sign-in request is delivered.
		for (int i = 0; i < 250 && got == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void savedAccountIsUsedAtOnce() throws Exception {
		// A saved account is answered at once with code 34950 and the saved name and uid, and no
		// dialog is ever shown.
		Util.saveAccount(activity, "tk1", "42", "小明");
		login();
		assertEquals(34950, got[0]);
		assertEquals("小明", got[1]);
		assertEquals(42L, got[2]);
		assertEquals("tk1", MyApplication.getInstance().mAccessToken);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void dialogSignsInAndSavesAndRequestsCarryTheToken() throws Exception {
		login();
		signIn("玩家一", "secret");
		assertEquals(34950, got[0]);
		assertEquals("玩家一", got[1]);
		assertEquals("玩家一", MyApplication.getInstance().mUserName);
		// The token the callback returned is the one saved as the account.
		assertEquals(got[3], Util.readAccount(activity)[0]);
		// The URL carries no access_token, yet the answer contains a userid, which the test takes
		// as request adding the saved token by itself.
		String info = new Baidu(activity).request(activity, "https://openapi.baidu.com/oauth/2.0/tokeninfo", "GET");
		assertTrue(info, info.contains("userid"));
	}

	@Test
	public void emptyPasswordIsRefused() throws Exception {
		login();
		// An empty password is refused with 34952 and an error toast, and nothing is saved.
		signIn("玩家一", "");
		assertEquals(34952, got[0]);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(Util.readAccount(activity));
	}

	@Test
	public void cancelAnswersCancel() {
		login();
		// Cancelling answers 34951 only after the main looper runs the posted callback.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(34951, got[0]);
	}
}
