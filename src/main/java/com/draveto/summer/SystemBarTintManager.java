package com.draveto.summer;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draveto.summer.util.DensityUtil;

/**
 * Tints the status bar of a window with a translucent status bar: a view of the bar's size over
 * the top of the window, in the colour given.
 */
public class SystemBarTintManager {

	private final View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.getStatusHeight(activity));
		lp.gravity = Gravity.TOP;
		mStatusBarTintView.setVisibility(View.GONE);
		decor.addView(mStatusBarTintView, lp);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		mStatusBarTintView.setBackgroundColor(color);
	}
}
