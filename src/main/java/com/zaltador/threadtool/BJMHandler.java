package com.zaltador.threadtool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltador.mediator.BJMMediator;

public class BJMHandler extends Handler {
	public static final int MESSAGE_INIT = 0;

	public BJMHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MESSAGE_INIT) {
			// a new mediator asks the main thread for its delegate and its handler
			BJMMediator mediator = (BJMMediator) msg.obj;
			mediator.CreateDelegate();
			mediator.InitHandler();
		}
	}
}
