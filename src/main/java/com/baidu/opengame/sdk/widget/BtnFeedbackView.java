/*
 * Vertical form with a multi-line text box above a submit button. Clicking posts the trimmed text
 * as the "content" parameter through AsyncRequester. The user then sees the raw reply, the error
 * message or a network message. All of these go through toast().
 */
package com.baidu.opengame.sdk.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.oauth.api.AsyncRequester;
import com.baidu.oauth.api.Baidu;
import com.baidu.oauth.api.BaiduException;
import com.baidu.opengame.sdk.BDConst;

import java.io.IOException;

/**
 * 意见反馈：输入框 + 提交按钮，提交到 BDConst.HOST_URL/feedback，服务器的答复以 toast 显示
 */
public class BtnFeedbackView extends LinearLayout implements View.OnClickListener {

	private EditText mContent;
	/**
	 * Bound to the main looper when the view is built, so a post from any thread runs on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public BtnFeedbackView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mContent = new EditText(context);
		mContent.setHint("请输入您的意见或建议");
		mContent.setGravity(Gravity.TOP);
		mContent.setMinLines(5);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Button submit = new Button(context);
		submit.setText("提交");
		submit.setOnClickListener(this);
		addView(submit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Only empties the text box; a request already sent is not cancelled.
	 */
	public void clearStatus() {
		mContent.setText("");
	}

	@Override
	public void onClick(View v) {
		// Whitespace-only input counts as empty, and no request is sent.
		String content = mContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			toast("请输入反馈内容");
			return;
		}
		Bundle params = new Bundle();
		params.putString("content", content);
		// A new Baidu and AsyncRequester are created on each click, so repeated clicks send
		// repeated requests.
		new AsyncRequester(new Baidu()).request(BDConst.HOST_URL + "/feedback", params, "POST",
				new AsyncRequester.RequestListener() {
					public void onSuccess(String response) {
						// The response body is shown as it is, whether or not it is JSON.
						toast(response);
					}

					public void onIoError(IOException eio) {
						toast("网络连接失败，请稍后再试");
					}

					public void onBaiduError(BaiduException ee) {
						toast(ee.getMessage());
					}
				});
	}

	// 请求的回调在后台线程，toast 回到主线程显示
	private void toast(final String text) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
