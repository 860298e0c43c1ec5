/*
 * Tests the AppUpdater update dialog. Accepting downloads the package into the app's private
 * files, shows full progress, starts an install intent and exits the app. A failed download shows
 * a retry dialog. Declining exits only when the update is forced. A security manager turns
 * System.exit into a SecurityException, so an exit can be detected without stopping the test JVM.
 */
package com.pelsanex.init;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.security.Permission;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
	private static final String URL = "http://opengame.baidu.com/update/app.apk";
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());

	/** turns the app's System.exit into a SecurityException, so the test JVM lives on */
	static class NoExit extends SecurityManager {
		/**
		 * Allows every other permission check, so only exit is blocked.
		 */
		public void checkPermission(Permission perm) {
		}

		public void checkExit(int status) {
			throw new SecurityException("exit");
		}
	}

	@Before
	public void setUp() {
		System.setSecurityManager(new NoExit());
	}

	@After
	public void tearDown() {
		// Removed after each test so the exit block does not outlive it.
		System.setSecurityManager(null);
	}

	private AlertDialog offer(int ifMust) {
		return offer(ifMust, URL);
	}

	private AlertDialog offer(int ifMust, String url) {
		// Depends on the dialog being shown during this call, so that it is the latest one right
		// after.
		new AppUpdater(activity).showUpdateDialog("检测到新版本", activity, ifMust, url);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** runs the main looper until the app exits (true) or ~10 s pass */
	private boolean runUntilExit() {
		// The SecurityException from the exit comes out of idle, which runs the app's posted code
		// on this thread.
		try {
			// 50 rounds of up to 200 ms each give about 10 seconds.
			for (int n = 0; n < 50; n++) {
				main.poll(200);
				main.idle();
			}
			return false;
		} catch (SecurityException e) {
			return true;
		}
	}

	@Test
	public void updateDownloadsInstallsAndExits() {
		StandInServer.start();
		StandInServer.setUpdate("2.0,1,0");
		// External storage is reported as mounted, yet the package is still expected under
		// getFilesDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		offer(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(runUntilExit());
		// The progress view is looked up by its id in whichever dialog is latest after the exit.
		View download = ShadowAlertDialog.getLatestAlertDialog().findViewById(DownloadProgressView.PROGRESS_ID);
		assertEquals(100, ((ProgressBar) download).getProgress());
		// 安装包存在应用私有目录，其他应用无法替换
		File apk = new File(activity.getFilesDir(), "download/" + activity.getPackageName() + ".apk");
		// 1 << 20 is 1,048,576 bytes, and all of them must have arrived.
		assertEquals(1 << 20, apk.length());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent points at the saved file through a file URI.
		assertEquals("file://" + apk, install.getDataString());
	}

	@Test
	public void aFailedDownloadOffersTheUpdateAgain() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Hosts under .invalid never resolve, so this download always fails; ifMust 1 makes it a
		// forced update.
		offer(1, "http://update.invalid/app.apk").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String failed = "下载失败，请检查网络后重试。";
		// Polls until the dialog message becomes the failure text or about 10 seconds pass.
		for (int n = 0; n < 50 && !failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())); n++) {
			main.poll(200);
			main.idle();
		}
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(failed, String.valueOf(shadowOf(again).getMessage()));
		assertTrue(again.isShowing());
		// The retry dialog still offers a cancel button.
		assertEquals("取消", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void cancelExitsOnlyWhenTheUpdateIsForced() {
		AlertDialog later = offer(0);
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Unforced: cancel only dismisses the dialog, once the main looper has run the dismissal.
		main.idle();
		assertFalse(later.isShowing());
		// Forced, with ifMust 1: the same cancel leads to the app exiting.
		offer(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(runUntilExit());
	}
}
