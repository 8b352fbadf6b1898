/*
 * Hosts a web page container in a fragment and opens extra web panes over it on request. init
 * builds the main WebContainer, gives it the intent's page parameter, loads the start page and
 * makes its view group the fragment's view; lifecycle, menu, permission and activity-result
 * callbacks are then forwarded to that container. The register methods create a hidden pane with a
 * random positive view id, record it in idmaps under the caller's viewId, attach it to the main
 * view group and reveal it through OnPageFinishListener once its page has loaded.
 * removeUIContainer and findUIContainer reach panes through idmaps and the shared
 * FrameViewManager.
 */
package com.draveto.summer.core;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnovex.emm.core.YYPFragment;
import com.galnovex.emm.core.YYPFragmentActivity;
import com.galnovex.uap.um.animation.AnimatorFactory;
import com.draveto.summer.control.YYFrameView;
import com.draveto.summer.control.scrollview.YYScrollView;
import com.draveto.summer.util.AnimationEndCallback;
import com.draveto.summer.util.SummerHelper;

import java.util.HashMap;
import java.util.Random;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SummerFragment extends YYPFragment {

    public static final String ANDROID_FILE_PATH = "file:///android_asset/www/";
    public static final String SUCCESS = "success";
    public static final String PAGE_PARAM = "pageParam";
    /**
     * Created in init; every forwarding method below dereferences it, so init must run before any
     * lifecycle, menu or result callback reaches this fragment.
     */
    protected WebContainer container = null;
    protected FrameViewManager _frames = null;
    protected String mUrl = null;
    private String mpageParam = null;

    @SuppressLint("ValidFragment")
    public SummerFragment(YYPFragmentActivity ctx, JSONObject options) {
        super(ctx, options);
    }

    protected int getLayoutId() {
        return -1;
    }

    protected void init() {
        SummerHelper.init(_ctx);
        _frames = new FrameViewManager(_ctx);
        container = new WebContainer(_ctx);
        container.onCreate(null);
        mUrl = _ctx.getIntent().getStringExtra("url");
        mpageParam = _ctx.getIntent().getStringExtra(PAGE_PARAM);
        // The page parameter is stored before any page loads so the first page can read it;
        // without the intent extra, null is passed.
        container.getPreferences().set(PAGE_PARAM,mpageParam);

        if (TextUtils.isEmpty(mUrl)) {
            container.loadDefaultUrl();
        } else {
            container.loadUrl(ANDROID_FILE_PATH + mUrl);
        }
        mView = container.getViewGroup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        container.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        container.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        container.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        container.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        container.onDestroy();
    }

    /**
     * The container is notified before the fragment launches the activity; the result returns
     * through onActivityResult, which forwards it as well.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        container.startActivityForResult(intent, requestCode, options);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        container.onActivityResult(requestCode, resultCode, intent);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        container.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return container.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        container.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        container.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        container.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void loadUrl(String url) {
        container.loadUrl(url);
    }
    
    private static Random random = new Random();
    /**
     * Maps each caller viewId to the Android view id of its pane; presence here is what counts as
     * registered, and it drives the duplicate checks, lookup and removal.
     */
    private HashMap<String, Integer> idmaps = new HashMap<String, Integer>();
    
    /**
     * Unknown ids are ignored and still return SUCCESS. A known pane is dropped from the frame
     * manager and idmaps, then detached from its parent view.
     */
    public String removeUIContainer(String viewId) {
        if (idmaps.containsKey(viewId)) {
            FrameView v = _frames.removeFrame(viewId);
            idmaps.remove(viewId);
            if (v != null && v.getView() != null) {
                ((ViewGroup) v.getView().getParent()).removeView(v.getView());
            }
        }
        return SUCCESS;
    }
    
    public FrameView findUIContainer(String viewId) { 
        if (idmaps.containsKey(viewId)) {
           return _frames.getFrame(viewId);
        }
        return null;
    }
    
    /**
     * Panes are added invisible, so this listener, fired on onPageFinished, is what reveals them
     * once their page has loaded and answers the script callback.
     */
    private static class OnPageFinishListener implements UIContainerListener{
        private JSONObject animation = null;
        private CallbackContext callback = null;
        private View _frame = null;
        public OnPageFinishListener(View frame, JSONObject anim, CallbackContext cb){
            this._frame = frame;
            this.animation = anim;
            this.callback = cb;
        }
        @Override
        public void doEvent(Object... args) {
            //callback -> animation -> show
            _frame.setVisibility(View.VISIBLE);
            // A null animation or an empty JSON object reports success at once; otherwise an
            // animator built from the spec runs on the now visible view and AnimationEndCallback
            // receives the callback.
            if (animation == null || animation.length() <= 0) {
                callback.success();
            }else{
                Animator anim = AnimatorFactory.getAnimator(animation, _frame);
                anim.addListener(new AnimationEndCallback(callback));
                anim.start();
               
            }
        }
    }
    
    /**
     * Returns "error" for a viewId already in idmaps. Position values pass through
     * SummerHelper.getSize, and a missing key reads as 0.
     */
    public String registerUIContainer2(String viewId, JSONObject position,  JSONObject animation, JSONObject param, final String url, final CallbackContext callback){
        if (idmaps.containsKey(viewId)) return "error";
        
        int width = SummerHelper.getSize(position.optInt("width"));
        int height = SummerHelper.getSize(position.optInt("height"));
        int left = SummerHelper.getSize(position.optInt("left"));
        int top = SummerHelper.getSize(position.optInt("top"));
        FrameLayout base = new FrameLayout(_ctx);
        base.setBackgroundColor(0x00000000);
        // Negation makes the random id non-negative, e.g. -42 becomes 42; here the id goes to the
        // transparent wrapper, not to the content view.
        int id = random.nextInt();
        if (id < 0) id *= -1;
        base.setId(id);
        
        idmaps.put(viewId, id);
        WebContainer content = new WebContainer(_ctx);
        content.setId(viewId);
        content.initContainer(null);
        if (param!= null)
           content.getPreferences().set(SummerFragment.PAGE_PARAM, param.toString());
        content.loadUrl(ANDROID_FILE_PATH + url);
        content.getViewGroup().setVisibility(View.INVISIBLE);
        content.addEventListener("onPageFinished", new OnPageFinishListener(content.getViewGroup(), animation, callback));
        // Adding with a width and height gives the content FrameLayout.LayoutParams, which the
        // cast below relies on; left and top then act as margins inside the wrapper.
        base.addView(content.getViewGroup(), width, height);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getViewGroup().getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        container.getViewGroup().addView(base);
        return SummerFragment.SUCCESS;
    }
    
    /**
     * Same checks and sizing as registerUIContainer2, but a YYFrameView places itself through
     * setRect, receives url without the asset prefix, is added with MATCH_PARENT (-1) for both
     * sizes and is also recorded in the frame manager, so findUIContainer and removeUIContainer
     * reach it.
     */
    public String registerUIContainer3(String viewId, JSONObject position,  JSONObject animation, JSONObject param, final String url, final CallbackContext callback){
        if (idmaps.containsKey(viewId)) return "error";
        
        int width = SummerHelper.getSize(position.optInt("width"));
        int height = SummerHelper.getSize(position.optInt("height"));
        int left = SummerHelper.getSize(position.optInt("left"));
        int top = SummerHelper.getSize(position.optInt("top"));
        YYFrameView web = new YYFrameView(_ctx);
        web.loadUrl(url);
        int id = random.nextInt();
        if (id < 0) id *= -1;
        web.setId(id);
        idmaps.put(viewId, id);
        if (param != null)
           web.setPreferencesParameter(param.toString());
        web.setVisibility(View.INVISIBLE);
        //callback -> animation -> show
        web.addEventListener("onPageFinished", new OnPageFinishListener(web, animation, callback));
        web.setRect(left, top, width, height);
        container.getViewGroup().addView(web, -1, -1);
        _frames.addFrame(viewId, web);
        return SummerFragment.SUCCESS;
    }
    
    /**
     * Unlike the numbered variants, an already registered viewId is not an error: its pane is
     * raised above its siblings and "bringChildToFront" is returned.
     */
    public String registerUIContainer(String viewId, JSONObject position, JSONObject animation, JSONObject param, final String url, final CallbackContext callback) {
        if(idmaps.containsKey(viewId)) {
            // found by the view id each register method sets: registerUIContainer2's frame is no
            // FrameView, so the frame manager does not hold it
            FrameLayout frame = (FrameLayout) container.getViewGroup().findViewById(idmaps.get(viewId));
            container.getViewGroup().bringChildToFront(frame);
            //bringToFront
            return "bringChildToFront"; 
        }
        
        int width = SummerHelper.getSize(position.optInt("width"));
        int height = SummerHelper.getSize(position.optInt("height"));
        int left = SummerHelper.getSize(position.optInt("left"));
        int top = SummerHelper.getSize(position.optInt("top"));
        // Otherwise builds a YYScrollView pane as registerUIContainer3 does, except that it is
        // added with the parent's default layout parameters.
        YYScrollView web = new YYScrollView(_ctx);
        web.loadUrl(url);
        int id = random.nextInt();
        if (id < 0) id *= -1;
        web.setId(id);
        idmaps.put(viewId, id);
        if (param != null)
            web.setPreferencesParameter(param.toString());
        web.setVisibility(View.INVISIBLE);
        //callback -> animation -> show
        web.addEventListener("onPageFinished", new OnPageFinishListener(web, animation, callback));
        web.setRect(left, top, width, height);
        container.getViewGroup().addView(web);
        _frames.addFrame(viewId, web);
        return SummerFragment.SUCCESS;
    }
}
