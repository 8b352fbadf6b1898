package com.draveto.summer.control.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.draveto.summer.util.DensityUtil;

/**
 * The tab bar: its YYTabbarButtons side by side, on the theme's background colour.
 */
public class YYPTabbar extends LinearLayout {

	public YYPTabbar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void setBackgroundDefaultDrawable(String color) {
		if (!TextUtils.isEmpty(color)) {
			setBackgroundColor(Color.parseColor(color));
		}
	}

	public void setThemeConfigure(String color) {
		setBackgroundDefaultDrawable(color);
	}

	public void bindItem(YYTabbarButton button) {
		addView(button);
		button.setTabbar(this);
	}

	/** 56dp: an icon and a line of text. */
	public int getDefaultHeight() {
		return DensityUtil.dip2px(getContext(), 56);
	}
}
