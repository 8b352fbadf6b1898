package com.draveto.summer.core;

import com.draveto.summer.core2.SuperSummerActivity;

/**
 * A window activity whose scripts run in its root window.
 */
public abstract class SummerActivity extends SuperSummerActivity implements JavascriptInvoker {

	public FrameViewManager getFrameViewManager() {
		return getFragmentByWindowID("root").getFrameManager();
	}

	@Override
	public void loadUrl(String url) {
		getFragmentByWindowID("root").getFrameView().getWebContainer().loadUrl(url);
	}
}
