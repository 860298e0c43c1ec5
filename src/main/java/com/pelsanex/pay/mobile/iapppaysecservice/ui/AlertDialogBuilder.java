/*
 * Wraps AlertDialog.Builder with chained setters. show creates the dialog, adds a positive button
 * labelled 确定, shows it and returns it.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 只有一个“确定”按钮的提示框，点击后关闭并回调监听
 */
public class AlertDialogBuilder {
	private AlertDialog.Builder mBuilder;
	private DialogClickListener mListener;

	public AlertDialogBuilder(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public AlertDialogBuilder setMessage(String message) {
		mBuilder.setMessage(message);
		return this;
	}

	public AlertDialogBuilder setCancelable(boolean cancelable) {
		mBuilder.setCancelable(cancelable);
		return this;
	}

	public AlertDialogBuilder setConfirmListener(DialogClickListener listener) {
		mListener = listener;
		return this;
	}

	public AlertDialog show() {
		final AlertDialog dialog = mBuilder.create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// The listener receives the positive Button view, so setConfirmListener must be
				// called before the button can be clicked.
				mListener.onClick(dialog.getButton(which));
			}
		});
		dialog.show();
		return dialog;
	}
}
