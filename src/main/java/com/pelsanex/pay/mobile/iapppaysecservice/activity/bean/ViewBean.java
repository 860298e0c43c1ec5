/*
 * Plain holder pairing a view with a title.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity.bean;

import android.view.View;

public class ViewBean {

	public View view;
	public String title;
}
