/*
 * Records a transaction flag file and reports per-transaction statistics to a remote endpoint,
 * both only when the trans_info_switch preference allows it. reportTransInfo fills device, client
 * and timing fields into the supplied TransInfo, then posts its JSON from a new background thread,
 * so the caller never blocks on the network. Failures in the flag write, package lookup, JSON
 * build and HTTP post are logged rather than thrown.
 */
package com.pelsanex.statistics;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayController;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.EncodeUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.LogUtil;

public class TransInfoReporter {
	/**
	 * 更新交易标记文件
	 * @param controller
	 */
	public static void updateTransFlag(PayController controller) {
		// When statistics are switched off, the method returns at once and no flag file is
		// written.
		if(!isTransInfoEnabled(controller)){
			return;
		}
		
		try{
			String encodeCnt=EncodeUtil.createEncodedContent();
			// The existing flag file is cleared before the new encoded content is written, so each
			// call starts from an emptied file.
			AppUtils.cleanFileFromCache(transFlagFileName, controller.mActivity);
			AppUtils.writeFileFromCache(encodeCnt,transFlagFileName,controller.mActivity);
		}catch (Exception e) {
			LogUtil.e(e.toString());
		}
	}
	/**
	 * 读取交易标记文件
	 * @param controller
	 */
	public static String readTransFlag(PayController controller) {		
		return AppUtils.readFileFromCache(controller.mActivity, transFlagFileName);
	}
	
	/**
	 * 交易集统计开关是否开启
	 * 
	 * @param controller
	 */
	private static boolean isTransInfoEnabled(PayController controller) {
		// Missing prefs count as disabled. A missing key defaults to "true", so reporting stays on
		// unless the preference holds something other than a case-insensitive "true".
		if(controller.prefs!=null){
			String transInfoSwitch=controller.prefs.getString("trans_info_switch", "true");
			if("true".equalsIgnoreCase(transInfoSwitch)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 报送交易集
	 * @param controller
	 * @param transInfoObj 交易数据
	 */
	public static void reportTransInfo(PayController controller, TransInfo transInfoObj) {
		if(!isTransInfoEnabled(controller)){
			return;
		}
		
		String transbegin = transInfoObj.begtime;
		// Without a start time there is nothing to measure, so the report is dropped.
		if (TextUtils.isEmpty(transbegin)) {
			return;
		}
		
		// Elapsed seconds as a string: "-1" when begtime cannot be parsed, or "0" when the gap
		// falls outside the accepted window.
		String transtime = "" + elapsedSecondsSince(transbegin);
		final TransInfo transInfo = transInfoObj;
		
		transInfo.msgtype = 3;
		transInfo.imsi = AppUtils.getImsi(controller.mActivity);
		transInfo.terminalid = AppUtils.getTerminalId(controller.mActivity);
		transInfo.cltversion = "2.2.3";
		final String begtime = transbegin;

		try {
			PackageInfo packageInfo = controller.mActivity.getPackageManager().getPackageInfo(
					controller.mActivity.getPackageName(), 0);
			// clttype is "apk" when running inside the service package itself and "jar" in any
			// other host app. If the lookup throws, the field keeps whatever value it already had.
			if ("com.pelsanex.pay.mobile.iapppaysecservice".equals(packageInfo.packageName)) {
				transInfo.clttype = "apk";
			} else {
				transInfo.clttype = "jar";
			}

		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e.toString());
		}

		transInfo.nettype = AppUtils.getNetworkType(controller.mActivity);
		transInfo.begtime = begtime;
		transInfo.transtime = transtime;

		// The post runs on a new thread so the network call stays off the caller's thread. The
		// status returned by postTransInfo is not used.
		new Thread() {
			public void run() {
				try {
					postTransInfo(transInfo.getJSONObject());
				} catch (JSONException e) {
					LogUtil.e(e.toString());
				}
			};
		}.start();

	}

	/****************************************************************************
	 * 获取经过的秒数
	 *****************************************************************************/
	private static long elapsedSecondsSince(String timestr) {
		// Expects begtime as yyyy-MM-dd HH:mm:ss in the default time zone. For example, a begin
		// time of 10:00:00 and a current time of 10:05:30 give 330000 ms / 1000 = 330.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long second = -1;
		try {
			Date curdate = new Date();
			Date pardate = formatter.parse(timestr);
			second = (curdate.getTime() - pardate.getTime()) / (1000);

			// A start time in the future, or a gap over 30 minutes (1800 s), is reported as 0
			// rather than rejected.
			if (second < 0 || second > 30 * 60) {
				second = 0;
			} else {
				LogUtil.e("TRANSINFO second: " + second);
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
			// -1 marks an unparsable time, kept distinct from the 0 used for out-of-range gaps.
			second = -1;
		}
		return second;
	}

	/*****************************************************************************
	 * 报送交易集
	 *****************************************************************************/
	private static int postTransInfo(JSONObject jsonObject) {

		// Returns the HTTP status code, or -1 when building or sending the request throws.
		int status = -1;
		try {
			HttpPost post = new HttpPost(URL);
			LogUtil.e("TRANSINFO: " + jsonObject.toString());
			// The JSON body is sent UTF-8 encoded with a matching content type header.
			StringEntity se = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
			se.setContentType("application/json; charset=UTF-8");
			post.setEntity(se);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			status = response.getStatusLine().getStatusCode();
			client.getConnectionManager().shutdown();
			if (status == HttpStatus.SC_OK) {
				LogUtil.e("TRANSINFO:  success");
			} else {
				LogUtil.e("TRANSINFO: fail status: " + status);
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
			status = -1;
		}

		return status;

	}
	
	private static  final String URL = "http://pay-stats.example:5182/useractive";
	private static final String transFlagFileName = "trans_flag";

}
