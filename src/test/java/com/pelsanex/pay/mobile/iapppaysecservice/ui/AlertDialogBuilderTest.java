/*
 * Shows the request-submitted tip through PayController on a Robolectric activity and checks that
 * pressing its positive button closes the dialog and finishes that activity.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogBuilderTest {
	@Test
	public void confirmClosesTheTipAndRunsTheListener() {
		PayController controller = new PayController();
		// The tip is shown on whatever mActivity holds, so the field must be set before
		// showRequestSubmittedTip is called.
		controller.mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		controller.showRequestSubmittedTip();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("支付请求已提交"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's effects may be posted to the main looper, so the looper is drained before
		// the dialog and activity states are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(controller.mActivity.isFinishing());
	}
}
