/*
 * Sends requests through the NetworkService singleton to StandInServer, which is started once for
 * the whole class, and checks what reaches the RequestListener and in what order. The send helper
 * records each callback in a list and checks that only onPreExecute has run by the time
 * sendRequest returns. It then pumps the paused main looper until onFinish arrives and returns the
 * response that onResponse received. One test expects a parsed pricing answer; the other expects a
 * request the server does not know to come back as a failure response.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.service;

import static org.junit.Assert.*;

import android.os.Looper;

import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestListener;
import com.pelsanex.pay.mobile.message.request.PricingMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {

	/** a message the pay server does not know */
	public static class UnknownRequest {
		public String TransID = "T1";
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/**
	 * got is a one-element array so that the anonymous listener can store the response; calls must
	 * be empty on entry, because the first assertion compares it with exactly [pre].
	 */
	private static BaseResponse send(Object request, final List<String> calls) {
		final BaseResponse[] got = new BaseResponse[1];
		NetworkService.getInstance().sendRequest(RuntimeEnvironment.getApplication(), request, new RequestListener() {
			public void onPreExecute() {
				calls.add("pre");
			}

			public void onResponse(BaseResponse r) {
				calls.add("post");
				got[0] = r;
			}

			public void onFinish() {
				calls.add("finish");
			}
		});
		// Only pre at this point means onResponse and onFinish have not yet run when sendRequest
		// returns; they arrive later through the main looper.
		assertEquals(Arrays.asList("pre"), calls);
		ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
		// Waits at most 50 rounds of up to 200 ms each, about 10 s, for work posted to the main
		// looper, and idle runs whatever arrived; if finish never comes, the next assertion fails.
		for (int n = 0; n < 50 && !calls.contains("finish"); n++) {
			main.poll(200);
			main.idle();
		}
		assertEquals(Arrays.asList("pre", "post", "finish"), calls);
		return got[0];
	}

	@Test
	public void pricingAnswerReachesTheListenerParsed() {
		PricingMessageRequest req = new PricingMessageRequest();
		req.setWaresID("3001");
		req.setChargePoint(2);
		req.setQuantity(1);
		req.setPrice(600);
		BaseResponse answer = send(req, new ArrayList<String>());
		// The first argument puts the response's error text in the failure report whenever the
		// code is not 0.
		assertEquals(answer.getErrorMsg(), 0, answer.getRetCode());
		PricingMessageResponse r = (PricingMessageResponse) answer;
		assertTrue(r.getTransID().startsWith("T"));
		assertEquals(600, r.getFeeinfoList().get(0).getPrice());
		assertEquals(7, r.getPaytypeList().size());
	}

	@Test
	public void serverErrorReachesTheListenerAsFailure() {
		// The listener must still see the full pre, post, finish sequence, this time carrying code
		// -99 and a fixed error message instead of a parsed answer.
		BaseResponse r = send(new UnknownRequest(), new ArrayList<String>());
		assertEquals(-99, r.getRetCode());
		assertEquals("网络连接失败，请检查网络设置", r.getErrorMsg());
	}
}
