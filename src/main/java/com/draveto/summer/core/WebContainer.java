package com.draveto.summer.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.draveto.summer.application.YYSApplication;
import com.draveto.summer.cordovaex.SummerInterface;
import com.draveto.summer.summerbridge.SummerExposedJsApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.json.JSONException;

/**
 * One Cordova web view in a frame, set up from res/xml/config.xml as CordovaActivity sets up its
 * own, with the frame's host calls passed on to Cordova. Messages the web view posts (such as
 * "onPageFinished") reach the listeners added for them.
 */
public class WebContainer extends ContainerImpl implements JavascriptInvoker {

	/** The name pages reach SummerExposedJsApi under. */
	public static final String JS_API_NAME = "summerBridge";

	private final FrameView mFrameView;
	private final Map<String, List<UIContainerListener>> mListeners = new HashMap<String, List<UIContainerListener>>();
	private CordovaWebView mWebView;
	private FrameCordovaInterface mCordovaInterface;
	private CordovaPreferences mPreferences;
	private String mLaunchUrl;

	public WebContainer(FrameView frameView) {
		super(frameView.getActivity(), frameView.getFragment() == null ? null : frameView.getFragment().getFrameManager());
		mFrameView = frameView;
	}

	private class FrameCordovaInterface extends CordovaInterfaceImpl implements SummerInterface {
		FrameCordovaInterface() {
			super(mCtx);
		}

		@Override
		public FrameView getFrameView() {
			return mFrameView;
		}

		boolean awaitsResult() {
			return activityResultCallback != null;
		}

		@Override
		public Object onMessage(String id, Object data) {
			List<UIContainerListener> listeners = mListeners.get(id);
			if (listeners != null) {
				for (UIContainerListener listener : new ArrayList<UIContainerListener>(listeners)) {
					listener.doEvent(data);
				}
			}
			if ("exit".equals(id)) {
				mCtx.finish();
			}
			return null;
		}
	}

	public void initContainer(Bundle savedInstanceState) {
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(mCtx);
		mPreferences = parser.getPreferences();
		mLaunchUrl = parser.getLaunchUrl();
		ArrayList<PluginEntry> pluginEntries = parser.getPluginEntries();

		mCordovaInterface = new FrameCordovaInterface();
		onCreate(savedInstanceState);
		mWebView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(mCtx, mPreferences));
		mWebView.init(mCordovaInterface, pluginEntries, mPreferences);
		mCordovaInterface.onCordovaInit(mWebView.getPluginManager());
		WebView.setWebContentsDebuggingEnabled(YYSApplication.getDebug());
		((WebView) mWebView.getView()).addJavascriptInterface(new SummerExposedJsApi(mCtx, mFrameView), JS_API_NAME);
	}

	@Override
	public CordovaPreferences getPreferences() {
		return mPreferences;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mCordovaInterface.restoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		mWebView.onNewIntent(intent);
	}

	@Override
	public void onResume() {
		mWebView.handleResume(keepRunning());
	}

	@Override
	public void onStop() {
		mWebView.handleStop();
	}

	@Override
	public void onStart() {
		mWebView.handleStart();
	}

	@Override
	public void onDestroy() {
		mWebView.handleDestroy();
	}

	@Override
	public void onPause() {
		mWebView.handlePause(keepRunning() || mCordovaInterface.awaitsResult());
	}

	private boolean keepRunning() {
		return mPreferences.getBoolean("KeepRunning", true);
	}

	@Override
	public void loadUrl(String url) {
		mWebView.loadUrlIntoView(url, true);
	}

	@Override
	public void loadDefaultUrl() {
		loadUrl(mLaunchUrl);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		mCordovaInterface.setActivityResultRequestCode(requestCode);
		mCtx.startActivityForResult(intent, requestCode, options);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		mCordovaInterface.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mWebView.getPluginManager().postMessage("onCreateOptionsMenu", menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mWebView.getPluginManager().postMessage("onPrepareOptionsMenu", menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mWebView.getPluginManager().postMessage("onOptionsItemSelected", item);
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		mCordovaInterface.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mWebView.getPluginManager().onConfigurationChanged(newConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			mCordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The engine's SystemWebView.
	 */
	@Override
	public ViewGroup getViewGroup() {
		return (ViewGroup) mWebView.getView();
	}

	@Override
	public void addEventListener(String event, UIContainerListener listener) {
		List<UIContainerListener> listeners = mListeners.get(event);
		if (listeners == null) {
			listeners = new ArrayList<UIContainerListener>();
			mListeners.put(event, listeners);
		}
		listeners.add(listener);
	}
}
