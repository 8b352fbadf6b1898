/*
 * Abstract UIContainer base that holds the activity, the shared FrameViewManager and a string id,
 * which stays empty until setId is called.
 */
package com.draveto.summer.core;

import android.app.Activity;

public abstract class ContainerImpl implements UIContainer{

	protected Activity mCtx = null;
	protected FrameViewManager mManager;
	private String mId = "";
	
	public String getId(){
		return mId;
	}
	
	public void setId(String _id){
		mId = _id;
	}
	
	public ContainerImpl(Activity ctx, FrameViewManager m){
		mCtx = ctx;
		mManager = m;
	}
	
	public FrameViewManager getFrameViewManager(){
		return mManager;
	}
}
