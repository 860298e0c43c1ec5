/*
 * Shows the load_scene layout, keeps itself in mLoadingActivity, and defers
 * SdkBaiDuLibImplement.initBaiDuSDK until after onCreate; onDestroy calls
 * SdkBaiDuLibImplement.destory.
 */
package org.cocos2dx.PalaceClientBaiDu;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.zaltador.sdk.baidu.SdkBaiDuLibImplement;

public class LoadingActivity extends Activity {

	private static final int LOAD_DISPLAY_TIME = 0;
	public static LoadingActivity mLoadingActivity = null;
	  static {
	        System.loadLibrary("cocosdenshion");
	        System.loadLibrary("palace_start");
	    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		mLoadingActivity = this;
		getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.load_scene);
		// With a zero delay the runnable still waits for a later message-loop pass, so the layout
		// is set first.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				SdkBaiDuLibImplement.initBaiDuSDK();
			}
		}, LOAD_DISPLAY_TIME);
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		SdkBaiDuLibImplement.destory();
	}
}
