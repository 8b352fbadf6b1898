package com.draveto.summer.core2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovex.uap.um.core.UMActivity;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.resource.SummerRes;

import java.io.File;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity every window lives in. Its root window, a SuperSummerFragment with window id
 * "root", shows the page its params name; the windows opened from it are fragments over it. An
 * intent that brings a "url" gives the params from its extras. Pages load from the intent's
 * "AndroidFilePath", else from the updated web app when it holds a www, else from the assets.
 * The host's results, permissions, intents and focus go to the window on top (configuration
 * changes reach every window through the fragment manager).
 */
public class SuperSummerActivity extends UMActivity {

    public static final String ROOT_WINDOW_ID = "root";

    /** Whether a launch view covers the window until the root page has loaded. */
    protected boolean isShowLaunch = true;
    /** The root window's params. */
    protected JSONObject params;

    private String mAndroidFilePath = "file:///android_asset/www/";
    private View mLaunchView;

    @Override
    public String getContextName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summer);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("url")) {
            params = new JSONObject();
            for (String key : extras.keySet()) {
                try {
                    params.put(key, extras.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (extras != null && extras.getString("AndroidFilePath") != null) {
            mAndroidFilePath = extras.getString("AndroidFilePath");
        } else if (new File(SummerRes.getWebAppLocation() + "/www").exists()) {
            // the pages of the last update, as the windows opened later load them
            mAndroidFilePath = "file://" + SummerRes.getWebAppLocation() + "/www/";
        }
        onInit(savedInstanceState);
    }

    /**
     * The window's own set-up, run at the end of onCreate: the launch view.
     */
    public void onInit(Bundle savedInstanceState) {
        if (isShowLaunch) {
            TextView launch = new TextView(this);
            launch.setText(getApplicationInfo().loadLabel(getPackageManager()));
            launch.setTextColor(Color.WHITE);
            launch.setTextSize(24);
            launch.setGravity(Gravity.CENTER);
            launch.setBackgroundColor(Color.rgb(0x1E, 0x6F, 0xD9));
            mLaunchView = launch;
            ((ViewGroup) findViewById(R.id.frame_view)).addView(launch,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The root window is loaded once onCreate, a subclass's included, has set the params.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getFragmentByWindowID(ROOT_WINDOW_ID) == null) {
            loadRootWindow();
        }
    }

    private void loadRootWindow() {
        SuperSummerFragment root = SuperSummerFragment.newInstance();
        root.setParam(params);
        root.setWindowId(ROOT_WINDOW_ID);
        DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
        defaultHorizontalAnimator.setAnimation("none", "none", "0");
        setFragmentAnimator(defaultHorizontalAnimator);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, root, root.getClass().getName() + ROOT_WINDOW_ID)
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        if (SummerRes.fragmentsList.isEmpty()) {
            // the shown windows, the root first
            SummerRes.fragmentsList.addLast(root);
        }
        if (params != null && params.has("pageParam")) {
            root.getFrameView().setPreferencesParameter(params.optString("pageParam"));
        }
        root.getFrameView().addEventListener("onPageFinished", new UIContainerListener() {
            @Override
            public void doEvent(Object... args) {
                if (mLaunchView != null) {
                    ((ViewGroup) mLaunchView.getParent()).removeView(mLaunchView);
                    mLaunchView = null;
                }
            }
        });
    }

    public String getmAndroidFilePath() {
        return mAndroidFilePath;
    }

    public void setmAndroidFilePath(String androidFilePath) {
        mAndroidFilePath = androidFilePath;
    }

    /**
     * The window with that id, hidden ones included; null when there is none.
     */
    public SuperSummerFragment getFragmentByWindowID(String windowId) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SuperSummerFragment
                    && windowId.equals(((SuperSummerFragment) fragment).getWindowId())) {
                return (SuperSummerFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The last window shown, the root when no other is.
     */
    private SuperSummerFragment getTopFragment() {
        SuperSummerFragment top = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SuperSummerFragment && !fragment.isHidden()) {
                top = (SuperSummerFragment) fragment;
            }
        }
        return top;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SuperSummerFragment top = getTopFragment();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SuperSummerFragment top = getTopFragment();
        if (top != null) {
            top.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SuperSummerFragment top = getTopFragment();
        if (top != null) {
            top.onNewIntent(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SuperSummerFragment top = getTopFragment();
        if (top != null) {
            top.onWindowFocusChanged(hasFocus);
        }
    }
}
