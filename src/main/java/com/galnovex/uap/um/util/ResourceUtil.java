/*
 * Thin wrappers over Resources.getIdentifier for the app's own package, one for each resource
 * type. A name with no resource of that type gives 0, so callers must check the id before using
 * it. For example, getLayoutId(ctx, "main") finds R.layout.main.
 */
package com.galnovex.uap.um.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

/**
 * Looks resources up by name in the application's package; 0 when there is none.
 */
public class ResourceUtil {

	private static int getIdentifier(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static int getAnimId(Context ctx, String name) {
		return getIdentifier(ctx, name, "anim");
	}

	public static int getLayoutId(Context ctx, String name) {
		return getIdentifier(ctx, name, "layout");
	}

	public static int getId(Context ctx, String name) {
		return getIdentifier(ctx, name, "id");
	}

	public static int getStyleId(Context ctx, String name) {
		return getIdentifier(ctx, name, "style");
	}

	public static int getDrawableId(Context ctx, String name) {
		return getIdentifier(ctx, name, "drawable");
	}

	/**
	 * A "#RRGGBB" (or "#AARRGGBB") colour; 0 when the text is empty.
	 */
	public static int getColor(String color) {
		// Null or "" gives 0, which is fully transparent; malformed text makes Color.parseColor
		// throw IllegalArgumentException.
		return TextUtils.isEmpty(color) ? 0 : Color.parseColor(color);
	}
}
