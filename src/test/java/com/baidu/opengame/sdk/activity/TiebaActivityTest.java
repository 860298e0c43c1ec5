/*
 * Robolectric tests of the two TiebaActivity modes chosen by the type extra. Type 0 opens a
 * landscape feedback form whose submission ends in a toast. Type 1 opens a portrait page in a
 * WebView and finishes when CLOSE_ACTION is broadcast.
 */
package com.baidu.opengame.sdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.baidu.opengame.sdk.utils.ResUtil;
import com.baidu.opengame.sdk.widget.BtnFeedbackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TiebaActivityTest {

	private TiebaActivity start(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TiebaActivity.class).putExtra("type", type);
		// setup takes the activity through create, start and resume, so its views exist when the
		// test looks them up.
		return Robolectric.buildActivity(TiebaActivity.class, intent).setup().get();
	}

	// type 0 shows the feedback view; submits the text and waits for the toast
	private String submitFeedback(String text) {
		TiebaActivity activity = start(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// Depends on the layout: the feedback view is the first child of the content frame, with
		// the text box as its first child and the submit button as its second.
		BtnFeedbackView v = (BtnFeedbackView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) v.getChildAt(0)).setText(text);
		v.getChildAt(1).performClick();
		// The answer arrives asynchronously, so the main looper is idled until a toast appears or
		// 10 seconds pass; on timeout the result is null.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end)
			shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void feedbackIsPostedAndTheAnswerShown() {
		// The server must be running for the feedback post to get an answer.
		StandInServer.start();
		assertEquals("反馈已提交（4字）", submitFeedback("很好玩的"));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		// No server is started here: blank text is expected to be refused before any request is
		// made.
		assertEquals("请输入反馈内容", submitFeedback("  "));
	}

	@Test
	public void forumTypeLoadsTheForumAndClosesOnBroadcast() {
		// commit writes synchronously, so the value is stored before the activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("mycfg", Context.MODE_PRIVATE).edit().putInt("mykey", 1).commit();
		TiebaActivity activity = start(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		WebView wv = (WebView) activity.findViewById(ResUtil.get_R_id(activity, "sapi_forgetpwd_wv_page"));
		// Compares with the exact percent-encoded URL the WebView last loaded.
		assertEquals("http://tieba.baidu.com/f?kw=%E6%88%91%E5%8F%ABMT", shadowOf(wv).getLastLoadedUrl());
		activity.sendBroadcast(new Intent(TiebaActivity.CLOSE_ACTION));
		// The broadcast is delivered on the main looper, so the looper must be idled before
		// isFinishing can turn true.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
