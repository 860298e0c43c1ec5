/*
 * Shows either a feedback view or a fixed web page under a title bar, chosen by the "type" intent
 * extra, and finishes when a CLOSE_ACTION broadcast arrives. Screen orientation comes from a saved
 * preference, read before any content is set. The web branch builds the title bar through the
 * parent's setupViews and then loads the page in a WebView whose client hands sms: links to the
 * system messaging app.
 */
package com.baidu.opengame.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.opengame.sdk.utils.ResUtil;
import com.baidu.opengame.sdk.widget.BtnFeedbackView;
import com.baidu.opengame.sdk.widget.CustomProgressDialog;

public class TiebaActivity extends TitleActivity {
	/**
	 * Every instance registers for this action in onCreate, so one broadcast finishes each open
	 * instance.
	 */
	public static final String CLOSE_ACTION = "com.baidu.gamesdk.feedbackclose";
	public static final String URL_KEY = "url";

	BtnFeedbackView mPayFeedbackView;
	boolean mShouldClose = true;
	int mType;

	private  WebView mWebView;
	/** 显示正在进行对话框 */
	protected CustomProgressDialog progressingDialog;

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			TiebaActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("mycfg",
				Context.MODE_PRIVATE);
		// A stored 0, or no stored value at all, selects landscape, and any other value selects
		// portrait.
		int orientation = prefs.getInt("mykey", 0);
		if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// This field hides the parent's AlertDialog field of the same name, so showDialog and
		// dismisDialog act on this dialog and not on the loading dialog that the parent's
		// setupViews builds.
		progressingDialog = CustomProgressDialog.createDialog(this);
		Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams params = progressingDialog
				.getWindow().getAttributes(); // 获取对话框当前的参数值
		// For a display 1080 pixels wide, the dialog becomes 1000 pixels wide.
		params.width = display.getWidth() - 80; // 宽度设置为屏幕宽度减80
		progressingDialog.getWindow().setAttributes(params); // 设置生效

		// A missing "type" extra counts as 0 and shows the feedback view; any other value shows the
		// forum page.
		mType = getIntent().getIntExtra("type", 0);
		if (mType == 0) {
			mShouldClose = false;
			gotoFeedBackView();
		} else {
			mShouldClose = true;
			setContentView(ResUtil.get_R_Layout(this, "layout_sapi_forum"));
			setupViews();
			initData();
		}
		// Registration runs after either branch, which the unconditional unregister in onDestroy
		// relies on.
		initBroadcastReceiver();

	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws, so this needs onCreate to
		// have reached initBroadcastReceiver.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void initBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CLOSE_ACTION);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}


	/** 显示正在进行的对话框 */
	public void showDialog(String message) {
		progressingDialog.show();
		progressingDialog.setMessage(message);
	}


	@Override
	public void onBackPressed() 
	{
		// Back always finishes the activity and never steps back through the WebView's history.
		finish();
	}
	public void dismisDialog() {
		progressingDialog.dismiss();
	}

	protected void gotoFeedBackView() {
		// The view is built once and reused, and clearStatus resets it every time it is shown.
		if (mPayFeedbackView == null) {
			mPayFeedbackView = new BtnFeedbackView(this);
		}
		setContentView(mPayFeedbackView);
		mPayFeedbackView.clearStatus();
	}

	protected void setupViews() {
		super.setupViews();

		 // The parent's setBtnText has an empty body, so these labels change nothing.
		 setBtnText(ResUtil.get_R_String(this, "sapi_back"),ResUtil.get_R_String(this, "button_ok"));
		setBtnVisibility(View.VISIBLE, View.INVISIBLE);

		 // mWebView is only assigned here, so initData must run after setupViews.
		 mWebView = (WebView) findViewById(ResUtil.get_R_id(this,
					"sapi_forgetpwd_wv_page"));
		 WebSettings webSettings = mWebView.getSettings();
		 webSettings.setJavaScriptEnabled(true);//启用js脚本

		 //复写shouldOverrideUrlLoading()方法，url是sms发头的协议，直接通过android自带短信应用发出短信
		 mWebView.setWebViewClient( new WebViewClient(){
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) 
      
			    {
			    	   boolean	isTelOrSms = false;

			    	   // For example, "sms:12345" becomes "smsto:12345", but replace removes every
			    	   // "sms:" in the URL, not only the prefix. Returning true stops the WebView
			    	   // from loading the link, and every other URL returns false, so the WebView
			    	   // loads it itself.
			    	   if(!TextUtils.isEmpty(url)&&url.startsWith("sms:")){
	                       Uri smsToUri = Uri.parse("smsto:" + url.replace("sms:", ""));
	                       Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
	                       startActivity(it);
	                       isTelOrSms = true;
	                   }
			    	return isTelOrSms;
			    }   
			});
	}
	private void initData()
	{
		String url = "http://tieba.baidu.com/f?kw=%E6%88%91%E5%8F%ABMT";
		
		mWebView.loadUrl(url);
	}

	@Override
	protected void onLeftBtnClick() {
		// The parent's handler is empty, so the left button only closes the screen.
		super.onLeftBtnClick();
		finish();

	}

}
