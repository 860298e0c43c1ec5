/*
 * Hosts the Cocos2d-x game: onInit hands this activity, a new BJMHandler and frameLayout to
 * BJMMediator and keeps the screen on. Lifecycle callbacks pause and resume mGLView, and record
 * leaving the app in isAppForeground. onStop clears that flag only when the process is no longer
 * foreground, and onResume sets it again.
 */
package org.cocos2dx.PalaceClientBaiDu;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zaltador.mediator.BJMMediator;
import com.zaltador.sdk.baidu.SdkBaiDuLibImplement;
import com.zaltador.threadtool.BJMHandler;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.List;

public class PalaceClient extends Cocos2dxActivity {
	private static boolean isUploadImage = false;
	private boolean isAppForeground = true;
	 @Override
    protected int getSplashResID() {
    	return R.drawable.loading;
	 }
	 
	 @Override
    public boolean onInit() {
    	// If base init fails, nothing is registered with BJMMediator.
    	if(!super.onInit()) {
    		return false;
    	}
    	BJMMediator.setCurActivity(this);
    	BJMMediator.setMainThreadHandler(new BJMHandler());
    	BJMMediator.setFrameLayout(frameLayout);
    	Window window = getWindow();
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
		// onStop also fires when another activity of this app covers this one, so the process
		// importance decides whether the app really left the foreground.
		if (!isAppOnForeground()) {
			// app 进入后台
			// 全局变量isAppForeground置为false
			isAppForeground = false;
		}
	}
	// 本应用进程是否在前台
	private boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list counts as background.
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo p : processes) {
			if (p.processName.equals(getPackageName())
					&& p.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		// Both branches leave isAppForeground true; the first also clears the static
		// isUploadImage, which outlives this instance.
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
