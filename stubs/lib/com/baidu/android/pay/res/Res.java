// Stand-in for the wallet SDK's resource lookup by name (com.baidu.android.pay.res.Res).
package com.baidu.android.pay.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Res {

	private static int get(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static int layout(Context ctx, String name) {
		return get(ctx, name, "layout");
	}

	public static int id(Context ctx, String name) {
		return get(ctx, name, "id");
	}

	public static int string(Context ctx, String name) {
		return get(ctx, name, "string");
	}

	public static int drawable(Context ctx, String name) {
		return get(ctx, name, "drawable");
	}

	public static int style(Context ctx, String name) {
		return get(ctx, name, "style");
	}

	public static String getString(Context ctx, String name) {
		return ctx.getString(string(ctx, name));
	}

	public static int getColor(Context ctx, String name) {
		return ctx.getResources().getColor(get(ctx, name, "color"));
	}

	public static Drawable getDrawable(Context ctx, String name) {
		return ctx.getResources().getDrawable(drawable(ctx, name));
	}
}
