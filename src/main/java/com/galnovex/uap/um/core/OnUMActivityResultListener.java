/*
 * Callback through which UMActivity.onActivityResult hands on each activity result, together with
 * the activity that received it.
 */
package com.galnovex.uap.um.core;

import android.content.Intent;

/**
 * Receives the results of the activities a UMActivity starts.
 */
public interface OnUMActivityResultListener {

	void onUMActivityResult(UMActivity activity, int requestCode, int resultCode, Intent data);
}
