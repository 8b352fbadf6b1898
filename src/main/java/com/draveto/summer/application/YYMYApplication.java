/*
 * Android Application that, on creation, initialises resource values, stores itself in a static
 * field for getInstance, and creates a string map that setValue and getValue share.
 */
package com.draveto.summer.application;

import com.draveto.summer.resource.SummerRes;

import java.util.HashMap;

public class YYMYApplication extends android.app.Application {

  private static YYMYApplication sInstance;
  private HashMap<String, String> mCache = null;

  @Override
  public void onCreate() {

    SummerRes.initResourceValue(this);
    mCache = new HashMap<String, String>();

    // 保存全局实例
    sInstance = this;

    super.onCreate();

  }

  public static synchronized YYMYApplication getInstance() {

    return sInstance;
  }

  /*
   * 将常用的一些参数放入该函数
   */
  public void setValue(String key, String value) {

    if (mCache != null)
      mCache.put(key, value);
  }

  public String getValue(String key) {

    // An absent key, or any read made before onCreate has created the map, returns the empty
    // string rather than null.
    if (mCache != null && mCache.containsKey(key))
      return mCache.get(key);
    else
      return "";
  }
}
