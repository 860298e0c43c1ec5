/*
 * Checks under Robolectric that DownloadProgressView.getView, given a fully set-up activity,
 * builds a view whose MESSAGE_ID child is a TextView and whose PROGRESS_ID child is a ProgressBar
 * that is not indeterminate.
 */
package com.pelsanex.init;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressViewTest {

	@Test
	public void viewHasMessageAndDeterminateProgressBar() {
		View v = DownloadProgressView.getView(Robolectric.buildActivity(Activity.class).setup().get());
		assertTrue(v.findViewById(DownloadProgressView.MESSAGE_ID) instanceof TextView);
		// The cast throws ClassCastException before any assertion runs if the progress id resolves
		// to some other view type, so a wrong type fails the test here.
		ProgressBar pb = (ProgressBar) v.findViewById(DownloadProgressView.PROGRESS_ID);
		// ReflectUtil cleared mOnlyIndeterminate, so setIndeterminate(false) took effect
		assertFalse(pb.isIndeterminate());
	}
}
