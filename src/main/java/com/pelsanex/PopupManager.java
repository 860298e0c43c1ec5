/*
 * Keeps one lazily created shared instance that tracks the current popup window and a dismiss task
 * posted through its handler. dismissPopup cancels any pending dismiss, closes the window and
 * clears the field, so repeat calls do nothing until a new window is assigned.
 */
package com.pelsanex;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.bean.ViewBean;

public class PopupManager {
	
	private static PopupManager instance = null;
	
	public PopupWindow popupWindow = null;
	
	public ViewBean createViewBean(View view, String title) {
		ViewBean viewBean = new ViewBean();
		viewBean.view = view;
		viewBean.title = title;
		return viewBean;
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
		};
	};
	
	public static PopupManager getInstance() {
		if (instance == null)
			instance = new PopupManager();
		return instance;
	}
	
	public void dismissPopup() {
		// The queued task is removed first because, if it ran later, it would close whatever
		// window is current at that moment, including a newly assigned one.
		handler.removeCallbacks(dismissRunnable);
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	public void release(){
	}
	
	/**
	 * 停止隐藏小面板
	 */
	public void cancelDismiss() {
		handler.removeCallbacks(dismissRunnable);
	}
	
	/**
	 * 执行隐藏面板的任务
	 */
	Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismissPopup();
		}
	};

}
