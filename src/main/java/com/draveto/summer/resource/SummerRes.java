/*
 * Holds process-wide resource ids and shared page state for the summer screens. The static fields
 * in the nested anim, drawable and id classes start with fixed defaults, and the first
 * initResourceValue call replaces them with ids looked up by name through ResourceUtil. That same
 * call stores the context that getWebAppLocation reads, so it must run before getWebAppLocation.
 * pageParamJson is one static object: addPageParamJson merges values into it and getPageParamJson
 * returns it to callers.
 */
package com.draveto.summer.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.util.ResourceUtil;

import java.util.Iterator;
import java.util.LinkedList;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SummerRes {

    /**
     * Guards the name lookups so they run once per process, and is set only after every field has
     * been assigned.
     */
    private static boolean inited = false;
    private static Context context;
    public static LinkedList<SupportFragment> fragmentsList = new LinkedList<SupportFragment>();
    public static long startTime;

    private SummerRes() {
    }

    /**
     * The context is replaced on every call, even after init, so getWebAppLocation always uses the
     * latest one. Because the method is synchronized, two early calls cannot both run the lookups.
     */
    public static synchronized void initResourceValue(Context ctx) {
        context = ctx;
        if (!inited) {
            anim.h_movein_fragment_enter_left = ResourceUtil.getAnimId(ctx, "h_movein_fragment_enter_left");
            anim.h_movein_fragment_exit_left = ResourceUtil.getAnimId(ctx, "h_movein_fragment_exit_left");
            anim.h_movein_fragment_enter_right = ResourceUtil.getAnimId(ctx, "h_movein_fragment_enter_right");
            anim.h_movein_fragment_exit_right = ResourceUtil.getAnimId(ctx, "h_movein_fragment_exit_right");
            anim.h_fragment_fade_out_left = ResourceUtil.getAnimId(ctx, "h_fragment_fade_out_left");
            anim.h_fragment_fade_in_left = ResourceUtil.getAnimId(ctx, "h_fragment_fade_in_left");
            anim.h_fragment_fade_in = ResourceUtil.getAnimId(ctx, "h_fragment_fade_in");
            anim.h_fragment_fade_out = ResourceUtil.getAnimId(ctx, "h_fragment_fade_out");
            anim.h_fragment_pop_enter_left = ResourceUtil.getAnimId(ctx, "h_fragment_pop_enter_left");
            anim.h_fragment_pop_exit_left = ResourceUtil.getAnimId(ctx, "h_fragment_pop_exit_left");
            anim.h_fragment_exit = ResourceUtil.getAnimId(ctx, "h_fragment_exit");
            anim.h_fragment_pop_enter = ResourceUtil.getAnimId(ctx, "h_fragment_pop_enter");
            anim.h_fragment_pop_exit = ResourceUtil.getAnimId(ctx, "h_fragment_pop_exit");
            anim.no_anim = ResourceUtil.getAnimId(ctx, "no_anim");
            anim.pop_exit_no_anim = ResourceUtil.getAnimId(ctx, "pop_exit_no_anim");
            anim.v_fragment_enter = ResourceUtil.getAnimId(ctx, "v_fragment_enter");
            anim.v_fragment_exit = ResourceUtil.getAnimId(ctx, "v_fragment_exit");
            anim.v_fragment_pop_enter = ResourceUtil.getAnimId(ctx, "v_fragment_pop_enter");
            anim.v_fragment_pop_exit = ResourceUtil.getAnimId(ctx, "v_fragment_pop_exit");

            drawable.ic_expandable = ResourceUtil.getDrawableId(ctx, "ic_expandable");
            drawable.ic_right = ResourceUtil.getDrawableId(ctx, "ic_right");

            id.hierarchy = ResourceUtil.getId(ctx, "hierarchy");
            id.isexpand = ResourceUtil.getId(ctx, "isexpand");

            // This is set last, so if a lookup throws, inited stays false and the next call
            // retries every lookup.
            inited = true;
        }
    }
    /**
     * Nothing in this class reassigns this object. getPageParamJson returns this same instance, so
     * changes made through it are seen by every later caller.
     */
    private static JSONObject pageParamJson = new JSONObject();

    /**
     * These defaults are used until initResourceValue runs, which overwrites each one with the id
     * found by its resource name.
     */
    public static final class anim {
        public static int v_fragment_pop_exit = 2130903049;
        public static int v_fragment_exit = 2130903047;
        public static int v_fragment_pop_enter = 2130903048;
        public static int v_fragment_enter = 2130903046;
        public static int pop_exit_no_anim = 2130903045;
        public static int h_movein_fragment_enter_left = 2130903040, h_movein_fragment_exit_left = 2130903040;
        public static int h_movein_fragment_enter_right = 2130903296, h_movein_fragment_exit_right = 2130903297;
        public static int h_fragment_pop_enter_left = 2130903298, h_fragment_pop_exit_left = 2130903299;
        public static int h_fragment_fade_out_left = 2130903300, h_fragment_fade_in_left = 2130903300;
        public static int h_fragment_fade_in = 2130903302, h_fragment_fade_out = 2130903301;
        public static int h_fragment_exit = 2130903041, h_fragment_pop_enter = 2130903042;
        public static int h_fragment_pop_exit = 2130903043, no_anim = 2130903044;
    }

    public static final class drawable {
        public static int ic_right = 2130837505, ic_expandable = 2130837504;
    }

    public static final class id {
        /**
         * Unlike the other ids, these are final and taken from R, so initResourceValue never
         * changes them.
         */
        public static final int fl_container = R.id.fl_container;
        public static int isexpand = 2130968577, hierarchy = 2130968576;
        public static final int fl_hide_container = R.id.fl_hide_container;
    }

    public static String configJsonPath = "www/config.json";

    /**
     * 获取本机当前版本的工程目录。
     * 注！只是获取拼接的路径，并不保证文件是存在。
     */
    public static String getWebAppLocation() {
        // The application id becomes the folder name. An empty id leaves only the slash, which is
        // replaced below by a fixed folder name.
        String name = "/" + ApplicationContext.getCurrent(context).getApplicationID();

        if (name.equals("/")) {
            name = "/webapplication";
        }
        // App版本信息
        SharedPreferences mySharedPreferences = context.getSharedPreferences("updataversion", Context.MODE_PRIVATE);
        // The stored version code is appended to the name with no separator: an id "app" with code
        // "12" gives filesDir/app12. With no stored code, the suffix is "1".
        String versioncode = mySharedPreferences.getString("versioncode", "");
        String path;
        if (TextUtils.isEmpty(versioncode)) {
            path = context.getFilesDir().getPath() + name + "1";
        } else {
            path = context.getFilesDir().getPath() + name + versioncode;
        }
        return path;
    }

    /**
     * 添加 内置页面 向预览页 传入参数
     *
     * @param o 对应的值
     */
    public static void addPageParamJson(JSONObject o) {
        // Each value is stored in its string form through optString, so a number 5 arrives as "5".
        // A key that already exists is overwritten.
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = o.optString(key);
            try {
                pageParamJson.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static JSONObject getPageParamJson() {
        return pageParamJson;
    }
}
