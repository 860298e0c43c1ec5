/*
 * Base activity for screens with a title bar made of a left button, a right button and a title,
 * plus a progress dialog and a tips dialog built from resources looked up by name. A subclass sets
 * a layout that has those ids and then calls setupViews. setupViews finds the views, routes both
 * button clicks through onClick to the overridable onLeftBtnClick and onRightBtnClick, and builds
 * both dialogs. The dialog text setters and button getters use the dialogs without null checks, so
 * setupViews must run first, while the title and visibility setters skip views that are null.
 */
package com.baidu.opengame.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.opengame.sdk.utils.ResUtil;

/**
 * 提供已自定义标题栏的activity。 标题栏包含：
 * <ul>
 * <li>左按钮</li>
 * <li>右按钮</li>
 * <li>标题文字</li>
 * </ul>
 * Title TextView的id 须为title
 * 左按钮 Button的id 须为title_btn_left
 * 右按钮 Button id 须为title_btn_right
 */
public abstract class TitleActivity extends Activity implements OnClickListener {

	/**左按钮*/
	protected Button mLeftBtn;
	/**右按钮*/
	protected Button mRightBtn;
	/**标题*/
	protected TextView mTitle;
	/**显示正在进行的Dialog*/
	protected AlertDialog progressingDialog;
	/**正在进行的Dialog中的View*/
	protected View progressingView;
	/**提示对话框*/
	protected Dialog tipsDialog;

	/**
	 * 初始化组件
	 */
	protected void setupViews() {
		
		// Ids are resolved by name at run time, and if the layout lacks a button id, findViewById
		// returns null and the setOnClickListener call below throws.
		mTitle = (TextView) findViewById(ResUtil.get_R_id(this,"title"));
		mLeftBtn = (Button) findViewById(ResUtil.get_R_id(this,"title_btn_left"));
		mRightBtn = (Button) findViewById(ResUtil.get_R_id(this,"title_btn_right"));
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		// Inflated with no parent, so the view stays detached until the AlertDialog hosts it.
		progressingView = getLayoutInflater().inflate(
				ResUtil.get_R_Layout(this,"layout_sapi_dialog_loading"), null);
		// Not cancelable, so the back key cannot dismiss it and the code must dismiss it.
		progressingDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setView(progressingView).create();

		tipsDialog = new Dialog(this, ResUtil.get_R_Style(this,"BeautyDialog"));
		tipsDialog.setContentView(ResUtil.get_R_Layout(this,"layout_sapi_dialog_tips"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the platform and adds no handling of its own.
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 左按钮事件
	 */
	protected void onLeftBtnClick() {
	}

	/**
	 * 右按钮事件
	 */
	protected void onRightBtnClick() {
	}

	/**
	 * 设置进度显示对话框文字
	 *
	 * @param textstr
	 */
	protected void setProgressingDialogText(String textstr) {
		// The text view is searched inside the dialog's inflated view, not in the activity layout.
		TextView textview = (TextView) progressingView
				.findViewById(ResUtil.get_R_id(this,"sapi_dialog_progressing_text"));
		textview.setText(textstr);
	}

	/**
	 * 设置进度显示对话框文字
	 *
	 * @param id
	 */
	protected void setProgressingDialogText(int id) {
		TextView textview = (TextView) progressingView
				.findViewById(ResUtil.get_R_id(this,"sapi_dialog_progressing_text"));
		// Here id is a string resource id and not a view id.
		textview.setText(id);
	}

	/**
	 * 设置提示对话框标题
	 *
	 * @param title
	 */
	protected void setTipsDialogTitle(String title) {
		// This lookup works only because setupViews gave tipsDialog its content view.
		TextView textview = (TextView) tipsDialog.findViewById(ResUtil.get_R_id(this,"sapi_login_dialog_title"));
		textview.setText(title);
	}

	/**
	 * 设置提示对话框标题
	 *
	 * @param id
	 */
	protected void setTipsDialogTitle(int id) {
		TextView textview = (TextView) tipsDialog.findViewById(ResUtil.get_R_id(this,"sapi_login_dialog_title"));
		textview.setText(id);
	}

	/**
	 * 设置提示对话框内容信息
	 *
	 * @param message
	 */
	protected void setTipsDialogMessage(String message) {
		TextView textview = (TextView) tipsDialog.findViewById(ResUtil.get_R_id(this,"sapi_login_dialog_message"));
		textview.setText(message);
	}

	/**
	 * 设置提示对话框内容信息
	 *
	 * @param id
	 */
	protected void setTipsDialogTMessage(int id) {
		// Same lookup as setTipsDialogMessage, but it takes a string resource id.
		TextView textview = (TextView) tipsDialog.findViewById(ResUtil.get_R_id(this,"sapi_login_dialog_message"));
		textview.setText(id);
	}

	/**
	 * 获取对话框默认的左边按钮
	 *
	 * @return
	 */
	protected Button getTipsDialogLeftButton() {
		return (Button) tipsDialog.findViewById(ResUtil.get_R_id(this,"sapi_login_dialog_btn_cancel"));
	}

	/**
	 * 获取对话框默认的右边按钮
	 *
	 * @return
	 */
	protected Button getTipsDialogRightButton() {
		return (Button) tipsDialog.findViewById(ResUtil.get_R_id(this,"sapi_login_dialog_btn_ok"));
	}

	public void onClick(View v) {
		// Views are compared by identity, and clicks from any other view are ignored.
		if (v == mLeftBtn) {
			onLeftBtnClick();
		}else if (v == mRightBtn) {
			onRightBtnClick();
		}
	}

	/**
	 * 设置标题
	 *
	 * @param str
	 */
	public void setTitleText(String str) {
		// The null check lets this run before setupViews without throwing.
		if (mTitle != null) {
			mTitle.setText(str);
		}
	}

	/**
	 * 设置左右按钮的隐藏与显示
	 *
	 * @param leftVisibility
	 * @param rightVisibility
	 */
	public void setBtnVisibility(int leftVisibility, int rightVisibility) {
		// Expects View.VISIBLE, View.INVISIBLE or View.GONE, and a missing button is skipped.
		if (mLeftBtn != null) {
			mLeftBtn.setVisibility(leftVisibility);
		}
		if (mRightBtn != null) {
			mRightBtn.setVisibility(rightVisibility);
		}
	}

	/**
	 * 设置按钮显示文字（当前不做任何处理）
	 *
	 * @param leftText
	 * @param rightText
	 */
	public void setBtnText(int leftText, int rightText) {
	}

	/**
	 * 设置标题
	 *
	 * @param id
	 */
	public void setTitleText(int id) {
		// Here id is a string resource id, and this is safe before setupViews, like the String
		// overload.
		if (mTitle != null) {
			mTitle.setText(id);
		}
	}

}
