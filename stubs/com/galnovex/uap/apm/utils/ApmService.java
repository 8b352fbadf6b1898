/*
 * Stand-in for the APM (page-timing monitor) SDK, which cannot be had: it times each page from
 * start to render to end in memory and writes the timings to the log.
 */
package com.galnovex.uap.apm.utils;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.draveto.summer.resource.SummerRes;

import java.util.ArrayList;
import java.util.List;

public class ApmService {

	private static final String TAG = "ApmService";
	private static ApmService sInstance;
	private final List<Page> mPages = new ArrayList<Page>();

	private static class Page {
		final String name;
		final Fragment fragment;
		final long start = SystemClock.uptimeMillis();
		long rendered;

		Page(String name, Fragment fragment) {
			this.name = name;
			this.fragment = fragment;
		}
	}

	public static synchronized ApmService getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ApmService();
		}
		return sInstance;
	}

	public void init(Application application) {
		Log.d(TAG, "monitoring " + application.getPackageName());
	}

	public synchronized void startPage(String name, Fragment fragment) {
		mPages.add(new Page(name, fragment));
	}

	public synchronized void renderedPage(Fragment fragment) {
		Page page = find(fragment);
		if (page != null && page.rendered == 0) {
			page.rendered = SystemClock.uptimeMillis();
			Log.d(TAG, page.name + " rendered in " + (page.rendered - page.start) + " ms");
		}
	}

	public synchronized void endPage(Fragment fragment) {
		Page page = find(fragment);
		if (page != null) {
			end(page);
		}
	}

	/**
	 * Ends the page of the shown window at that place, the root first (SummerRes.fragmentsList).
	 */
	public synchronized void endPage(int index) {
		if (index >= 0 && index < SummerRes.fragmentsList.size()) {
			endPage(SummerRes.fragmentsList.get(index));
		}
	}

	private void end(Page page) {
		mPages.remove(page);
		Log.d(TAG, page.name + " shown for " + (SystemClock.uptimeMillis() - page.start) + " ms");
	}

	private Page find(Fragment fragment) {
		for (Page page : mPages) {
			if (page.fragment == fragment) {
				return page;
			}
		}
		return null;
	}
}
