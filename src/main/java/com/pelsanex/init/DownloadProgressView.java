/*
 * Builds the download dialog's body in code: a vertical layout with a status text and a horizontal
 * progress bar that callers find through PROGRESS_ID.
 */
package com.pelsanex.init;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil;

public class DownloadProgressView {

	/**
	 * Fixed ids set with setId, so findViewById on the returned layout can locate each child.
	 */
	public final static int MESSAGE_ID = 26199;// 文本消息元素的id
	public final static int PROGRESS_ID = 26200;// 进度条元素的id

	public static View getView(Activity act) {

		int padding = DisplayUtil.dpToPx(10.0f, act);

		// 直接使用布局框架
		LinearLayout layout = new LinearLayout(act);
		LinearLayout.LayoutParams lplayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lplayout);
		layout.setOrientation(LinearLayout.VERTICAL);

		// 创建消息控件
		TextView message = new TextView(act);
		message.setId(MESSAGE_ID);

		LinearLayout.LayoutParams lpmsg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpmsg.setMargins(padding, padding, padding, padding);
		message.setLayoutParams(lpmsg);
		message.setTextSize(16);
		message.setText("正在下载中...");
		layout.addView(message);

		// 创建进度条控件
		ProgressBar pb = new ProgressBar(act);
		pb.setId(PROGRESS_ID);
		LinearLayout.LayoutParams lppb = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 20);
		lppb.setMargins(padding, padding, padding, padding);
		pb.setLayoutParams(lppb);
		// The private flag is cleared by reflection so that the following setIndeterminate(false)
		// can take effect on a bar built with the default style.
		ReflectUtil.setFieldValue(pb, "mOnlyIndeterminate", false);
		pb.setIndeterminate(false);
		// Horizontal drawable, so setProgress values fill a bar.
		pb.setProgressDrawable(act.getResources().getDrawable( android.R.drawable.progress_horizontal));
		pb.setIndeterminateDrawable(Res.getDrawable(act, "ebpay_loading"));
		layout.addView(pb);
		return layout;
	}
}
