/*
 * Hosts one web container inside a transparent FrameLayout and forwards activity and fragment
 * lifecycle, menu, permission and result callbacks to it. Instances come from newInstance, which
 * also attaches the owning fragment. The container is created by the first loadUrl; until then
 * each forwarding method does nothing and getWebContainer returns null.
 */
package com.draveto.summer.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.core2.SuperSummerFragment;

public class YYFrameView extends FrameLayout implements FrameView {

  /**
   * Null until the first loadUrl; the null checks in every forwarding method below depend on that.
   */
  private WebContainer web = null;

  private final String mFrameID;
  /**
   * Set by newInstance and used by loadUrl to turn relative paths into full ones.
   */
  protected SuperSummerFragment mFragment = null;

  protected YYFrameView(Context ctx, String frameId) {

    super(ctx);

    initCtl(ctx, 0x3);

    mFrameID = frameId;

  }

  private void initCtl(Context ctx, int type) {

    setBackgroundColor(Color.TRANSPARENT);
  }

  /*
   * 设置缺省页面的参数
   */

  public void setPreferencesParameter(String params) {
    // Calls made before the first loadUrl are dropped, because no container exists yet to hold the
    // preference.
    if (web != null)
      this.web.getPreferences().set("pageParam", params);
  }

  public void addEventListener(String event, UIContainerListener listener) {

    // Listeners added before the first loadUrl are dropped for the same reason.
    if (web != null) {
      web.addEventListener(event, listener);
    }
  }

  public void loadUrl(String url) {
    boolean isNeedAddView = false;
    // The first call creates and initialises the container; later calls reuse it and only load a
    // new address.
    if (web == null) {
      isNeedAddView = true;
      web = new WebContainer(this);
      web.initContainer(null);
    }

    if (url == null) {
      web.loadDefaultUrl();
    } else if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:")) {
      // 相对路径按页面所在目录加载
      web.loadUrl(mFragment.getmAndroidFilePath() + url);

    } else {
      web.loadUrl(url);
    }
    // From API 21 on, the container's view is drawn through a hardware layer.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      this.web.getViewGroup().setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
    }
    // Only the call that created the container adds its view, so repeated loads never stack a
    // second view.
    if (isNeedAddView) {
      addView(this.web.getViewGroup(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F));
    }
  }

  @Override
  public String getFrameID() {
    return mFrameID;
  }

  public static YYFrameView newInstance(Activity ctx, SuperSummerFragment fragment, String frameId) {
    // With a null activity, the fragment's context is used instead.
    YYFrameView result = new YYFrameView(ctx == null ? fragment.getContext() : ctx, frameId);
    result.mFragment = fragment;

    return result;

  }

  @Override
  public Activity getActivity() {

    // Casts the context given at construction, so a context that is not an Activity makes this
    // throw ClassCastException.
    return (Activity) getContext();
  }

  public SuperSummerFragment getFragment() {
    return this.mFragment;
  }

  @Override
  public View getView() {

    return this;
  }

  @Override
  public void onPause() {
    if (web != null) {
      web.onPause();
    }

  }

  @Override
  public void onResume() {
    if (web != null) {
      web.onResume();
    }

  }

  @Override
  public void onStop() {
    if (web != null) {
      web.onStop();
    }

  }

  @Override
  public void onStart() {
    if (web != null) {
      web.onStart();
    }

  }

  @Override
  public void onDestroy() {
    if (web != null) {
      web.onDestroy();
    }

  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    if (web != null) {
      web.startActivityForResult(intent, requestCode, options);
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (web != null) {
      web.onActivityResult(requestCode, resultCode, intent);
    }

  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    if (web != null) {
      web.onPrepareOptionsMenu(menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Without a container, the item is reported as not handled.
    if (web != null) {
      return web.onOptionsItemSelected(item);
    }
    return false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (web != null) {
      web.onSaveInstanceState(outState);
    }
  }

  @Override
  public WebContainer getWebContainer() {
    return web;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    if (web != null) {
      web.onConfigurationChanged(newConfig);
    }
    
  }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (web != null) {
      web.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
	}


}
