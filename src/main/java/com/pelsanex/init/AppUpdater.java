/*
 * Prompts for an app update, downloads the new APK on a background thread into the app's private
 * files directory, and hands it to the system installer. showUpdateDialog must run first, because
 * it stores the URL, the forced-update mode and the APK name that DownloadThread and mHandler
 * later read. The thread reports through mHandler, which moves the progress bar, reopens the
 * prompt on failure, or starts installation and ends the process. The user's cancel sets a flag
 * that the download loop checks after each chunk.
 */
package com.pelsanex.init;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 版本更新工具
 */
public class AppUpdater {
	private ActivityManager activityManager;
	private Activity activity;
	
	// 判断是否取消了下载
	private boolean cancelled = false;
	/**
	 * Created in showDownloadDialog before the thread starts, so the first progress message finds
	 * it set.
	 */
	private ProgressBar progressBar;
	// 下载进度
	private int progress;
	// 下载的URL地址
	private String downloadUrl = "";

	private Dialog downloadDialog;
	private String savePath;
	// 应用的包名.apk文件
	private String apkFileName = "";
	
	// 如果传递进来的值=1,就强制更新
	private int mustUpdate = 0;

	/**
	 * Codes that DownloadThread posts to mHandler: a progress tick, end of stream, and an
	 * exception.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_INSTALL = 2;
	private static final int MSG_FAIL = 3;

	public AppUpdater(Activity activity) {
		this.activity = activity;
	}

	// handler更新进度和安装
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that built this object, since the handler was created
		// in a field initializer with the no-argument constructor.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				// Shows the latest value the thread wrote, so several queued ticks may show the
				// same number.
				progressBar.setProgress(progress);
				break;
			case MSG_INSTALL:
				// The installer is launched before exitApp because System.exit ends the process
				// and nothing after it runs.
				installApk();
				// 关闭应用
				exitApp();
				break;
			case MSG_FAIL:
				// 下载失败：重新弹出更新对话框，强制更新时仍只能重试或退出
				showUpdateDialog("下载失败，请检查网络后重试。", activity, mustUpdate, downloadUrl);
				break;
			default:
				break;
			}
		}
	};

	private void exitApp() {

		// 关闭应用
		System.exit(0);
	}

	/**
	 * 弹出更新对话框
	 * 
	 * @param useHint
	 *            提示信息
	 * @param act
	 *            ui线程的activity
	 * @param ifMust
	 *            是否强制更新
	 * @param newApkUrl
	 *            压缩包的网络地址
	 */
	public void showUpdateDialog(String useHint, final Activity act, int ifMust,
			String newApkUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("版本更新提示");
		builder.setMessage(useHint);
		// These fields feed the download thread and the failure retry, so they are set before any
		// button can start a download.
		mustUpdate = ifMust;
		downloadUrl = newApkUrl;
		LogUtil.log("下载URL：" + downloadUrl);
		// E.g. a package com.example.app gives com.example.app.apk.
		apkFileName = getAppPackageName(act) + ".apk";
		// 是否是强制更新
		if (mustUpdate == 1) {
			// In forced mode the negative button ends the process, so the user can only update or
			// quit.
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showDownloadDialog(act);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitApp();
					dialog.dismiss();
				}
			});
		} else {
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showDownloadDialog(act);
				}
			});
			builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		Dialog noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	/**
	 * 弹出下载对话框
	 */
	private void showDownloadDialog(final Activity act) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("版本更新提示");

		// 自定义更新view
		View v = DownloadProgressView.getView(act);

		progressBar = (ProgressBar) v
				.findViewById(DownloadProgressView.PROGRESS_ID);
		builder.setView(v);
		// Cancel stops the loop after its current chunk through the cancelled flag; in forced mode
		// the process ends at once instead.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mustUpdate == 1) {
					exitApp();
				}
				// 设置取消状态
				cancelled = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// 一切准备完善之后，开始下载
		startDownload();
	}

	/**
	 * 开新的线程下载,更新界面,开始下载
	 */
	private void startDownload() {
		new DownloadThread().start();
	}

	/**
	 * 下载线程
	 */
	private class DownloadThread extends Thread {
		@Override
		public void run() {
			// If external storage is not mounted, no download happens and no message is posted,
			// but the dialog is still dismissed at the end.
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 存到应用私有目录，其他应用无法替换安装包
					savePath = activity.getFilesDir() + "/download";
					URL url = new URL(downloadUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();
					File file = new File(savePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					file.setExecutable(true, false); // 安装程序须能进入目录读取安装包
					File apkFile = new File(savePath, apkFileName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					apkFile.setReadable(true, false); // 只读共享给安装程序
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// read returns up to 1024 bytes, or -1 at end of stream; e.g. with a
						// Content-Length of 2048, two full reads give count 1024 then 2048, so
						// progress is 50 then 100.
						int numread = is.read(buf);
						count += Math.max(numread, 0); // 读完时 numread 为 -1，不计入
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(MSG_PROGRESS);
						// At end of stream the final progress tick is queued first, then
						// MSG_INSTALL, and the loop exits.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(MSG_INSTALL);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelled);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// URL and I/O failures both post MSG_FAIL, so the update prompt reappears for a
				// retry.
				mHandler.sendEmptyMessage(MSG_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_FAIL);
			}
			// 取消下载对话框显示
			downloadDialog.dismiss();
		}
	};

	/**
	 * 下载完成之后自动安装
	 */
	private void installApk() {
		File apkfile = new File(savePath, apkFileName);
		if (!apkfile.exists()) {
			return;
		}
		// ACTION_VIEW with the package-archive MIME type asks the system installer to open the
		// downloaded file.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		activity.startActivity(i);
	}

	/**
	 * 获取当前应用包名用于下载文件名字
	 * 
	 * @param ctx
	 *            ui线程的上下文
	 */
	public String getAppPackageName(Activity ctx) {
		String nameStr = ctx.getApplicationInfo().packageName;
		LogUtil.log("当前应用名称：" + nameStr);
		return nameStr;
	}
}
