/*
 * Tests AcidChecker against a fake APK and a running server. It checks where getAcid takes its
 * value from, and that checkAppInit saves the value, fills InitInfo and
 * MyApplication.mServiceInfo, and shows the update dialog. The APK is a temporary zip whose
 * archive comment carries the value, and the package manager is pointed at it.
 */
package com.pelsanex.init;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.pelsanex.plat.MyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AcidCheckerTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@BeforeClass
	public static void startServer() {
		// Started once for the whole class, before any test instance exists.
		StandInServer.start();
	}

	private void apkWithComment(String comment) throws Exception {
		File apk = File.createTempFile("app", ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		// One entry keeps the archive non-empty; only the comment changes between calls.
		zip.putNextEntry(new java.util.zip.ZipEntry("classes.dex"));
		zip.setComment(comment);
		zip.close();
		// Points the installed app's sourceDir at this file, so AcidChecker reads it as its own
		// APK.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.sourceDir = apk.getPath();
	}

	@Test
	public void acidComesFromFileThenApkThenDefault() throws Exception {
		// The order matters. With no acid file and an empty comment the default 999 comes back. A
		// comment of 3107 is used next. Once a file named acid exists, its content 2200 wins over
		// the comment.
		apkWithComment("");
		assertEquals("999", AcidChecker.getInstance().getAcid(activity));
		apkWithComment("3107");
		assertEquals("3107", AcidChecker.getInstance().getAcid(activity));
		FileOutputStream out = activity.openFileOutput("acid", Context.MODE_PRIVATE);
		out.write("2200".getBytes());
		out.close();
		assertEquals("2200", AcidChecker.getInstance().getAcid(activity));
	}

	@Test
	public void appCheckSavesAcidAndOffersTheUpdate() throws Exception {
		StandInServer.reset();
		// The server's update answer for this run, after which IfMust is expected to be 1 and
		// DLUrl set.
		StandInServer.setUpdate("2.0,2,1");
		apkWithComment("3107");
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = activity.getComponentName();
		// Reports this activity as the top running task, so the update dialog has a foreground
		// activity to appear on.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// Cleared so the loop below can tell when the check has written the service info.
		MyApplication.getInstance().mServiceInfo = null;

		AcidChecker.getInstance().checkAppInit(activity, "app42");
		ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
		// The check answers asynchronously. Up to 50 polls of 200 ms each, about 10 seconds, wait
		// until both the dialog and the service info are present.
		for (int n = 0; n < 50 && (ShadowAlertDialog.getLatestAlertDialog() == null || MyApplication.getInstance().mServiceInfo == null); n++) {
			main.poll(200);
			main.idle();
		}
		// Blanking the comment shows that 3107 now comes from the file the check saved, not from
		// the APK.
		apkWithComment("");
		assertEquals("3107", AcidChecker.getInstance().getAcid(activity)); // now from the saved file
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("当前版本过低"));
		assertEquals(1, InitInfo.IfMust);
		assertEquals("http://opengame.baidu.com/update/app.apk", InitInfo.DLUrl);
		assertEquals("客服电话 400-000-42", MyApplication.getInstance().mServiceInfo);
	}
}
