/*
 * Extends the base application by reading two manifest meta-data flags into static fields during
 * onCreate. It installs a crash handler when one of the flags asks for it, then initialises the
 * xUtils library and the APM service.
 */
package com.draveto.summer.application;

import com.galnovex.uap.apm.utils.ApmService;
import com.galnovex.uap.um.activity.CrashHandler;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.FileUtils;

import org.xutils.x;

public class YYSApplication extends YYApplication {

  private static boolean debugEnabled = true;
  private static boolean crashException = false;

  @Override
  public void onCreate() {

    SummerRes.initResourceValue(this);

    super.onCreate();

    // Must come before the crashException test, because only this call can set that flag.
    // debugEnabled stays true unless the meta-data value is exactly "false".
    setDebugEnabled();

    if (crashException) {
      // Java异常退出日志捕获工具
      CrashHandler crashHandler = CrashHandler.getInstance();
      crashHandler.init(getApplicationContext());
    }

    x.Ext.init(this);
    ApmService.getInstance(this).init(this);

  }

  public void setDebugEnabled() {
    if (FileUtils.getMetaDataValue(getApplicationContext(), "webContentsDebuggingEnabled").equals("false")) {
      debugEnabled = false;
    }
    if (FileUtils.getMetaDataValue(getApplicationContext(), "showCrashLog").equals("true")) {
      crashException = true;
    }
  }

  public static boolean getDebug() {
    return debugEnabled;
  }
}
