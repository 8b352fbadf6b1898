/*
 * Base Cordova plugin that finds the Summer fragment, window invoker, frame manager and activity
 * that its subclasses act on. The no-argument getFragment reads the fragment from the Cordova
 * interface when that interface is a SummerInterface. getFragment(uuid) looks a window up on the
 * hosting SuperSummerActivity and falls back to the no-argument lookup for an empty id.
 * getSummerInvoker and getFrameViewManager both build on getFragment.
 */
package com.draveto.summer.cordovaex;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.draveto.summer.core.FrameViewManager;
import com.draveto.summer.core2.SummerInvoker;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.core2.SuperSummerFragment;

import org.apache.cordova.CordovaPlugin;

public class SummerPlugin extends CordovaPlugin {

	public SuperSummerFragment getFragment(){
		if(this.cordova instanceof SummerInterface){
			return ((SummerInterface)this.cordova).getFrameView().getFragment();
		}
		return null;
	}
	
	public SuperSummerFragment getFragment(String uuid){
		// An activity of another type yields null even for an empty uuid, because this check runs
		// before the fallback.
		if(!(cordova.getActivity() instanceof SuperSummerActivity)){
			return null;
		}
		if(TextUtils.isEmpty(uuid)){
			return getFragment();
		}
		return ((SuperSummerActivity)cordova.getActivity()).getFragmentByWindowID(uuid);
	}
	
	public SummerInvoker getSummerInvoker(){
		Fragment f = getFragment();
		// Returns null both when no fragment resolves and when the fragment does not implement
		// SummerInvoker, so callers check for null.
		if(f != null && f instanceof SummerInvoker){
			return (SummerInvoker)f;
		}
		
		return null;
	}
	
	public FrameViewManager getFrameViewManager(){
		return getFragment().getFrameManager();
	}

	
	public Activity getActivity(){
		return this.cordova.getActivity();
	}
	
	/**
	 * Runs the action on the UI thread of the host activity, if there is one.
	 * @param action to perform on UI thread
	 */
	public void runOnUiThread(Runnable action) {
		Activity ctx = getActivity();
		if (ctx != null) {
			ctx.runOnUiThread(action);
		}
	}
}
