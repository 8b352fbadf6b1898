/*
 * Maps frame ids to FrameView instances held by soft references, for an activity that is held
 * weakly. A frame added here can be reclaimed under memory pressure, so getFrame may return null
 * for an id that hasFrame still reports as present.
 */
package com.draveto.summer.core;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class FrameViewManager {

	private HashMap<String,SoftReference<FrameView>> _childs = new HashMap<String, SoftReference<FrameView>>();
	private WeakReference<Activity> _ctx = null;
	
	public FrameViewManager(Activity ctx){
		_ctx = new WeakReference<Activity>(ctx);
	}
	
	/**
	 * @return the content
	 */
	private Activity getContent() {
		return _ctx.get();
	}
	
	public FrameView removeFrame(String id){
		return _childs.remove(id).get();
	}
	
	public FrameView getFrame(String id){
		SoftReference<FrameView> fv = _childs.get(id);
		if(fv == null){
			return null;
		}
		
		return fv.get();
	}
	
	public void addFrame(String id, FrameView frame){
		_childs.put(id, new SoftReference<FrameView>(frame));
	}
	
	public boolean hasFrame(String id){
		return _childs.containsKey(id);
	}
}
