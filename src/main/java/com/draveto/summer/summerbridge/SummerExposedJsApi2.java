package com.draveto.summer.summerbridge;

import android.content.Context;
import android.util.Log;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.AndroidInvoker;
import com.galnovex.uap.um.core.UMActivity;
import com.draveto.summer.core.FrameView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * web页面调用原生能力的代理对象。
 */
public class SummerExposedJsApi2 {
	private static final String TAG = "SummerExposedJsApi";
	public static final String SYSTEM_WINDOW_ID = "summer_system_window_id";
	public static final String SYSTEM_FRAMEVIEW_ID = "summer_system_frameview_id";
	
	private AndroidInvoker invoker = null;
	private WeakReference<FrameView> mFrameView = null;
	private Context ctx = null;
	
	public SummerExposedJsApi2(Context _ctx, FrameView frameView) {
		if (_ctx != null && _ctx instanceof UMActivity) {
			invoker = new AndroidInvoker((UMActivity)_ctx);
		} else {
			Log.w(TAG, "ERROR - ctx is not umactivity");
		}
		
		mFrameView = new WeakReference<FrameView>(frameView);
		ctx = _ctx;
	}

	/**
	 * 供jsapi回调执行
	 */
	public String callAsync(String name, String value) {
		if(invoker == null) {
			String msg = "AndroidInvoker is null, so can't call the "+name;
			Log.w(TAG, msg);
			return "ERROR - " + msg;
		}

		return invoker.call(name, value);
	}
	
	/**
	 * 供jsapi回调执行
	 */
	public String callSync(String name, String value) {
		if(invoker == null) {
			String msg = "AndroidInvoker is null, so can't call2 the "+name;
			Log.w(TAG, msg);
			return "ERROR - " + msg;
		}
		if(name.contains("XUpgrade")){
			return pluginInvoke(name, value);
		}
		try {
			JSONObject data = new JSONObject(value);
			//窗口Id
			data.put(SYSTEM_WINDOW_ID, this.mFrameView.get().getFragment().getWindowId());
			//FrameViewId
			data.put(SYSTEM_FRAMEVIEW_ID, this.mFrameView.get().getFrameID());
			return invoker.call2(name, data.toString());
		} catch (Exception e) {
		}
		return invoker.call2(name, value);
	}

	private String pluginInvoke(String name, String value){
		String[] tempStrs = name.split("\\.");
		String result = "";
		try {
			Class clas = Class.forName("com.draveto.summer.plugin.XUpgrade");
			Method method = clas.getMethod(tempStrs[1],UMEventArgs.class);
			Object obj = method.invoke(clas,new UMEventArgs((UMActivity) ctx));
			result = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
