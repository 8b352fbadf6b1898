/*
 * Static helpers: isHtml tells pages apart by the .dsl suffix, and init caches the screen density
 * that getSize uses to scale sizes.
 */
package com.draveto.summer.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.galnovex.uap.um.application.ApplicationContext;

public class SummerHelper {
	public static final String ON_PAGE_FINISHED = "onPageFinished";

	/**
	 * 判断是html还是dsl
	 */
	public static boolean isHtml(String url){
		String urlTemp = url.toLowerCase();
		if (urlTemp.endsWith(".dsl")) {
			return false;
		}

		return true;
	}

	/**
	 * Holds -1 until init runs, so calling getSize before init turns 10 into -10.
	 */
	private static float mDensity = -1;
	
	public static float getDensity(){
		return mDensity;
	}
	
	/**
	 * Negative inputs pass through unchanged. With density 2.5, an input of 3 gives 7.5, which is
	 * cut to 7.
	 */
	public static int getSize(int i){
		if(i < 0){
			return i;
		} else {
			return (int)(i * mDensity);
		}
	}
	
	public static void init(Activity ctx){
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		mDensity = dm.density;

		ApplicationContext.getCurrent(ctx);
	}
}
