/*
 * Hosts a pull-to-refresh wrapper (YYScrollViewMain) whose inner ScrollView holds a WebContainer's
 * view, so a page can scroll and refresh inside a frame. The constructor builds the wrapper and
 * the ScrollView, but the WebContainer is created only on the first loadUrl. Methods that use the
 * web field therefore need loadUrl to have run first: event listeners, preferences, setRect and
 * the forwarded lifecycle callbacks. A background color chosen earlier is kept in backgroundAll
 * and applied to the web view once it exists.
 */
package com.draveto.summer.control.scrollview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.core2.SuperSummerFragment;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebView;

public class YYScrollView extends FrameLayout  implements FrameView{
	private static final String TAG = "com.draveto.summer.control.YYScrollView";
	public static final int HEADER = 1; // 头部刷新
	public static final int FOOTER = 2; // 底部刷新
	private Rect webRect = new Rect(0, 0, 0, 0);
	/**
	 * Created lazily by loadUrl and reused for later URLs; YYPagerView.initWebContainer reads it
	 * through getWebContainer.
	 */
	private WebContainer web = null;

	private SuperSummerFragment mFragment = null;

	private YYScrollViewMain yyScrollViewBase = null;
	private ScrollView  scrollView = null;
	private CordovaPreferences mCordovaPreferences = null;
	
	/**
	 * -1 marks that no color has been chosen; loadUrl applies any other value to the web view.
	 */
	private int backgroundAll = -1;

	private String mFrameID;//子控件的id，完整路径
	/**
	 * Falls back to the fragment's context when no activity is given. The fragment is needed
	 * later, because loadUrl prefixes relative URLs with its file path.
	 */
	public static YYScrollView newInstance(Activity ctx, SuperSummerFragment fragment, String frameID){

		YYScrollView yyScrollView = new YYScrollView(ctx == null?fragment.getContext():ctx);
		yyScrollView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		yyScrollView.mFragment = fragment;
		yyScrollView.mFrameID = frameID;
		return yyScrollView;
	}

	@Override
	public SuperSummerFragment getFragment() {
		return mFragment;
	}


	@Override
	public Activity getActivity() {
		return (Activity) getContext();
	}

	private YYScrollView(Context context) {
		// The default mode 3 is passed unchanged to YYScrollViewMain. HEADER and FOOTER are 1 and
		// 2.
		this(context, 3);
	}


	private YYScrollView(Context context, int mode) {
		super(context);
		initCtl(context, mode);
	}

	/**
	 * Returns the ScrollView inside the refresh wrapper, which becomes the web view's parent once
	 * loadUrl has run.
	 */
	public ScrollView getRefreshableView() {
		return scrollView;
	}

	/**
	 * This view starts with a white background. fillViewport stretches the scroll content to at
	 * least the visible height. The refresh wrapper is added filling this view.
	 */
	private void initCtl(Context context, int mode) {
		this.setBackgroundColor(Color.WHITE);
		yyScrollViewBase = new YYScrollViewMain(context,  mode);
		scrollView = yyScrollViewBase.getRefreshableView();
		scrollView.setFillViewport(true);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(yyScrollViewBase, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}


	public void onRefreshComplete() {
		yyScrollViewBase.onRefreshComplete();
	}
	
	public WebContainer getWebContainer(){
		return web;
	}
	
	@Override
	public String getFrameID() {
		return mFrameID;
	}

	/**
	 * Caches the preferences object it modifies, so getPreferencesParameter returns null until
	 * this has been called once.
	 */
	public void setPreferencesParameter(String value){
		mCordovaPreferences = web.getPreferences();
		web.getPreferences().set("pageParam", value);
	}

	public CordovaPreferences getPreferencesParameter(){
		return mCordovaPreferences;
	}
	
	public void addEventListener(String eventName,  UIContainerListener listener) {
		web.addEventListener(eventName,  listener);
	}
 
	private LinearLayout ll = null;
	public void setTouchscreenBlocksFocus(boolean touchscreenBlocksFocus) {
		super.setTouchscreenBlocksFocus(touchscreenBlocksFocus);
	}

	public void loadUrl(String absoluteUrl){
		
		// On the first call it builds the container and adds its view group to the ScrollView.
		// Later calls only load a new URL into that same container, so no second view is ever
		// added.
		if(web==null){
			web = new WebContainer(this);
			web.initContainer(null);
			// http and https URLs load as given; anything else is appended to the fragment's
			// Android file path. For example, "index.html" becomes that path followed by
			// "index.html".
			if(absoluteUrl.startsWith("http://") || absoluteUrl.startsWith("https://")){
				web.loadUrl(absoluteUrl);
			}else{
				web.loadUrl(mFragment.getmAndroidFilePath() + absoluteUrl);
			}
			
			scrollView.addView(web.getViewGroup(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}else{
			if(absoluteUrl.startsWith("http://") || absoluteUrl.startsWith("https://")){
				web.loadUrl(absoluteUrl);
			}else{
				web.loadUrl(mFragment.getmAndroidFilePath() + absoluteUrl);
			}
		}
		// Runs on every load; the cast needs the container's view group to be a Cordova
		// SystemWebView.
		yyScrollViewBase.setWebView((SystemWebView) web.getViewGroup());
		// Applies a color that setBackgroundAll stored before the web view existed.
		if(backgroundAll != -1){
			web.getViewGroup().setBackgroundColor(backgroundAll);
		}
	}
	
	public void showWebView(){
	}
	@Override
	public View getView() {
		return this;
	}
	/**
	 * Follows the same "auto" rules as YYPagerView.setRect, but each explicit size is also written
	 * to the inner ScrollView, and the web field must already exist. With w="200", h="auto", a
	 * width of 200 goes to this view, the ScrollView and the web view group, and all heights stay
	 * as they were.
	 */
	public void setRect(int x, int y, int x2, int y2, String w, String h) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		lp.rightMargin = x2;
		lp.bottomMargin = y2;
		if(w.equals("auto")&&!h.equals("auto")){
			lp.height = Integer.parseInt(h);
			scrollView.getLayoutParams().height = Integer.parseInt(h);
			web.getViewGroup().getLayoutParams().height = Integer.parseInt(h);
		}else if(!w.equals("auto")&&h.equals("auto")){
			lp.width = Integer.parseInt(w);
			scrollView.getLayoutParams().width =  Integer.parseInt(w);
			web.getViewGroup().getLayoutParams().width =  Integer.parseInt(w);
		}else if(!w.equals("auto")&&!h.equals("auto")){
			lp.width = Integer.parseInt(w);
			lp.height = Integer.parseInt(h);
			scrollView.getLayoutParams().width =  Integer.parseInt(w);
			scrollView.getLayoutParams().height = Integer.parseInt(h);
			web.getViewGroup().getLayoutParams().width =  Integer.parseInt(w);
			web.getViewGroup().getLayoutParams().height = Integer.parseInt(h);
		}
	}
	
	/**
	 * 设置背景颜色
	 * @param backgroundAll
	 */
	public void setBackgroundAll(int backgroundAll){
		// Paints this frame, the wrapper and the ScrollView, so the same color shows behind the
		// page at every layer.
		this.backgroundAll = backgroundAll;
		super.setBackgroundColor(backgroundAll);
		yyScrollViewBase.setBackgroundColor(backgroundAll);
		scrollView.setBackgroundColor(backgroundAll);
		// before loadUrl the color is applied to the web view when it is created
		if(web != null){
			web.getViewGroup().setBackgroundColor(backgroundAll);
		}
	}

	  /**
	   * This and the callbacks below forward unchanged to the container, which loadUrl must
	   * already have created.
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


		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			web.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
}
