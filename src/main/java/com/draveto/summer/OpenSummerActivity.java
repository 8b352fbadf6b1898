/*
 * Hosts a Summer page without the launch screen. isShowLaunch is cleared before the parent's
 * onCreate runs. If params is still null afterwards, it gets a url of index.html. onInit is left
 * empty so the parent's own initialisation is skipped.
 */
package com.draveto.summer;

import android.os.Bundle;

import com.draveto.summer.core2.SuperSummerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用Summer Service的Activity
 *
 */
public class OpenSummerActivity extends SuperSummerActivity {

    private String mUrl = "index.html";

    /**
     * 窗口上下文名称，返回null
     */
    @Override
    public String getContextName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isShowLaunch = false;
        super.onCreate(savedInstanceState);
        // Only fills params when the parent left it null, so any params already set are kept
        // unchanged.
        if (params == null) {
            params = new JSONObject();
            try {
                params.put("url", mUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 覆盖父类的初始化逻辑
     */
    @Override
    public void onInit(Bundle savedInstanceState) {
    }

}
