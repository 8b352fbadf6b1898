/*
 * Contract for one frame inside a Summer fragment. It exposes the owning fragment, the activity,
 * the root View, the web container and the frame id. It also receives lifecycle, activity result,
 * menu, state-saving, configuration and permission callbacks forwarded from its host.
 */
package com.draveto.summer.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.draveto.summer.core2.SuperSummerFragment;

public interface FrameView {

	public SuperSummerFragment getFragment();
	
	public Activity getActivity();

	View getView();
	
	public WebContainer getWebContainer();
	
	public String getFrameID();
	
	public void onPause();
	public void onResume();
	public void onStop();
	public void onStart();
	public void onDestroy();
	public void startActivityForResult(Intent intent, int requestCode, Bundle options);
	public void onActivityResult(int requestCode, int resultCode, Intent intent);
	public void onPrepareOptionsMenu(Menu menu);
	public boolean onOptionsItemSelected(MenuItem item);
	public void onSaveInstanceState(Bundle savedInstanceState);
	public void onConfigurationChanged(Configuration newConfig);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	
}
