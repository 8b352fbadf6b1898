/*
 * Wraps a full-size FrameLayout around a WebContainer that it borrows from a YYScrollView instead
 * of creating one. It forwards event registration, sizing, and each host lifecycle and result
 * callback to that container. Build it with newInstance, then call initWebContainer before any
 * method that reads the web field.
 */
package com.draveto.summer.control.scrollview;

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
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.core2.SuperSummerFragment;

/**
 * 轮播组件
 */
public class YYPagerView extends FrameLayout implements FrameView{
	private static final String TAG = "com.draveto.summer.control.YYViewPager";

	/**
	 * Stays null until initWebContainer runs; after that it is the same container the scroll view
	 * uses, so calls here also act on that scroll view's page.
	 */
	private WebContainer web = null;
	/**
	 * Uses the fragment's context only when no activity is given, and getActivity later casts that
	 * context to Activity. The FrameLayout.LayoutParams set here are margin params, which the cast
	 * in setRect relies on.
	 */
	public static YYPagerView newInstance(Activity ctx, SuperSummerFragment fragment, String frameID){
		YYPagerView yyPagerView = new YYPagerView(ctx == null?fragment.getContext():ctx);
		
		yyPagerView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		yyPagerView.mFragment = fragment;
		yyPagerView.mFrameID = frameID;
		return yyPagerView;
	}
	

	private SuperSummerFragment mFragment;
	private String mFrameID;
	
	private int backgroundAll = -1;
	
	private  YYPagerView(Context context) {
		super(context);
	}

	/**
	 * Copies whatever the scroll view holds at this moment, which is null if that view's loadUrl
	 * has not run yet.
	 */
	public void initWebContainer(YYScrollView va){
		this.web = va.getWebContainer();
	}

	public void setBackgroundAll(int backgroundAll){
		this.backgroundAll = backgroundAll;
		super.setBackgroundColor(backgroundAll);
	}

	public void addEventListener(String eventName, UIContainerListener listener) {
		web.addEventListener(eventName,  listener);
	}

	/**
	 * Margins are always applied, and any size other than "auto" must parse as an int. For
	 * example, w="auto", h="300" sets only the height to 300, on both this view and the
	 * container's view group. With w=h="auto", only the margins change.
	 */
	public void setRect(int x, int y, int x2, int y2, String w, String h) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		lp.rightMargin = x2;
		lp.bottomMargin = y2;
		if(w.equals("auto")&&!h.equals("auto")){
			lp.height = Integer.parseInt(h);
			web.getViewGroup().getLayoutParams().height = Integer.parseInt(h);
		}else if(!w.equals("auto")&&h.equals("auto")){
			lp.width = Integer.parseInt(w);
			web.getViewGroup().getLayoutParams().width =  Integer.parseInt(w);
		}else if(!w.equals("auto")&&!h.equals("auto")){
			lp.width = Integer.parseInt(w);
			lp.height = Integer.parseInt(h);
			web.getViewGroup().getLayoutParams().width =  Integer.parseInt(w);
			web.getViewGroup().getLayoutParams().height = Integer.parseInt(h);
		}
		
	}

	@Override
	public SuperSummerFragment getFragment() {
		return mFragment;
	}


	@Override
	public Activity getActivity() {
		return (Activity) getContext();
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
		return mFrameID;
	}
	
	
	/**
	 * This and the callbacks below pass their arguments straight to the shared container.
	 */
	public void onPause() {
		web.onPause();
	}


	public void onResume() {
		web.onResume();
	}


	public void onStop() {
		web.onStop();
		
	}

	@Override
	public void onStart() {
	  web.onStart();
	}

	@Override
	public void onDestroy() {
		web.onDestroy();
	}


	public void startActivityForResult(Intent intent, int what, Bundle options) {
		web.startActivityForResult(intent, what, options);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		web.onActivityResult(requestCode, resultCode, intent);
	}

	public void onPrepareOptionsMenu(Menu menu) {
		web.onPrepareOptionsMenu(menu);
	}


	public boolean onOptionsItemSelected(MenuItem item) {
		return web.onOptionsItemSelected(item);
	}


	public void onSaveInstanceState(Bundle savedInstanceState) {
		web.onSaveInstanceState(savedInstanceState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		web.onConfigurationChanged(newConfig);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		web.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
	}
	
}
