/*
 * Applies one named style property to a view. A colour goes straight to the background; a size is
 * converted by DensityUtil.dip2px and written into the view's layout params.
 */
package com.galnovex.uap.um.base;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.draveto.summer.util.DensityUtil;

/**
 * Sets a view's property by name: "background" a colour; "width", "height", "margin-left" and
 * "margin-top" sizes in dp. Other names are left alone.
 */
public class UMAttributeHelper {

	/**
	 * A malformed colour makes Color.parseColor throw IllegalArgumentException, and a size that is
	 * not a number makes Float.parseFloat throw NumberFormatException.
	 */
	public static void setProperty(View view, String key, String value) {
		if ("background".equals(key)) {
			view.setBackgroundColor(Color.parseColor(value));
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// matches needs the whole key to equal one of the four names, so "min-width" is left
		// alone; a view with no layout params yet is left alone too.
		if (lp == null || !key.matches("width|height|margin-left|margin-top")) {
			return;
		}
		int size = DensityUtil.dip2px(view.getContext(), Float.parseFloat(value));
		if ("width".equals(key)) {
			lp.width = size;
		} else if ("height".equals(key)) {
			lp.height = size;
		} else if ("margin-left".equals(key) && lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).leftMargin = size;
		} else if ("margin-top".equals(key) && lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).topMargin = size;
		} else {
			// A margin key whose params hold no margins ends here and changes nothing.
			return;
		}
		// Setting the params back makes the view lay out again; changing the fields alone would
		// not.
		view.setLayoutParams(lp);
	}
}
