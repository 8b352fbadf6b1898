package com.draveto.summer.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import org.apache.cordova.CordovaPreferences;

/**
 * Contract for a page container driven by its host. It receives the host's lifecycle, menu, result
 * and permission callbacks, and it exposes its view group and Cordova preferences.
 */
public interface UIContainer {
	
	String getId();
	
	void setId(String _id);
	
	public CordovaPreferences getPreferences();
	
	/**
	 * Called when the activity is first created.
	 */
	void onCreate(Bundle savedInstanceState);

	/**
	 * Called when the activity receives a new intent.
	 */
	void onNewIntent(Intent intent);
	/**
	 * Called when the activity will start interacting with the user.
	 */
	public void onResume();

	/**
	 * Called when the activity is no longer visible to the user.
	 */
	public void onStop();

	/**
	 * Called when the activity is becoming visible to the user.
	 */
	public void onStart();

	/**
	 * The final call you receive before your activity is destroyed.
	 */
	public void onDestroy();

	/**
	 * Called when the host is paused. This comes before onStop, and the container may become
	 * visible again without being recreated.
	 */
	public void onPause();
	
	/**
	 * Load the specified URL in the Cordova webview.
	 *
	 * @param url               The URL to load.
	 */
	void loadUrl(String url);
	
	public void onWindowFocusChanged(boolean hasFocus);

    /**
     * Called by the system to launch an activity
     *
     * @param Intent intent;
     * @param int requestCode
     * @param Bundle options
     */
	public void startActivityForResult(Intent intent, int requestCode, Bundle options);

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode       The request code originally supplied to startActivityForResult(),
     *                          allowing you to identify who this result came from.
     * @param resultCode        The integer result code returned by the child activity through its setResult().
     * @param intent            An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
	public void onActivityResult(int requestCode, int resultCode, Intent intent);
	
	public boolean onCreateOptionsMenu(Menu menu);

	public boolean onPrepareOptionsMenu(Menu menu);

	public boolean onOptionsItemSelected(MenuItem item);
	public void onSaveInstanceState(Bundle savedInstanceState);
	public void onConfigurationChanged(Configuration newConfig);
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	/**
	 * The view group the container draws into. The host adds it to its own layout.
	 */
	public ViewGroup getViewGroup();
	public void loadDefaultUrl();
	/**
	 * Event names are plain strings such as "onPageFinished". The listener is called with whatever
	 * arguments the container passes for that event.
	 */
	public void addEventListener(String event, UIContainerListener uicl);
}
