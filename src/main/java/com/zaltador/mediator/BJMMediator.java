package com.zaltador.mediator;

import android.app.Activity;
import android.os.Handler;
import android.widget.FrameLayout;

public abstract class BJMMediator {
	private static final long WAIT_TIMEOUT = 5000;

	protected static Handler sMainThreadHandler;
	protected static Activity sCurActivity;
	protected static FrameLayout sFrameLayout;
	// set once the main thread has made the mediator's handler
	static boolean sNotified = false;

	public static void setCurActivity(Activity activity) {
		sCurActivity = activity;
	}

	public static void setMainThreadHandler(Handler handler) {
		sMainThreadHandler = handler;
	}

	public static void setFrameLayout(FrameLayout frameLayout) {
		sFrameLayout = frameLayout;
	}

	public abstract void InitHandler();

	public abstract void CreateDelegate();

	// main thread: wakes the game thread waiting in waitForOtherThread
	protected void notifyWaitThread(Object lock) {
		synchronized (lock) {
			sNotified = true;
			lock.notifyAll();
		}
	}

	// game thread: waits (at most WAIT_TIMEOUT ms) until the main thread has called notifyWaitThread
	protected void waitForOtherThread(Object lock) {
		long end = System.currentTimeMillis() + WAIT_TIMEOUT;
		synchronized (lock) {
			long left;
			while (!sNotified && (left = end - System.currentTimeMillis()) > 0) {
				try {
					lock.wait(left);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
