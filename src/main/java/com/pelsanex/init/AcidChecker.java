/*
 * Resolves an acid value, preferring a private file named "acid" and otherwise reading one from
 * the installed APK. checkAppInit sends a CheckAppInfoRequest and, at the same time, starts a
 * background HTTP GET whose JSON reply sets a service info string on the application object. On a
 * successful check reply it caches the returned acid, copies update and notice fields into
 * InitInfo's static fields and may show an update dialog. The singleton's fields and those statics
 * are the state shared across calls.
 */
package com.pelsanex.init;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestListener;
import com.pelsanex.pay.mobile.iapppaysecservice.service.NetworkService;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.pelsanex.pay.mobile.message.request.CheckAppInfoRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.CheckAppInfoResponse;
import com.pelsanex.plat.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcidChecker {
	/**
	 * Used only when the APK read yields an empty value; a failed package lookup returns an empty
	 * string instead.
	 */
	private static final String DEFAULT_ACID = "999";
	private static AcidChecker instance;
	public String acid;
	public InitInfo initInfo;
	public String appInfo;
	public String afficheInfo;
	/**
	 * CPSign验证结果
	 */
	public static final String CP_SIGN_RESULT_KEY = "cp_sign_result";
	
	public static synchronized AcidChecker getInstance() {
		if (instance == null)
			instance = new AcidChecker();

		return instance;
	}

	/**
	 * 根据本地是否有acid返回结果
	 * @param context
	 */
	public String getAcid(Context context) {
		// A cached file always wins, so a file with empty content gives an empty string rather
		// than a value from the APK.
		if (hasAcidFile(context)) {
			return readAcidFile(context);
		} else
			return readAcidFromApk(context);
	}

	/**
	 * 从apk中读取acid 读取为空时返回999
	 * @param context
	 */
	private String readAcidFromApk(Context context) {
		String sourceDir = "";
		String acid = "";
		PackageManager pckMan = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo info;
		try {
			info = pckMan.getPackageInfo(packageName, 0);
		} catch (Exception e1) {
			// Returning here skips the default, so the caller gets an empty string, not "999".
			return acid;
		}

		if (!TextUtils.isEmpty(packageName)) {
			try {
				sourceDir = info.applicationInfo.sourceDir;
				LogUtil.e("sourceDir: " + sourceDir);
				// Any exception from reading the APK is only logged and leaves acid empty, which
				// the check below turns into the default.
				acid = com.iapppay.tool.a.c(new File(sourceDir));
			} catch (Exception e) {
				LogUtil.e(e.toString());
			}

		}
		LogUtil.e("读取apk中的acid：" + acid);
		if (TextUtils.isEmpty(acid))
			acid = DEFAULT_ACID;
		return acid;
	}


	/**
	 * 判断acid文件是否存在
	 * @param context
	 * @return
	 */
	private boolean hasAcidFile(Context context) {
		// Lists the app's private files directory and matches the name exactly.
		String[] fileArray = context.fileList();
		for (String s : fileArray) {
			if (s.equals("acid")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存acid文件
	 * @param context
	 * @param acid
	 */
	private void saveAcidFile(Context context, String acid) {
		try {
			FileOutputStream fileos;
			// An existing acid file is left unchanged; a write takes place only when the file is
			// first created.
			if (!hasAcidFile(context)) {
				fileos = context.openFileOutput("acid", Context.MODE_PRIVATE);
				LogUtil.e("创建acid文件成功！");
			} else {
				fileos = null;
			}
			fileos.write(acid.getBytes());
			fileos.close();
		} catch (FileNotFoundException e) {
			LogUtil.e("can't create FileOutputStream");
		} catch (Exception e) {
		}
	}

	/**
	 * 讀取acid文件
	 * @param context
	 * @return
	 */
	private String readAcidFile(Context context) {
		String res = "";
		try {
			FileInputStream fin = context.openFileInput("acid");
			// The whole file is sized with available() and read in one call, then decoded as
			// UTF-8; any failure leaves the result empty.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.e("读取文件中的acid：" + res);
		return res;
	}

	/**
	 * 检查app初始化信息
	 * @param context
	 * @param appID
	 */
	public void checkAppInit(final Activity context, String appID) {
		initInfo = new InitInfo();
		String acid = "";
		// The acid is sent only when nothing is cached yet; otherwise the request carries an empty
		// ACID.
		if (!hasAcidFile(context)) {
			LogUtil.e("acid 缓存文件不存在 需要报告acid");
			acid = readAcidFromApk(context); // 读取acid
		} else {
			LogUtil.e("acid 缓存文件已经存在 不需要报告acid");
		}
		CheckAppInfoRequest req = new CheckAppInfoRequest();
		req.ACID = acid;
		req.AppID = appID;
		req.TerminalID = AppUtils.getTerminalId(context);
		req.AppVersion = AppUtils.getAppVersion(context);
		req.SdkID = 0;
		
		// Runs on its own thread in parallel with the check request below, so neither result waits
		// for the other.
		requestServerInfoAsync(appID,"");
		
		// 请求
		NetworkService.getInstance().sendRequest(context, req,
				new RequestListener() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onResponse(BaseResponse response) {
						// Return code 0 is success, 15 is ignored without a message, and any other
						// code or a null response shows a toast.
						if (response != null && response.getRetCode() == 0) {
							CheckAppInfoResponse resp = (CheckAppInfoResponse) response;
							String acid = resp.ACID;
							LogUtil.e("到后台获取ACID成功 acid:" + acid);
							// 保存acid
							saveAcidFile(context, acid);
							
							// The reply is stored in InitInfo's static fields rather than the
							// initInfo instance created above, so every reader of InitInfo sees
							// the latest reply.
							int isMust = resp.IfMust;
							int apkSize = resp.ApkSize;
							String url = resp.DLUrl;
							InitInfo.IfMust = isMust;
							InitInfo.ApkSize = apkSize;
							InitInfo.DLUrl = url;
							InitInfo.AfficheInfo = resp.AfficheInfo;
							// A dialog appears only when a download URL is present and this
							// activity is the top activity of the most recent task; otherwise no
							// dialog is shown even for a required update.
							if (!TextUtils.isEmpty(url)) {
								ActivityManager manager = (ActivityManager) context
										.getSystemService(context.ACTIVITY_SERVICE);
								ComponentName cn = manager.getRunningTasks(1)
										.get(0).topActivity;
								// 判断当前activity是否在栈顶
								if (cn.getClassName().equals(
										context.getComponentName()
												.getClassName())) {
									AcidChecker
											.showUpdateDialog(context, isMust, apkSize, url);
								}

								LogUtil.trace("", "", "获取下载地址:" + url);
							} else {
								LogUtil.trace("", "", "获取下载地址为空！");
							}
							AcidChecker.this.afficheInfo = resp.AfficheInfo;

						}else if(response != null && response.getRetCode() == 15){//返回码15时不提示
							
						}else {
							LogUtil.trace("", "",
									"获取init信息失败:" + (response == null ? "" : response.ErrorMsg));
							Toast.makeText(context, "未获取到初始化信息！",
									Toast.LENGTH_SHORT).show();
						}				
					}
				});
	}

	/**
	 * 显示更新dialog
	 */
	public static void showUpdateDialog(Activity activity, int isMust,
			int size, String url) {
		String apkSizeBig = null;
		String updateMessage;
		// isMust 1 picks the required-update text and any other value the suggested-update text;
		// off wifi with size above 1 a size warning is appended. For example isMust 0, a mobile
		// network and size 5 give the suggestion followed by the warning.
		if (isMust == 1) {
			if (AppUtils.getNetworkType(activity).equals("wifi")) {
				updateMessage = "当前版本过低，需更新后才能继续使用！";
			} else {
				if (size > 1) {
					apkSizeBig = "当前下载文件大于1M，检测当前网络为非wifi，是否继续下载？";
					updateMessage = "当前版本过低，需更新后才能继续使用！" + apkSizeBig;
				} else {
					updateMessage = "当前版本过低，需更新后才能继续使用！";
				}
			}
		} else {
			if (AppUtils.getNetworkType(activity).equals("wifi")) {
				updateMessage = "检测到新版本，建议更新后再使用。";
			} else {
				if (size > 1) {
					apkSizeBig = "当前下载文件大于1M，检测当前网络为非wifi，是否继续下载？";
					updateMessage = "检测到新版本，建议更新后再使用。" + apkSizeBig;
				} else {
					updateMessage = "检测到新版本，建议更新后再使用。";
				}
			}
		}

		final AppUpdater updateManager = new AppUpdater(activity);
		// 调用版本跟新
		updateManager.showUpdateDialog(updateMessage, activity, isMust, url);
	}
	
	
	private void requestServerInfoAsync(final String appid,final String uid){
		
		// A new thread is started for each call; exceptions inside it are only logged.
		new Thread(){
			
			@Override
			public void run() {
				try {
					fetchServerInfo(appid, uid);					
				} catch (Exception e) {
					LogUtil.e(e.toString());
				}
			}
		}.start();
		
	}
	
	private int fetchServerInfo(String appid,String uid){
		// Stays -1 when an exception occurs; a non-200 status is returned as is without reading
		// the body.
		int statusCode = -1;
		try {
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter("charset", "UTF-8");
			
			String url ="http://opengame.example/sdk_interface/server_info/";
			// The app_id query parameter is added only for a non-empty appid.
			if(!TextUtils.isEmpty(appid)){
				url += "?app_id=" + appid;
			}
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Content-Type", "application/json");
			httpGet.addHeader("charset", "UTF-8");
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK){
				InputStream inStream = httpResponse.getEntity().getContent();
				BufferedReader buffReader = new BufferedReader(new InputStreamReader(inStream,"UTF-8")); 
				
				StringBuffer lines = new StringBuffer();
				String line;
				// Lines are joined with newlines and no trailing newline, so "a" and "b" become
				// "a\nb".
				while((line = buffReader.readLine()) != null){
					if(lines.length() > 0){
						lines.append('\n').append(line);
					}else{
						lines.append(line);
					}
				}
				inStream.close();				
				// A JSON error propagates to the catch below, making the result -1.
				parseJson(lines.toString());
				return statusCode;
			}
			
			
		} catch (Exception e) {
			LogUtil.e(e.toString());
			statusCode = -1;
		}   
		return statusCode;
	}
	
	private void parseJson(String strResult) throws JSONException{
		JSONObject jsonMain = new JSONObject(strResult);
		// The "list" array must be present; each element overwrites mServiceInfo, so the last one
		// wins and an empty list leaves the old value.
		JSONArray jsonObjs = jsonMain.getJSONArray("list");	
		for (int i = 0; i < jsonObjs.length(); i++) {		
			JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
			MyApplication.getInstance().mServiceInfo = jsonObj.getString("service_info");
		}	
	}
}
