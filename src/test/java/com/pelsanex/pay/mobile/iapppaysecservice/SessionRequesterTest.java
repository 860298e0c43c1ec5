/*
 * Tests that SessionRequester.beginSession, answered by StandInServer, reports ret code 0, stores
 * an 8-character lowercase hex RANDOM_KEY and clears isFail2Begsession on the MyApplication
 * singleton. It then tests that endSession empties the key at once, sets the failure flag, and
 * sends an EndSessionRequest carrying a SessionID.
 */
package com.pelsanex.pay.mobile.iapppaysecservice;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.plat.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SessionRequesterTest {

	@Test
	public void sessionSetsTheKeyAndEndSessionDropsIt() {
		StandInServer.start();
		final BaseResponse[] got = new BaseResponse[1];
		SessionRequester session = new SessionRequester(Robolectric.buildActivity(Activity.class).setup().get());
		session.beginSession(new SessionRequester.SessionCallback() {
			@Override
			public void onResponse(BaseResponse response) {
				got[0] = response;
			}
		}, true);
		// The main looper is paused under Robolectric. poll(200) waits up to 200 ms for a message
		// and idle runs the due ones, so 50 rounds allow about 10 seconds.
		ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
		for (int n = 0; n < 50 && got[0] == null; n++) {
			main.poll(200);
			main.idle();
		}
		assertEquals(0, got[0].getRetCode());
		MyApplication app = MyApplication.getInstance();
		assertTrue(app.RANDOM_KEY.matches("[0-9a-f]{8}"));
		assertFalse(app.isFail2Begsession);

		session.endSession();
		// The key and flag change before endSession returns. The end request is sent afterwards,
		// so the server is polled for it below.
		assertEquals("", app.RANDOM_KEY);
		assertTrue(app.isFail2Begsession);
		List<String> ends = StandInServer.received("/pay/EndSessionRequest");
		for (int n = 0; n < 50 && ends.isEmpty(); n++) {
			main.poll(200);
			ends = StandInServer.received("/pay/EndSessionRequest");
		}
		// Only the last received end request is checked, and its SessionID must start with S.
		assertTrue(ends.get(ends.size() - 1).contains("\"SessionID\":\"S"));
	}
}
