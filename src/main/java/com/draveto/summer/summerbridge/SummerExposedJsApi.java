/*
 * Bridges JavaScript calls from a web page to native code. Both @JavascriptInterface methods pass
 * a name and a string payload to an AndroidInvoker built from the hosting UMActivity. callSync
 * sends names containing XUpgrade or YYIM to reflective calls on fixed classes. For other names,
 * it adds the window and frame ids of its FrameView to the JSON payload before calling call2. If
 * the context is not a UMActivity, no invoker exists and every call returns an error string.
 */
package com.draveto.summer.summerbridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.AndroidInvoker;
import com.galnovex.uap.um.core.UMActivity;
import com.draveto.summer.core.FrameView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web页面调用原生能力的代理对象。
 */
public class SummerExposedJsApi {
	private static final String TAG = "SummerExposedJsApi";
	public static final String SYSTEM_WINDOW_ID = "summer_system_window_id";
	public static final String SYSTEM_FRAMEVIEW_ID = "summer_system_frameview_id";
	
	private AndroidInvoker invoker = null;
	/**
	 * Held through a WeakReference, so the bridge does not keep the frame view alive, and get()
	 * may return null once it is collected.
	 */
	private WeakReference<FrameView> mFrameView = null;
	private Context ctx = null;
	
	public SummerExposedJsApi(Context _ctx, FrameView frameView) {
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
	@JavascriptInterface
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
	@JavascriptInterface
	public String callSync(String name, String value) {
		if(invoker == null) {
			String msg = "AndroidInvoker is null, so can't call2 the "+name;
			Log.w(TAG, msg);
			return "ERROR - " + msg;
		}

		if(name.contains("XUpgrade")){
			return pluginInvoke(name, value);
		}else if(name.contains("YYIM")){
			return YYIMInvoke(name, value);
		}

		// If the payload is not a JSON object, or reading the frame view throws, the exception is
		// swallowed and call2 receives the raw value without the ids.
		try {
			JSONObject data = new JSONObject(value);
			//窗口Id
			data.put(SYSTEM_WINDOW_ID, this.mFrameView.get().getFragment().getWindowId());
			//FrameViewId
			data.put(SYSTEM_FRAMEVIEW_ID, this.mFrameView.get().getFrameID());
			data.put("SummerExposedJs", "true");
			return invoker.call2(name, data.toString());
			
		} catch (Exception e) {
		}
		return invoker.call2(name, value);
	}

	private String YYIMInvoke(String name,String value){

		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(value);

			Class clas = Class.forName("com.galnovex.sns.im.util.CordovaInvokerUtil");

		    // substring(5) drops the first five characters, so "YYIM.login" calls a method named
		    // login that takes one JSONObject.
		    Method method = clas.getMethod(name.substring(5),JSONObject.class);

			Object obj = method.invoke(clas,jsonObject);

			result = obj.toString();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Stays empty when any of the caught exceptions occurs.
		return result;

	}

	private String pluginInvoke(String name, String value){
		// The segment after the first dot names the method, so "XUpgrade.check" calls
		// check(UMEventArgs). The payload value is not passed on.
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
