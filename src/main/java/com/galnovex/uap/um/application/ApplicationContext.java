/*
 * Holds one process-wide instance, made from the context first passed to getCurrent. Later calls
 * return that instance and ignore their own context.
 */
package com.galnovex.uap.um.application;

import android.content.Context;

import com.draveto.summer.util.FileUtils;

/**
 * The running application as the runtime sees it: its screen density and its application ID, the
 * manifest meta-data "applicationID" ("" when it has none).
 */
public class ApplicationContext {

	private static ApplicationContext sCurrent;
	/**
	 * Stays 1 until the first getCurrent and is not read again after that.
	 */
	private static float sDensity = 1f;
	private final Context mContext;

	private ApplicationContext(Context ctx) {
		// Keeping the application context means an activity passed in is not held for the life of
		// the process.
		mContext = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
		sDensity = ctx.getResources().getDisplayMetrics().density;
	}

	public static synchronized ApplicationContext getCurrent(Context ctx) {
		if (sCurrent == null) {
			sCurrent = new ApplicationContext(ctx);
		}
		return sCurrent;
	}

	public static float getDensity() {
		return sDensity;
	}

	public String getApplicationID() {
		return FileUtils.getMetaDataValue(mContext, "applicationID");
	}
}
