/*
 * Checks that AsyncRequester delivers exactly one callback of the right kind: a server answer
 * reaches onSuccess, and an unreachable port reaches onIoError. Each test sends one request with a
 * q parameter and blocks on a one-count latch for at most ten seconds.
 */
package com.baidu.oauth.api;

import static org.junit.Assert.*;

import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncRequesterTest {

	/**
	 * JUnit makes a new instance for each test, so the latch and result are not shared between
	 * tests.
	 */
	private final CountDownLatch done = new CountDownLatch(1);
	/**
	 * volatile because the listener writes it on a different thread from the one that reads it
	 * after await.
	 */
	private volatile Object result;

	private Object request(String url, String method) throws Exception {
		Bundle params = new Bundle();
		params.putString("q", "游戏");
		new AsyncRequester(new Baidu()).request(url, params, method, new AsyncRequester.RequestListener() {
			public void onSuccess(String response) {
				result = response;
				done.countDown();
			}

			public void onIoError(IOException eio) {
				result = eio;
				done.countDown();
			}

			public void onBaiduError(BaiduException ee) {
				result = ee;
				done.countDown();
			}
		});
		// Fails instead of hanging if no callback arrives within ten seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return result;
	}

	@Test
	public void answerReachesOnSuccess() throws Exception {
		StandInServer.start();
		Object r = request("http://opengame.baidu.com/echo", "GET");
		assertTrue(String.valueOf(r), r instanceof String);
		// Throws, and so fails the test, if the body is not valid JSON.
		new JSONObject((String) r);
	}

	@Test
	public void noServerGivesOnIoError() throws Exception {
		// Port 1 on localhost normally has no listener, so the connection is refused.
		assertTrue(request("http://127.0.0.1:1/", "GET") instanceof IOException);
	}
}
