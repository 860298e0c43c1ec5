// The host's part: plays Android (Robolectric) and the game's native side, which drives the mediator; reads SDK commands from stdin.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltador.mediator.BJMSdkLibMediator;

import org.cocos2dx.PalaceClientBaiDu.LoadingActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GameHost {
	private static final String[] WORDS = { "init", "login", "logout", "switch", "platform", "exit", "exitgame",
			"bbs", "feedback", "update", "image", "share" };
	private static final int[] MESSAGES = { BJMSdkLibMediator.MESSAGE_INIT, BJMSdkLibMediator.MESSAGE_LOGIN91,
			BJMSdkLibMediator.MESSAGE_LOGOUT, BJMSdkLibMediator.MESSAGE_SWITCHACCOUNT,
			BJMSdkLibMediator.MESSAGE_ENTERPLATFORM, BJMSdkLibMediator.MESSAGE_EXIT, BJMSdkLibMediator.MESSAGE_EXIT_GAME,
			BJMSdkLibMediator.MESSAGE_BBS, BJMSdkLibMediator.MESSAGE_USER_FEEDBACK, BJMSdkLibMediator.MESSAGE_FORCEUPDATE,
			BJMSdkLibMediator.OPENPHONEIMAGE, BJMSdkLibMediator.MESSAGE_SHARE };

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private Application app;
	private BJMSdkLibMediator mediator;
	private int toastsSeen;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(GameHost.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device's shared storage, as AppUpdater saves to it
		// the app may end the process itself (AppUpdater): print what it started and the screen before it goes
		System.setSecurityManager(new SecurityManager() {
			// Empty here, unlike the default SecurityManager, whose checkPermission throws when
			// the access controller refuses a permission; so the app is never blocked.
			public void checkPermission(Permission perm) {
			}

			// The default checkExit asks checkPermission; this one does not and throws nothing, so
			// System.exit goes ahead once the printout is done.
			public void checkExit(int status) {
				for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null;) {
					System.out.println("started: " + describe(it));
				}
				print();
				System.out.println("exit: " + status);
			}
		});
		ActivityController<LoadingActivity> launch = Robolectric.buildActivity(LoadingActivity.class);
		screens.add(launch);
		track();
		launch.setup();
		settle();
		// the game's native side makes its mediator on its own thread
		game(new Runnable() {
			public void run() {
				mediator = new BJMSdkLibMediator("PT_BaiDu");
			}
		});
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; !screens.isEmpty() && (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			System.out.println("> " + line);
			try {
				command(line);
			} catch (RuntimeException e) {
				System.out.println("bad command: " + e);
			}
			settle();
			print();
		}
		System.setSecurityManager(null);
	}

	private void command(String line) throws InterruptedException {
		final String[] w = line.split("\\s+", 4);
		if (w[0].equals("click") || w[0].equals("type")) {
			String text = line.substring(5).trim();
			View v = find(w[0].equals("type") ? "" : text);
			if (v == null) {
				System.out.println("nothing to " + line);
			} else if (w[0].equals("type")) {
				((EditText) v).setText(text);
			} else {
				while (!v.isClickable() && v.getParent() instanceof View) {
					v = (View) v.getParent();
				}
				v.performClick();
			}
			return;
		}
		if (w[0].equals("back")) { // to the latest dialog, else to the top screen
			List<Dialog> dialogs = dialogs();
			Window.Callback top = dialogs.isEmpty() ? screens.get(screens.size() - 1).get() : dialogs.get(dialogs.size() - 1);
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (w[0].equals("buy")) {
			final int yuanbao = Integer.parseInt(w[2]), quantity = Integer.parseInt(w[3]);
			game(new Runnable() {
				public void run() {
					mediator.childThreadBuyPopMessage(BJMSdkLibMediator.MESSAGE_BUY, yuanbao, quantity, w[1]);
				}
			});
		} else if (w[0].equals("notice")) {
			final String url = w[1];
			game(new Runnable() {
				public void run() {
					mediator.childThreadWebUrlPopMessage(BJMSdkLibMediator.MESSAGE_LOADURL, url);
				}
			});
		} else if (w[0].equals("share") && w.length > 1) {
			final String text = line.split("\\s+", 3)[2];
			final int type = w[1].equals("sina") ? BJMSdkLibMediator.MESSAGE_SINA_SHARE
					: BJMSdkLibMediator.MESSAGE_TENCENT_SHARE;
			game(new Runnable() {
				public void run() {
					mediator.childThreadSendMicroBlogMessage(type, text);
				}
			});
		} else {
			int i = Arrays.asList(WORDS).indexOf(w[0]);
			if (i < 0) {
				System.out.println("unknown command");
				return;
			}
			final int message = MESSAGES[i];
			game(new Runnable() {
				public void run() {
					mediator.childThreadPopMessage(message);
				}
			});
		}
	}

	private static void game(Runnable job) throws InterruptedException {
		Thread t = new Thread(job, "game");
		t.start();
		t.join();
	}

	// runs the main looper for 40 s of its time, long enough for timed retries such as the pay result query,
	// in 2 s steps with a real pause between them (background work posts back to it)
	private void settle() throws Exception {
		track();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
			track();
			Thread.sleep(100);
		}
	}

	// opens the started activities and closes the finished ones; Android's running-task list follows the top screen
	private void track() throws Exception {
		for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null;) {
			System.out.println("started: " + describe(it));
			if (it.getComponent() != null && it.getComponent().getPackageName().equals(app.getPackageName())) {
				screens.add(Robolectric.buildActivity(Class.forName(it.getComponent().getClassName())
						.asSubclass(Activity.class), it).setup());
			}
		}
		for (int k = screens.size() - 1; k >= 0; k--) {
			if (screens.get(k).get().isFinishing()) {
				System.out.println("closed: " + screens.remove(k).pause().stop().destroy().get().getLocalClassName());
			}
		}
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (!screens.isEmpty()) {
			tasks.add(new ActivityManager.RunningTaskInfo());
			tasks.get(0).topActivity = screens.get(screens.size() - 1).get().getComponentName();
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	private static String describe(Intent it) {
		StringBuilder sb = new StringBuilder(it.getComponent() != null ? it.getComponent().getShortClassName()
				: String.valueOf(it.getAction()));
		if (it.getData() != null) {
			sb.append(' ').append(it.getDataString());
		}
		Bundle extras = it.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object v = extras.get(key);
				sb.append(' ').append(key.replace("android.intent.extra.", "")).append('=')
						.append(v instanceof Intent ? "{" + describe((Intent) v) + "}" : v);
			}
		}
		return sb.toString();
	}

	private void print() {
		if (!screens.isEmpty()) {
			Activity top = screens.get(screens.size() - 1).get();
			System.out.println("screen: " + top.getLocalClassName() + texts(top.getWindow().getDecorView()));
			webs(top.getWindow().getDecorView());
		}
		for (Dialog d : dialogs()) {
			System.out.println("dialog:" + texts(d.getWindow().getDecorView()));
			webs(d.getWindow().getDecorView());
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
		}
	}

	// the address each shown web view loaded (pages are not fetched here)
	private static void webs(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof WebView) {
			System.out.println("web: " + shadowOf((WebView) v).getLastLoadedUrl());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			webs(((ViewGroup) v).getChildAt(i));
		}
	}

	// the dialogs showing over open screens (a closed screen's windows are gone with it)
	private List<Dialog> dialogs() {
		List<Dialog> list = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context owner = d.getContext();
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			for (ActivityController<?> c : screens) {
				if (d.isShowing() && owner == c.get() && !list.contains(d)) { // a dialog shown again is listed again
					list.add(d);
				}
			}
		}
		return list;
	}

	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
			return " " + ((ProgressBar) v).getProgress() + "%";
		}
		if (v instanceof ImageView && v.getContentDescription() != null) { // an image button's word
			return " [" + v.getContentDescription() + "]";
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "<" + t.getHint() + ">" : "";
			return s.length() == 0 ? "" : v instanceof Button ? " [" + s + "]" : " " + s;
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	// "click <text>": the shown view with that text or image word (or its clickable parent); "type <text>": into the first empty field.
	// Looks in the shown dialogs, latest first, then in the top screen.
	private View find(String text) {
		List<Dialog> dialogs = dialogs();
		View v = null;
		for (int i = dialogs.size() - 1; v == null && i >= 0; i--) {
			v = find(dialogs.get(i).getWindow().getDecorView(), text);
		}
		return v != null ? v : find(screens.get(screens.size() - 1).get().getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())
				&& (text.length() > 0 || v instanceof EditText)
				|| v instanceof ImageView && text.length() > 0 && text.equals(String.valueOf(v.getContentDescription()))) {
			return v;
		}
		View found = null;
		if (v instanceof ViewGroup) {
			for (int i = 0; found == null && i < ((ViewGroup) v).getChildCount(); i++) {
				found = find(((ViewGroup) v).getChildAt(i), text);
			}
		}
		return found;
	}
}
