package org.cocos2dx.PalaceClientBaiDu;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zaltador.mediator.BJMMediator;
import com.zaltador.sdk.baidu.SdkBaiDuLibImplement;
import com.zaltador.threadtool.BJMHandler;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PalaceClient extends Cocos2dxActivity {
	private static boolean isUploadImage = false;
	private boolean isAppForeground = true;
	 @Override
    protected int getSplashResID() {
    	return R.drawable.loading;
	 }
	 
	 @Override
    public boolean onInit() {
    	// If the base init fails, skip mediator and window setup and report failure.
    	if(!super.onInit()) {
    		return false;
    	}
    	BJMMediator.setCurActivity(this);
    	BJMMediator.setMainThreadHandler(new BJMHandler());
    	BJMMediator.setFrameLayout(frameLayout);
    	Window window = getWindow();
    	// Keeps the screen on for as long as this window is shown.
    	window.setFlags(
	        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	return true;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		SdkBaiDuLibImplement.destory();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			// app 进入后台
			// 全局变量isAppForeground置为false
			isAppForeground = false;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The GL view resumes here and pauses in onPause, in step with the activity.
		mGLView.onResume();
		// Both branches leave isAppForeground true; the static isUploadImage is reset, so it
		// affects one resume only.
		if(isUploadImage){
			isAppForeground = true;
			isUploadImage = false;
		}else if(!isAppForeground){
			isAppForeground = true;
		}
	}
	@Override
	protected void onPause() {
		
		super.onPause();
		mGLView.onPause();
	}
}
