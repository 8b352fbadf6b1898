/*
 * FrameLayout that serves as the container for a stacked group of child frames. It fills its
 * parent by default and is sized through setRect. Its FrameView methods do nothing: lifecycle,
 * menu, permission and result methods are empty, and the fragment, activity, container and id
 * accessors return null. Only getView returns something, the group itself.
 */
package com.draveto.summer.control.scrollgroupview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.util.DensityUtil;

public class YYScrollViewGroup extends FrameLayout implements FrameView {

	private Context context = null;

	@SuppressLint("NewApi")
	public YYScrollViewGroup(Context context) {
		super(context);
		this.context = context;
		// Fills the parent until a setRect call overrides the size.
		LayoutParams rl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(rl);
	}

	/**
	 * Four-argument form: "auto" is replaced by the screen dimension from DensityUtil, so w "auto"
	 * and h "300" give screen width by 300. Right and bottom margins are left untouched.
	 */
	public void setRect(int l, int t, String w, String h) {
		int width = 0;
		int height = 0;
		if (w.equals("auto") && h.equals("auto")) {
			width = DensityUtil.getScreenWidth(this.context);
			height = DensityUtil.getScreenHeight(this.context);
		} else if (w.equals("auto")) {
			width = DensityUtil.getScreenWidth(this.context);
			height = Integer.parseInt(h);
		} else if (h.equals("auto")) {
			height = DensityUtil.getScreenHeight(this.context);
			width = Integer.parseInt(w);
		} else {
			width = Integer.parseInt(w);
			height = Integer.parseInt(h);
		}

		// The cast holds for the params set in the constructor, since FrameLayout.LayoutParams
		// extends MarginLayoutParams. The fields are changed in place, with no requestLayout call
		// here.
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		lp.leftMargin = l;
		lp.topMargin = t;

		lp.width = width;
		lp.height = height;
	}

	@SuppressLint("NewApi")
	public void setRect(int l, int t, int r, int b, String w, String h) {
		// When both sizes are "auto", only the margins change and the size stays whatever the
		// params already hold, MATCH_PARENT by default.
		if (w.equals("auto") && h.equals("auto")) {
			final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
			lp.leftMargin = l;
			lp.topMargin = t;
			lp.rightMargin = r;
			lp.bottomMargin = b;
		} else {

			// Otherwise both strings are parsed as pixel counts, so "200" and "300" give a 200 by
			// 300 group.
			int width = Integer.parseInt(w);
			int height = Integer.parseInt(h);

			final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
			lp.leftMargin = l;
			lp.topMargin = t;
			lp.rightMargin = r;
			lp.bottomMargin = b;

			lp.width = width;
			lp.height = height;
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always reports the menu item as not handled.
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public SuperSummerFragment getFragment() {
		return null;
	}

	@Override
	public Activity getActivity() {
		return null;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public WebContainer getWebContainer() {
		return null;
	}

	@Override
	public String getFrameID() {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	}

}
