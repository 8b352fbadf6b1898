/*
 * Abstract activity that the runtime builds on. Each instance owns one UMContext for its bound
 * values and forwards activity results to a single listener. It runs actions through
 * ServiceInvoker. Subclasses supply getContextName and may override onDatabinding.
 */
package com.galnovex.uap.um.core;

import android.content.Intent;

import com.galnovex.uap.um.base.UMEventArgs;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the runtime's activities: a named context whose bound values live in a UMContext, whose
 * actions run as services, and whose activity results go to the listener last set.
 */
public abstract class UMActivity extends SupportActivity {

	private OnUMActivityResultListener mResultListener;
	private final UMContext mUMContext = new UMContext();

	public abstract String getContextName();

	public UMContext getUMContext() {
		return mUMContext;
	}

	public void setOnUMActivityResultListener(OnUMActivityResultListener listener) {
		// Replaces any earlier listener; null stops forwarding.
		mResultListener = listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The listener receives each result after the superclass has handled it.
		if (mResultListener != null) {
			mResultListener.onUMActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Called after the context's values changed, so that the views bound to them can show them.
	 */
	public void onDatabinding() {
	}

	/**
	 * Runs the action, a "Service.method" name, as a service with these arguments.
	 */
	public void run(String action, UMEventArgs args) {
		// The service's return value is dropped, and a failure reaches only the args' callback.
		ServiceInvoker.run(action, args);
	}
}
