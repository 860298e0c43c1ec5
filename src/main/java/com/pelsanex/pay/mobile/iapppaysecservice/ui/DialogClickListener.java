/*
 * Click callback that AlertDialogBuilder calls with the dialog's positive button view.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.view.View;

public interface DialogClickListener {
	void onClick(View v);
}
