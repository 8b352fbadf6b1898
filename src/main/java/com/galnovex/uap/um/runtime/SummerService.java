/*
 * Service methods that change the activity's window, reached by name through ServiceInvoker as
 * SummerService.method.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;

/**
 * Window-wide settings a page may change.
 */
public class SummerService {

	/**
	 * "statusBarStyle": "dark" gives the status bar dark icons, "light" light ones (API 23 and
	 * up), as SuperSummerFragment.setWindAttr does for a full-screen window.
	 */
	public static void setStatusBarStyle(UMEventArgs args) {
		final String style = args.getString("statusBarStyle");
		final Activity activity = args.getUMActivity();
		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so earlier versions return without
		// change; so does a call without an activity.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null) {
			return;
		}
		// The decor view is changed on the UI thread because the service may be called from
		// another thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				View decor = activity.getWindow().getDecorView();
				if ("dark".equals(style)) {
					// setSystemUiVisibility replaces all flags, so both branches keep
					// LAYOUT_FULLSCREEN; any other style changes nothing.
					decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				} else if ("light".equals(style)) {
					decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				}
			}
		});
	}
}
