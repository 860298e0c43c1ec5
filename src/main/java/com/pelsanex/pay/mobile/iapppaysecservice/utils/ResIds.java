/*
 * Looks the name up by reflection as a static field of R.id; any failure there maps to 0.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import org.cocos2dx.PalaceClientBaiDu.R;

public class ResIds {

	/** 按名字取 R.id 中的 id，没有时返回 0 */
	public static int getId(String name) {
		try {
			return R.id.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
