/*
 * Hosts one app window as a fragment whose root FrameLayout holds a "root" web frame plus any
 * added frames, and applies window flags (status bar, full screen, orientation) taken from the
 * window's JSON options, with metadata values as fallback. Opening a window runs OpenWindowRunner,
 * which builds the new fragment's view and starts loading its URL before the parent starts the
 * fragment. When the page finishes and show is set, ShowWindowRunner finds the window's hidden
 * twin by tag and starts a second fragment that reuses the twin's view. Tags containing
 * "hideframe" mark hidden twins, which skip most lifecycle forwarding and cleanup. The static
 * fromFragment and progress dialog, and SummerRes.fragmentsList, are shared across instances.
 */
package com.draveto.summer.core2;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galnovex.uap.apm.utils.ApmService;
import com.galnovex.uap.um.animation.AnimatorFactory;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.SummerService;
import com.draveto.summer.R;
import com.draveto.summer.SystemBarTintManager;
import com.draveto.summer.control.YYFrameView;
import com.draveto.summer.control.tabbar.CompleTabbar;
import com.draveto.summer.control.tabbar.YYTabbarButton;
import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.FrameViewManager;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.manager.SummerWindowManager;
import com.draveto.summer.plugin.XService;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.AnimationEndCallback;
import com.draveto.summer.util.FileUtils;
import com.draveto.summer.util.KeyBoardListener;
import com.draveto.summer.util.LoadingProgressDialog;
import com.draveto.summer.util.SummerHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SummerInvoker window calls; show, open and close each post a Runnable to the UI
 * thread through _ctx.runOnUiThread, while openSpeechWindow runs on the caller's thread.
 */
public class SuperSummerFragment extends SupportFragment implements SummerInvoker {
    private static final String TAG = SuperSummerFragment.class.getName();

    protected FrameLayout mRootView;
    /**
     * Host activity, set by onAttach and by startFragmentAfterWebView; several methods cast it to
     * SuperSummerActivity, so it must be that type there.
     */
    protected Activity _ctx = null;
    /**
     * Kept so onStop, onDestroy and onStart can unregister and later re-register the same listener
     * object.
     */
    private XService.MySensorEventListener sensorEventListener;

    public void setmRootView(FrameLayout mRootView) {
        this.mRootView = mRootView;
    }

    public FrameLayout getmRootView() {
        return mRootView;
    }

    /**
     * Read from the addBackListener option, default false, when ShowWindowRunner builds the shown
     * fragment.
     */
    private boolean addBack = false; //是否添加返回上一级

    private String currentPageWinId;

    public void set_ctx(Activity _ctx) {
        this._ctx = _ctx;
    }

    public String getmAndroidFilePath() {
        return ((SuperSummerActivity) _ctx).getmAndroidFilePath();
    }

    public FrameViewManager get_frames() {
        return _frames;
    }

    public void set_frames(FrameViewManager _frames) {
        this._frames = _frames;
    }

    /**
     * Registry of this window's frames by id; both view-building paths register the main frame as
     * "root".
     */
    protected FrameViewManager _frames = null;
    protected YYFrameView frameView = null;
    /**
     * The window's JSON options (url, pageParam, fullScreen, statusBarAppearance, orientation,
     * statusBarStyle, isKeep, animation and more); when null, setWindAttr uses metadata values and
     * the root frame loads a null URL.
     */
    protected JSONObject param;

    protected String appid;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean getShow() {
        return isShow;
    }

    //窗口参数
    private JSONObject frameParam;
    /**
     * These hold string values such as "true", "false", "light" or "dark"; the constructor sets
     * defaults and setWindAttr overwrites them whenever it runs with isCreate true.
     */
    private String fullScreen;
    private String statusBarAppearance;
    private String screenOrientation;
    /**
     * Set on a hidden twin once ShowWindowRunner has shown it, so a second showWindow for the same
     * window id returns early.
     */
    private boolean isShow;

    /**
     * The fragment that last ran OpenWindowRunner; being static, it is reachable from the new
     * fragment's ShowWindowRunner, which replaces it when isKeep is false.
     */
    private static SuperSummerFragment fromFragment;

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public String getStatusBarStyle() {
        return statusBarStyle;
    }

    public void setStatusBarStyle(String statusBarStyle) {
        this.statusBarStyle = statusBarStyle;
    }

    private String statusBarStyle; // status bar text colour

    public String getStatusBarAppearance() {
        return statusBarAppearance;
    }

    public String getFullScreen() {
        return fullScreen;
    }

    /**
     * Returns pageParam as a string (optString renders an object as its JSON text), or "" when no
     * options were set.
     */
    public String getPageParam() {
        if (param != null) {
            return param.optString("pageParam");
        } else {
            return "";
        }
    }

    /**
     * Every string flag starts as "false", but onCreateView calls setWindAttr with isCreate true,
     * which replaces them before they are applied.
     */
    public SuperSummerFragment() {
        fullScreen = "false";
        statusBarAppearance = "false";
        statusBarStyle = "false";
        isShow = false;
    }

    /**
     * The arguments bundle stays empty; window options reach the fragment through setParam
     * instead.
     */
    public static SuperSummerFragment newInstance() {
        Bundle args = new Bundle();
        SuperSummerFragment fragment = new SuperSummerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the shown fragment for a hidden twin by sharing the twin's root view and root frame,
     * first detaching the view from its current parent because a view can have only one parent.
     * Frame manager and options are not copied here; ShowWindowRunner sets them.
     */
    public static SuperSummerFragment newInstance(SuperSummerFragment hideFragment) {
        SuperSummerFragment fragment = new SuperSummerFragment();
        View v = hideFragment.mRootView;
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        fragment.mRootView = hideFragment.mRootView;
        fragment.frameView = hideFragment.frameView;

        return fragment;
    }

    /**
     * Non-null only while a sensor listener is registered; onStop, onStart and onDestroy use this
     * null check to decide whether to act.
     */
    private SensorManager mSensorManager;


    public static final String PAGE_PARAM = "pageParam";

    public void setParam(JSONObject param) {
        this.param = param;
    }

    /**
     * Never returns null: without options it returns a new empty object that is not stored, so
     * values put into it are lost.
     */
    public JSONObject getParam() {
        return param == null ? new JSONObject() : param;
    }

    public void setFramePageParam(JSONObject param) {
        this.frameParam = param;
    }

    /**
     * Same as getPageParam, but read from the frame options set by setFramePageParam.
     */
    public String getFramePageParam() {
        if (frameParam != null) {
            return frameParam.optString("pageParam");
        } else {
            return "";
        }
    }

    /**
     * Builds the view before the fragment is attached: a FrameLayout holding the "root" web frame,
     * whose URL starts loading at once. Since mRootView is then non-null, onCreateView later
     * reuses it instead of building another. The parent starts this fragment in one of three ways,
     * and when the page finishes StartFragmentListener may show the window and removes the
     * progress dialog. Returns the new root view.
     */
    public View startFragmentAfterWebView(Activity ctx, SuperSummerFragment parent, boolean isKeep, boolean create, boolean show) {
        Log.d(TAG, "init Fragment View");
        this._ctx = ctx;
        mRootView = new FrameLayout(ctx);
        if (_frames == null) {
            _frames = new FrameViewManager(ctx);
        }

        frameView = YYFrameView.newInstance(ctx, this, "root");
        if (param != null) {
            File file = new File(SummerRes.getWebAppLocation() + "/www");
            if (file.exists()) {
                ((SuperSummerActivity) ctx).setmAndroidFilePath("file://" + SummerRes.getWebAppLocation() + "/www/");
            }
            frameView.loadUrl(param.optString("url"));
        } else {
            frameView.loadUrl(null);
        }

        JSONObject pageParam = param.optJSONObject("pageParam");
        if (pageParam != null) {
            SummerRes.addPageParamJson(pageParam);
        }

        // The frame is registered as "root" before the fragment is started, so lookups by that id
        // work from the first lifecycle call.
        _frames.addFrame("root", frameView);
        mRootView.addView(frameView.getView());

        // create takes precedence and ignores isKeep; otherwise isKeep true pushes this fragment
        // on top of parent, and false pops parent and starts this one in its place.
        if (create) {
            parent.mFragmentation.startHideFragment(R.id.frame_view, this);
        } else if (isKeep) {
            parent.start(this);
        } else {
            parent.startWithPop(this);
        }

        // StartFragmentListener is an inner class created here by the new fragment, so its
        // showWindow call uses this fragment's options and window id.
        frameView.addEventListener("onPageFinished", new StartFragmentListener(parent, this, isKeep, show));
        return mRootView;
    }

    /**
     * Reuses a root view already prepared by startFragmentAfterWebView or
     * newInstance(hideFragment), and builds one here only when none exists. Window attributes are
     * applied with isCreate true on every call; _ctx is already set because onAttach runs before
     * onCreateView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Activity ctx = getActivity();
        setWindAttr(ctx, true);

        if (mRootView == null) { //防止重载
            mRootView = new FrameLayout(ctx);
            // Kept hidden until the root page fires onPageFinished, when the listener below makes
            // it visible.
            mRootView.setVisibility(View.GONE);
            _frames = new FrameViewManager(ctx);

            //创建主frame
            frameView = YYFrameView.newInstance(ctx, this, "root");
            if (param != null) {
                JSONObject pageParam = param.optJSONObject("pageParam");
                if (pageParam != null) {
                    SummerRes.addPageParamJson(pageParam);
                }
                frameView.loadUrl(param.optString("url"));
            } else {
                frameView.loadUrl(null);
            }

            frameView.addEventListener("onPageFinished", new UIContainerListener() {
                @Override
                public void doEvent(Object... args) {
                    mRootView.setVisibility(View.VISIBLE);
                }
            });

            _frames.addFrame("root", frameView);
            mRootView.addView(frameView.getView());
        }

        return mRootView;
    }

    /**
     * Adds a tab bar pinned to the bottom of the given layout at its default height; a tap runs
     * the page's JavaScript tabbarClickListener with the tab index in the root frame, e.g. tab 2
     * loads "javascript:tabbarClickListener(2)".
     */
    public void addTabbar(Context ctx, FrameLayout view) {
        CompleTabbar compleTabbar = new CompleTabbar(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, compleTabbar.getTabbarView().getDefaultHeight());
        layoutParams.gravity = Gravity.BOTTOM;
        view.addView(compleTabbar.getTabbarView(), layoutParams);

        compleTabbar.setOnTabbarClickListener(new YYTabbarButton.OnTabbarClickListener() {
            @Override
            public void onTabbarClick(int position) {
                Log.d("position", position + "");
                frameView.getWebContainer().loadUrl("javascript:tabbarClickListener(" + position + ")");
            }
        });
    }

    /**
     * With isCreate true each of the four settings comes from the options, falling back to the
     * metadata value when the entry is missing or empty; with isCreate false the stored values are
     * reapplied. The flags change _ctx's window, so _ctx must be set before this runs.
     */
    protected void setWindAttr(Context ctx, boolean isCreate) {

        if (isCreate) {
            if (param != null) {
                fullScreen = param.optString("fullScreen");
                if (fullScreen.equals("")) { //如果param中fullScreen参数为空，则读取配置文件
                    fullScreen = FileUtils.getMetaDataValue(ctx, "fullScreen");
                }

                statusBarAppearance = param.optString("statusBarAppearance");
                if (statusBarAppearance.equals("")) { //如果param中statusBarAppearance参数为空，则读取配置文件
                    statusBarAppearance = FileUtils.getMetaDataValue(ctx, "statusBarAppearance");
                }

                screenOrientation = param.optString("orientation");
                if (screenOrientation.equals("")) { //如果param中orientation参数为空，则读取配置文件
                    screenOrientation = FileUtils.getMetaDataValue(ctx, "orientation");
                }

                statusBarStyle = param.optString("statusBarStyle");
                if (statusBarStyle.equals("")) { //如果param中statusBarStyle参数为空，则读取配置文件
                    statusBarStyle = FileUtils.getMetaDataValue(ctx, "statusBarStyle");
                }
            } else {
                //读取配置文件,设置窗口属性，目前包含全屏、状态栏
                fullScreen = FileUtils.getMetaDataValue(ctx, "fullScreen");
                statusBarAppearance = FileUtils.getMetaDataValue(ctx, "statusBarAppearance"); //默认显示状态栏
                screenOrientation = FileUtils.getMetaDataValue(ctx, "orientation");
                statusBarStyle = FileUtils.getMetaDataValue(ctx, "statusBarStyle"); // optional value "dark" or "light"
            }
        }

        // An empty or missing appearance value counts as "true", meaning the status bar stays
        // visible.
        if (TextUtils.isEmpty(statusBarAppearance)) {
            statusBarAppearance = "true";
        }

        // 处理状态栏显示问题
        if ("false".equals(statusBarAppearance)) {
            setNoStatus();
        }

        // 处理屏幕方向问题
        if (!TextUtils.isEmpty(screenOrientation)) {
            // Only "landscape" and "portrait" request an orientation; any other value leaves the
            // current one unchanged.
            if ("landscape".equals(screenOrientation)) {
                _ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if ("portrait".equals(screenOrientation)) {
                _ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        //state bar on the top
        if ("false".equals(fullScreen)) {
            // Only the exact string "false" clears the full-screen and translucent flags; any
            // other value, including empty, takes the else branch.
            _ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            _ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            // Every fullScreen value other than "false" sets up the keyboard listener for the
            // activity.
            KeyBoardListener.getInstance(_ctx).init();
        }

        //Translucent status bar for android 4.4,5.0
        if (!TextUtils.isEmpty(fullScreen)
                && "true".equals(fullScreen)
                && "true".equals(statusBarAppearance)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Full screen with a visible status bar on API 19 and above drops FLAG_FULLSCREEN,
            // turns on a translucent status bar and tints it transparent, so content is laid out
            // beneath the bar.
            _ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintEnabled(true);
            // Style "light" sets only LAYOUT_FULLSCREEN, keeping light icons, while "dark" adds
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark icons; both need API 23, and any other
            // style sets no UI flags.
            if (!TextUtils.isEmpty(statusBarStyle) && "light".equals(statusBarStyle)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isCreate) {
                        // On create the flags are applied 500 ms later through a Handler on the
                        // calling thread's looper; on later calls they apply immediately.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                _ctx.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                            }
                        }, 500);
                    } else {
                        _ctx.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            } else if (!TextUtils.isEmpty(statusBarStyle) && "dark".equals(statusBarStyle)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isCreate) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                _ctx.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                            }
                        }, 500);
                    } else {
                        _ctx.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            }
            tintManager.setStatusBarTintColor(Color.TRANSPARENT);
        }
    }

    public YYFrameView getFrameView() {
        return frameView;
    }

    public void setFrameView(YYFrameView frameView) {
        this.frameView = frameView;
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS by editing a copy of the window's current attributes
     * and writing them back.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = _ctx.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Adds FLAG_FULLSCREEN, which hides the status bar; setWindAttr calls it when
     * statusBarAppearance is "false".
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setNoStatus() {
        WindowManager.LayoutParams params = _ctx.getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        _ctx.getWindow().setAttributes(params);
    }


    /**
     * Stores the activity and initialises SummerHelper with it before any view is built.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this._ctx = activity;
        SummerHelper.init(_ctx);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Unlike onResume, onStart and onStop, this forwards to the frame whatever the tag.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (frameView != null) {
            frameView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reports the page as rendered to ApmService, then resumes the frame only for tagged fragments
     * that are not hidden twins; an untagged fragment's frame is not resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ApmService.getInstance(_ctx).renderedPage(this);
        if (getTag() != null && !getTag().contains("hideframe")) {
            if (frameView != null) {
                frameView.onResume();
            }
        }
    }


    /**
     * True after onStop or onDestroy unregistered an active sensor listener, telling onStart to
     * register it again.
     */
    private boolean shake = false;

    @Override
    public void onStop() {
        super.onStop();

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
            mSensorManager = null;
            shake = true;
        }

        if (getTag() != null && !getTag().contains("hideframe")) {
            if (frameView != null) {
                frameView.onStop();
            }
        }
    }

    @Override
    public void onStart() {
        //重新注册onStop中注销的传感器监听
        if (mSensorManager == null && shake) {
            // Re-registers at SENSOR_DELAY_NORMAL, while listenGravitySensor uses SENSOR_DELAY_UI,
            // so the sampling rate differs after a stop and start; this happens before
            // super.onStart.
            mSensorManager = (SensorManager) _ctx.getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(sensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            shake = false;
        }
        super.onStart();

        if (getTag() != null && !getTag().contains("hideframe")) {
            if (frameView != null) {
                frameView.onStart();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (SummerRes.fragmentsList.size() > 0
                && !getTag().contains("hideframe")
                && fullScreen.equals("true")) {
            // When a visible full-screen window is destroyed, the status bar style of the last
            // entry in SummerRes.fragmentsList is applied again through SummerService.
            SuperSummerFragment pFragment = (SuperSummerFragment) SummerRes.fragmentsList.get(SummerRes.fragmentsList.size() - 1);
            UMEventArgs args = new UMEventArgs((UMActivity) _ctx);
            args.put("statusBarStyle", pFragment.getStatusBarStyle());
            SummerService.setStatusBarStyle(args);
        }

        // Same sensor cleanup as onStop, including setting shake, but skipped for hidden twins.
        if (mSensorManager != null && !getTag().contains("hideframe")) {
            mSensorManager.unregisterListener(sensorEventListener);
            mSensorManager = null;
            shake = true;
        }

        if (getTag() != null && !getTag().contains("hideframe")) {
            // Reports the page end to ApmService, pairing with the renderedPage report made in
            // onResume.
            ApmService.getInstance(getContext()).endPage(this);
            if (mRootView != null) {
                // Clears each frame of the root and calls onDestroy on it (a tab bar is no frame).
                // This is skipped for hidden twins, whose views belong to the fragment that shows
                // them.
                for (int i = 0; i < mRootView.getChildCount(); i++) {
                    if (mRootView.getChildAt(i) instanceof FrameView) {
                        ((ViewGroup) mRootView.getChildAt(i)).removeAllViews();
                        ((FrameView) mRootView.getChildAt(i)).onDestroy();
                    }
                }
            }
        }

        if (!getTag().contains("hideframe")) {
            // The hidden twin of this window is tagged as class name + window id + "hideframe",
            // e.g. "com.draveto.summer.core2.SuperSummerFragmentwin_ahideframe" for id "win_a". The
            // twin may not exist, so any failure to remove it is ignored.
            String tag = this.getClass().getName() + getWindowId() + "hideframe";
            try {
                mFragmentation.remove(tag);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Relays to the root frame; like the relays below, it does nothing while frameView is null.
     */
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (frameView != null) {
            frameView.startActivityForResult(intent, requestCode, options);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (frameView != null) {
            frameView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        if (frameView != null) {
            frameView.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * Returns the frame's answer, or false when there is no frame.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (frameView != null) {
            return frameView.onOptionsItemSelected(item);
        }
        return false;
    }


    /**
     * The frame writes its state into outState before the fragment adds its own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (frameView != null) {
            frameView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }


    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (frameView != null) {
            frameView.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (frameView != null) {
            frameView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (frameView != null) {
            frameView.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * An intent with a non-empty accountID extra opens the message list window, passing the
     * account id and source "inform" with a 300 ms push-from-right animation; intents without it
     * are ignored.
     */
    public void onNewIntent(Intent intent) {
        String accountID = intent.getStringExtra("accountID");
        if (!TextUtils.isEmpty(accountID)) {
            //打开消息列表页面
            JSONObject json = new JSONObject();
            JSONObject pageParam = new JSONObject();
            JSONObject animation = new JSONObject();
            try {
                pageParam.put("accountID", accountID);
                pageParam.put("source", "inform");

                animation.put("type", "push");
                animation.put("subType", "from_right");
                animation.put("duration", "300");

                json.put("id", "win_messageList");
                json.put("url", "html/message/win_messageList.html");
                json.put("pageParam", pageParam);
                json.put("animation", animation);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SummerWindowManager.openWindow(this._ctx, this, json, null);
        }
    }

    public void loadUrl(String url) {
        if (frameView != null) {
            frameView.loadUrl(url);

        }
    }

    public FrameViewManager getFrameManager() {
        return _frames;
    }

    public void setFrameManager(FrameViewManager _frames) {
        this._frames = _frames;
    }

    /**
     * Registers the frame and adds its view on top of the existing children; _frames and mRootView
     * must already exist.
     */
    public void addFrame(String frameId, FrameView view) {
        _frames.addFrame(frameId, view);
        mRootView.addView(view.getView());
    }

    /**
     * Unknown ids are ignored. The frame leaves the registry at once but its view is removed later
     * on the UI thread, so a lookup right after returns null while the view may still be on
     * screen.
     */
    public void removeFrame(String id) {
        final FrameView frame = _frames.getFrame(id);
        if (frame == null)
            return;
        // 1.移除Frame
        _frames.removeFrame(id);
        // 2.移除框架元素
        _ctx.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mRootView.removeView(frame.getView());
            }
        });

    }


    /**
     * Registers the listener for accelerometer events at SENSOR_DELAY_UI and keeps both objects so
     * lifecycle methods can pause and restore it.
     */
    public void listenGravitySensor(XService.MySensorEventListener sensorEventListener) {

        this.sensorEventListener = sensorEventListener;
        mSensorManager = (SensorManager) _ctx.getSystemService(Context.SENSOR_SERVICE);
        //参数三，检测的精准度
        mSensorManager.registerListener(sensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Does not set shake, so unlike after onStop, onStart will not register the listener again.
     */
    public void removelistenGravitySensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
            mSensorManager = null;
        }
    }

    public boolean isAddBack() {
        return addBack;
    }

    public void setAddBack(boolean addBack) {
        this.addBack = addBack;
    }

    /**
     * On page finish, makes the frame view visible, then either plays the animation built from the
     * JSON and reports success to the callback when it ends, or reports success at once for a null
     * or empty animation object.
     */
    private static class OnPageFinishListener implements UIContainerListener {
        private JSONObject animation = null;
        private CallbackContext callback = null;
        private View _frame = null;

        public OnPageFinishListener(View frame, JSONObject anim, CallbackContext cb) {
            this._frame = frame;
            this.animation = anim;
            this.callback = cb;
        }

        @Override
        public void doEvent(Object... args) {

            _frame.setVisibility(View.VISIBLE);

            if (animation != null && animation.length() > 0) {
                Animator anim = AnimatorFactory.getAnimator(animation, _frame);
                anim.addListener(new AnimationEndCallback(callback));
                anim.start();
            } else {
                callback.success();
            }
        }
    }

    /**
     * frame show方法
     */
    @Override
    public void showWindow(JSONObject params, CallbackContext callback) {
        this._ctx.runOnUiThread(new ShowWindowRunner(params));
    }

    /**
     * Looks up this window's hidden twin by its tag in the activity's fragment manager and shows
     * it by starting a new fragment that reuses the twin's views. Null options, no twin, or a twin
     * already shown all do nothing.
     */
    private class ShowWindowRunner implements Runnable {
        private JSONObject params = null;

        public ShowWindowRunner(JSONObject params) {
            this.params = params;
        }

        @Override
        public void run() {
            if (params == null) {
                return;
            }
            String tag = SuperSummerFragment.this.getClass().getName() + getWindowId() + "hideframe";
            FragmentManager manager = ((SuperSummerActivity) _ctx).getSupportFragmentManager();
            SuperSummerFragment hideFragment = (SuperSummerFragment) manager.findFragmentByTag(tag);

            if (hideFragment != null) {
                if (hideFragment.getShow()) {
                    return;
                } else {
                    // The passed options only trigger the show; the twin's stored options decide
                    // isKeep, addBackListener and animation.
                    params = hideFragment.getParam();
                }
                SuperSummerFragment showFragment = SuperSummerFragment.newInstance(hideFragment);

                // newInstance(hideFragment) does not copy the frame manager, so for a fresh
                // fragment this check passes and the twin's manager is shared.
                if (showFragment.getFrameManager() == null) {
                    showFragment.setFrameManager(hideFragment.getFrameManager());
                }
                showFragment.setParam(params);

                // Defaults to true, which pushes the shown fragment on top; false makes
                // fromFragment replace itself with it.
                boolean isKeep = params.optBoolean("isKeep", true);

                //是否添加返回上一个框子
                showFragment.addBack = params.optBoolean("addBackListener", false);

                showFragment.setWindowId(hideFragment.getWindowId());
                SuperSummerActivity ctx = (SuperSummerActivity) _ctx;
                JSONObject animation = params.optJSONObject("animation");
                // A missing animation or type "none" gives "none", "none", "0"; any other type
                // passes type, subType and duration strings through, e.g. "push", "from_right",
                // "300".
                if (animation != null) {
                    String type = animation.optString("type");
                    if (type.equals("none")) {
                        DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
                        defaultHorizontalAnimator.setAnimation("none", "none", "0");
                        ctx.setFragmentAnimator(defaultHorizontalAnimator);
                    } else {
                        String subType = animation.optString("subType");
                        String duration = animation.optString("duration");
                        DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
                        defaultHorizontalAnimator.setAnimation(type, subType, duration);
                        ctx.setFragmentAnimator(defaultHorizontalAnimator);
                    }
                } else {
                    DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
                    defaultHorizontalAnimator.setAnimation("none", "none", "0");
                    ctx.setFragmentAnimator(defaultHorizontalAnimator);
                }
                if (isKeep) {
                    // The twin is flagged as shown before starting, so a repeated showWindow for
                    // the same id returns early.
                    hideFragment.setShow(true);
                    start(showFragment);
                } else {
                    hideFragment.setShow(true);
                    // With isKeep false, the fragment that last ran OpenWindowRunner is replaced.
                    // That is the static fromFragment, not this one.
                    fromFragment.startWithPop(showFragment);
                }

            }
        }
    }

    /**
     * 创建新的frame方法
     */
    @Override
    public void openWindow(JSONObject params, CallbackContext callback) {
        _ctx.runOnUiThread(new OpenWindowRunner(params));
    }

    /**
     * 打开语音窗口
     */
    @Override
    public void openSpeechWindow(JSONObject params, CallbackContext callback) {
        // Loads a speech service class by name and calls its static openWin(UMEventArgs) with the
        // options under "param"; the class object passed as receiver is ignored for a static
        // method. If the class or method is absent, the exception is printed and nothing else
        // happens.
        UMEventArgs args = new UMEventArgs((SuperSummerActivity) _ctx);
        args.put("param", params);
        String className = "com.galnovex.uap.service.speech.OpenSpeechService";
        Class<?> speechClass = null;
        Method openWin = null;
        try {
            speechClass = Class.forName(className);
            openWin = speechClass.getMethod("openWin", UMEventArgs.class);

            openWin.invoke(speechClass, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the fragment for a new window from the options: id (default "noname"), create and
     * isKeep (default true), and clearall, showProgress and show (default false).
     */
    public class OpenWindowRunner implements Runnable {
        private JSONObject params = null;

        public OpenWindowRunner(JSONObject params) {
            this.params = params;
        }

        @Override
        public void run() {
            SuperSummerFragment fragment = SuperSummerFragment.newInstance();
            fragment.setParam(params);

            boolean create = params.optBoolean("create", true);
            boolean isKeep = params.optBoolean("isKeep", true);      // 是否保持原样 默认true
            boolean clear = params.optBoolean("clearall", false);
            boolean showProgress = params.optBoolean("showProgress", false);
            boolean show = params.optBoolean("show", false); // 是否执行showWindow;

            String url = params.optString("url");
            if (url.startsWith("http")) {
                show = true;
            }

            SuperSummerActivity ctx = (SuperSummerActivity) _ctx;
            String windowId = params.optString("id", "noname");
            fragment.setWindowId(windowId);
            if (showProgress) {
                showProgressDialog("");
            }
            // Animation is set only when the fragment is started directly, with create false; the
            // second block below sets the animator again, so its result is the one that stays.
            if (!create) {
                JSONObject animation = params.optJSONObject("animation");
                if (animation != null) {
                    String type = animation.optString("type");
                    String subType = animation.optString("subType");
                    String duration = animation.optString("duration");
                    DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
                    defaultHorizontalAnimator.setAnimation(type, subType, duration);
                    ctx.setFragmentAnimator(defaultHorizontalAnimator);

                } else {
                    DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
                    defaultHorizontalAnimator.setAnimation("none", "none", "0");
                    ctx.setFragmentAnimator(defaultHorizontalAnimator);
                }
                if (animation != null) {
                    String type = animation.optString("type");
                    if (type.equals("none")) {
                        DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
                        defaultHorizontalAnimator.setAnimation("none", "none", "0");
                        ctx.setFragmentAnimator(defaultHorizontalAnimator);
                    } else {
                        String subType = animation.optString("subType");
                        String duration = animation.optString("duration");
                        DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
                        defaultHorizontalAnimator.setAnimation(type, subType, duration);
                        ctx.setFragmentAnimator(defaultHorizontalAnimator);
                    }
                } else {
                    DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
                    defaultHorizontalAnimator.setAnimation("none", "none", "0");
                    ctx.setFragmentAnimator(defaultHorizontalAnimator);
                }

            }
            // Recorded before starting so the new fragment's ShowWindowRunner can replace this
            // opener when isKeep is false.
            fromFragment = SuperSummerFragment.this;
            fragment.startFragmentAfterWebView(ctx, SuperSummerFragment.this, isKeep, create, show);
            // clearall runs after the new fragment has been started.
            if (clear) {
                closeAllWin();
            }
        }
    }

    /**
     * Finds the first fragment in the activity's fragment manager whose tag lacks "hide" and pops
     * back to it by class and window id, passing true.
     */
    private void closeAllWin() {
        List<Fragment> fragmentList = ((SuperSummerActivity) _ctx).getSupportFragmentManager().getFragments();
        SuperSummerFragment mFragment = null;
        for (int i = 0; i < fragmentList.size(); i++) {
            if (!fragmentList.get(i).getTag().contains("hide")) {
                mFragment = (SuperSummerFragment) fragmentList.get(i);
                break;
            }
        }
        mFragment.popTo(mFragment.getClass(), mFragment.getWindowId(), true);
    }

    /**
     * Runs when the new window's root page finishes: shows the window through showWindow when show
     * is set, and removes the progress dialog in every case.
     */
    protected class StartFragmentListener implements UIContainerListener {
        private boolean isKeep = false;
        private boolean show = true;
        private SuperSummerFragment fragment = null;
        private SuperSummerFragment parent = null;

        public StartFragmentListener(SuperSummerFragment parent, SuperSummerFragment fragment, boolean isKeep, boolean show) {
            this.fragment = fragment;
            this.isKeep = isKeep;
            this.parent = parent;
            this.show = show;
        }

        @Override
        public void doEvent(Object... args) {
            if (show) {
                // param and showWindow belong to the fragment this listener was created in, so the
                // tag looked up is that window's hidden twin.
                showWindow(param, null);
            }
            removeProgressDialog();
        }
    }

    /**
     * 关闭frame方法
     */
    @Override
    public void closeWindow(JSONObject params, CallbackContext callback) {
        _ctx.runOnUiThread(new CloseWindowRunner(params));
    }

    /**
     * With null options it pops the top fragment and drops the last fragmentsList entry. Otherwise
     * it pops back to this window, then deletes every fragmentsList entry after the first one
     * whose window id equals the id option, keeping that entry.
     */
    private class CloseWindowRunner implements Runnable {
        private JSONObject params = null;

        public CloseWindowRunner(JSONObject params) {
            this.params = params;
        }

        @Override
        public void run() {

            if (params == null) {
                //没有参数，则退出上一个frame
                pop();
                SummerRes.fragmentsList.removeLast();
                return;
            }
            popTo(SuperSummerFragment.this.getClass(), getWindowId(), false);

            boolean delete = false;
            // E.g. ids [a, b, c, d] and id "b": b sets delete, c is removed and i-- makes the loop
            // test index 2 again, where d now sits, so the list ends as [a, b]; when no id
            // matches, nothing is removed.
            for (int i = 0; i < SummerRes.fragmentsList.size(); i++) {
                if (SummerRes.fragmentsList.get(i).getWindowId().equals(params.optString("id"))) {
                    delete = true;
                } else {
                    if (delete && SummerRes.fragmentsList.size() > i) {
                        SummerRes.fragmentsList.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Static, so a single dialog is shared by every fragment of an activity; another activity
     * gets a new one. It keeps the message from its creation.
     */
    private static LoadingProgressDialog progressDialog;

    /**
     * Reuses the shared dialog only when its context's base context is the current activity;
     * otherwise builds a new one that Back can cancel but an outside touch cannot. A dialog
     * already showing is removed and shown again.
     */
    public void showProgressDialog(String message) {
        if (progressDialog == null || ((ContextWrapper) progressDialog.getContext()).getBaseContext() != _ctx) {
            progressDialog = new LoadingProgressDialog(_ctx, message);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (progressDialog.isShowing()) {
            progressDialog.removeProgressDialog();
        }
        progressDialog.showProgressDialog("");
    }

    /**
     * Does nothing when no dialog exists or it is not showing.
     */
    public void removeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.removeProgressDialog();
        }
    }


}
