/*
 * Answers a page's request for system and window information. Each key in the event arguments is
 * resolved by getDevice, and the answers are collected into a JSON object returned as a string.
 * The window and frame ids travel in the same arguments under internal keys; those keys and
 * SummerExposedJs are stripped from the reply. Size values are converted from pixels through
 * DensityUtil.px2dip and sent back as text.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;
import android.os.Build;

import com.galnovex.uap.um.base.UMEventArgs;
import com.draveto.summer.core.FrameView;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.DensityUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SummerDevice {
    /** 系统类型 */
    private static final String SYSTEM_TYPE = "systemType";
    /** 系统版本 */
    private static final String SYSTEM_VERSION = "systemVersion";
    /** 状态栏颜色和透明度 */
    private static final String STATUS_BAR_APPEARANCE = "statusBarAppearance";
    /** 状态栏高度 */
    private static final String STATUS_BAR_HEIGHT = "statusBarHeight";
    /** 状态栏文字颜色 */
    private static final String STATUS_BARSTYLE = "statusBarStyle";
    /** 是否全屏 */
    private static final String FULL_SCREEN = "fullScreen";
    /** 屏幕宽度 */
    private static final String SCREEN_WIDTH = "screenWidth";
    /** 屏幕高度 */
    private static final String SCREEN_HEIGHT = "screenHeight";
    /** 打开页面时传递过来的参数*/
    private static final String PAGE_PARAM = "pageParam";
    /** 窗口ID */
    private static final String WIN_ID = "winId";
    /** 窗口宽度 */
    private static final String WIN_WIDTH = "winWidth";
    /** 窗口高度 */
    private static final String WIN_HEIGHT = "winHeight";
    /** frameId */
    private static final String FRAME_ID = "frameId";
    /** frame宽度 */
    private static final String FRAME_WIDTH = "frameWidth";
    /** frame高度 */
    private static final String FRAME_HEIGHT = "frameHeight";
    /** 操作系统名称 */
    private static final String OS = "android";
    /**
     * 获取系统信息
     *
     * @param args
     */
    public static String getSysInfo(UMEventArgs args) {
        // The activity is later cast to SuperSummerActivity, so a caller hosted in any other
        // activity type gets a ClassCastException.
        Activity context = args.getUMActivity();
        Iterator<String> itKeys = args.keySet().iterator();
        JSONObject result = new JSONObject();
        String winid = args.getString("summer_system_window_id", "");
        String frameViewId = args.getString("summer_system_frameview_id", "");
        // Every argument key is resolved, the internal id keys included. For example, keys
        // {systemType, winId} yield {"systemType":"android","winId":<the window id>}.
        while (itKeys.hasNext()) {
            String key = itKeys.next();
            try {
                // When getDevice returns null because there is no activity, JSONObject.put removes
                // the key instead of storing null.
                result.put(key, getDevice(key, (SuperSummerActivity)context,winid,frameViewId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Needed because the loop copies every argument key, so these internal keys would
        // otherwise be echoed back to the page.
        result.remove("summer_system_window_id");
        result.remove("summer_system_frameview_id");
        result.remove("SummerExposedJs");

        return result.toString();
    }

    /**
     * systemType and systemVersion are answered before the null check, so they work without an
     * activity. Window-dependent keys yield null when there is none. Keys not listed return an
     * empty string.
     */
    private static String getDevice(String key, SuperSummerActivity context,String winId,String frameId) {
        if (key.equals(SYSTEM_TYPE)) {
            return OS;
        }else if (key.equals(SYSTEM_VERSION)) {
            // Reports the API level number as text, such as "28", not the release name.
            return Build.VERSION.SDK_INT +"";
        }


        if(context==null){
            return null;
        }
        if (key.equals(STATUS_BAR_APPEARANCE)) {
            return context.getFragmentByWindowID(winId).getStatusBarAppearance();
        }else if (key.equals(FULL_SCREEN)) {
            return context.getFragmentByWindowID(winId).getFullScreen();
        }else if (key.equals(STATUS_BAR_HEIGHT)) {
            // The status bar height is measured in pixels and converted with DensityUtil.px2dip
            // before it is turned into text.
            return DensityUtil.px2dip(context, DensityUtil.getStatusHeight(context)) + "";
        }else if (key.equals(STATUS_BARSTYLE)) {
            return context.getFragmentByWindowID(winId).getStatusBarStyle();
        }else if (key.equals(SCREEN_WIDTH)) {
            return DensityUtil.px2dip(context, DensityUtil.getScreenWidth(context)) + "";
        }else if (key.equals(SCREEN_HEIGHT)) {
            return DensityUtil.px2dip(context, DensityUtil.getScreenHeight(context)) + "";
        }else if (key.equals(PAGE_PARAM)) {
            // Page parameters are read statically from SummerRes, not per window; when there are
            // none, an empty string is sent.
            if(SummerRes.getPageParamJson() ==null){
                return "";
            }
            return SummerRes.getPageParamJson().toString();
        }else if (key.equals(WIN_ID)) {
            return winId;
        }else if (key.equals(WIN_WIDTH)) {
            // Window width and height reuse the screen size, so winWidth always equals screenWidth
            // and winHeight equals screenHeight.
            return DensityUtil.px2dip(context, DensityUtil.getScreenWidth(context)) + "";
        }else if (key.equals(WIN_HEIGHT)) {
            return DensityUtil.px2dip(context, DensityUtil.getScreenHeight(context)) + "";
        }else if (key.equals(FRAME_ID)) {
            return frameId;
        }else if (key.equals(FRAME_HEIGHT)) {
            // The frame is looked up by id inside the window's fragment, and an unknown frame id
            // gives an empty string. The size is the view's laid-out height, which is 0 before
            // layout has run.
            SuperSummerFragment fragment = context.getFragmentByWindowID(winId);
            FrameView fv = fragment.getFrameManager().getFrame(frameId);
            if(fv==null){
                return "";
            }
            return  DensityUtil.px2dip(context, fv.getView().getHeight())+"";
        }else if (key.equals(FRAME_WIDTH)) {
            SuperSummerFragment fragment = context.getFragmentByWindowID(winId);
            FrameView fv = fragment.getFrameManager().getFrame(frameId);
            if(fv==null){
                return "";
            }
            return  DensityUtil.px2dip(context, fv.getView().getWidth())+"";
        }


        return "";

    }
}
