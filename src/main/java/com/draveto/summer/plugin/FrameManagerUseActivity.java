/*
 * Maps JavaScript action names to frame, window, script and pull-to-refresh operations for a page
 * hosted in an activity. execute dispatches on the action string, and most handlers post their
 * work to the UI thread. Frames are YYScrollView instances registered by id with the fragment's
 * frame manager; each stays invisible until its page finishes loading, then is shown and
 * optionally animated before the callback succeeds. The refresh handlers find a YYScrollViewMain
 * three levels above the web view and install listeners that keep the JavaScript callback alive
 * for repeated refresh events. Windows open as a new MainActivity, and closing one finishes the
 * current activity.
 */
package com.draveto.summer.plugin;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.galnovex.uap.um.animation.AnimatorFactory;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.draveto.summer.MainActivity;
import com.draveto.summer.animation.UMAnimation;
import com.draveto.summer.control.scrollview.YYScrollView;
import com.draveto.summer.control.scrollview.YYScrollViewBase;
import com.draveto.summer.control.scrollview.YYScrollViewMain;
import com.draveto.summer.cordovaex.SummerPlugin;
import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.JavascriptInvoker;
import com.draveto.summer.core.SummerActivity;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.util.AnimationEndCallback;
import com.draveto.summer.util.SummerHelper;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame操作插件
 *
 */
public class FrameManagerUseActivity extends SummerPlugin {
	/**
	 * Action names are matched exactly and case-sensitively in execute.
	 */
	private static final String METHOD_OPEN_FRAME = "openFrame";
	private static final String METHOD_CLOSE_FRAME = "closeFrame";
	private static final String METHOD_SET_FRAME_ATTR = "setFrameAttr";
	private static final String METHOD_OPEN_WINDOW = "openWin";

	/**
	 * An alias: both "openWin" and "openWindow" are routed to openWin.
	 */
	private static final String METHOD_OPEN_WINDOW2 = "openWindow";

	private static final String METHOD_CLOSE_WINDOW = "closeWin";
	private static final String METHOD_EXEC_SCRIPT = "execScript";
	//刷新使用的方法
	private static final String METHOD_REFRESH_FOOTER_LOAD_DONE = "refreshFooterLoadDone";
	private static final String METHOD_SET_REFRESH_FOOTER_INFO = "setRefreshFooterInfo";
	private static final String METHOD_SET_REFRESH_HEADER_INFO = "setRefreshHeaderInfo";
	private static final String METHOD_REFRESH_HEADER_LOAD_DONE = "refreshHeaderLoadDone";

	/**
	 * "winParam" and "frameParam" both return the same stored pageParam preference.
	 */
	private static final String METHOD_WIN_PARAM = "winParam";
	private static final String METHOD_FRAME_PARAM = "frameParam";


	private static final String ATTRIBUTE_FRAME_ID = "frameId";

	//动画
	private static final String ATTRIBUTE_ANIMATION = "animation";

	private static final String ATTRIBUTE_ID = "id";


	/**
	 * The tag takes FrameManager's class name, so this plugin logs under that name.
	 */
	private static final String TAG = FrameManager.class.getName();

	/**
	 * Returns true for every recognised action, even when the result arrives later from the UI
	 * thread, and false for any other action. Except for closeWin, a first argument that is not a
	 * JSON object makes getJSONObject throw JSONException out of this method.
	 */
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		if (METHOD_OPEN_FRAME.equals(action)) {
			openFrame(args.getJSONObject(0), callbackContext);
		} else if (METHOD_CLOSE_FRAME.equals(action)) {
			closeFrame(args.getString(0), callbackContext);
		} else if (METHOD_SET_FRAME_ATTR.equals(action)) {
			setFrameAttr(args.getJSONObject(0), callbackContext);
		} else if (METHOD_OPEN_WINDOW.equals(action) || METHOD_OPEN_WINDOW2.equals(action)) {
			openWin(args.getJSONObject(0), callbackContext);
		} else if (METHOD_CLOSE_WINDOW.equals(action)) {
			JSONObject js = null;
			// If the argument cannot be read as an object, its message is shown as a toast and
			// nothing else happens for this call.
			try {
				// no argument closes this window, as a null one does below
				js = args.isNull(0) ? null : args.getJSONObject(0);
			} catch (JSONException e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				return true;
			}
			closeWin(callbackContext, js);
		} else if (METHOD_WIN_PARAM.equals(action) || METHOD_FRAME_PARAM.equals(action)) {
			winParam(callbackContext);
		}else if(METHOD_SET_REFRESH_HEADER_INFO.equals(action)){
			// 1 selects header data and 2 footer data, as setRefreshHeader and setRefreshInfo expect.
			setRefreshHeader(args.getJSONObject(0), callbackContext,YYScrollView.HEADER);
		}else if(METHOD_REFRESH_HEADER_LOAD_DONE.equals(action)){
			// Header and footer load-done actions share refreshDone, so both complete the same
			// refresh on the scroll view.
			refreshDone(callbackContext);
		}else if(METHOD_SET_REFRESH_FOOTER_INFO.equals(action)){
			setRefreshHeader(args.getJSONObject(0), callbackContext,YYScrollView.FOOTER);
		}else if(METHOD_REFRESH_FOOTER_LOAD_DONE.equals(action)){
			refreshDone(callbackContext);
		}else if(METHOD_EXEC_SCRIPT.equals(action)) {
			execScript(args.getJSONObject(0), callbackContext);
		}else {
			return false;
		}
		return true;
	}

	/**
	 * 刷新结束
	 * @param callbackContext
	 */
	private void refreshDone(CallbackContext callbackContext) {
		// Success is sent right after posting, before the runnable has run on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Expects the scroll view to be the grandparent of the web view's parent; for any
				// other layout nothing is completed, yet success is still reported.
				ViewGroup p= (ViewGroup) webView.getView().getParent();
				if(p.getParent().getParent() instanceof YYScrollViewMain){
					YYScrollViewMain yyScrollView =(YYScrollViewMain) p.getParent().getParent();
					yyScrollView.onRefreshComplete();
				}
			}
		});
		callbackContext.success();
	}

	/**
	 * 设置头部和底部数据
	 * @param args
	 * @param callbackContext
	 * @param tag 1表示是头部数据  2表示是尾部数据
	 */
	private void setRefreshHeader(final JSONObject args, final CallbackContext callbackContext, final int tag) {
		// The hierarchy is read on the calling thread; when the ancestor is not a
		// YYScrollViewMain, no result is sent to the callback.
		ViewGroup p= (ViewGroup) webView.getView().getParent();
		if(p.getParent().getParent() instanceof YYScrollViewMain){
			final YYScrollViewMain yyScrollView =(YYScrollViewMain) p.getParent().getParent();

			// This hops to the pool, and setRefreshInfo then posts back to the UI thread, where the scroll
			// view setters run.
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					setRefreshInfo(args,callbackContext,tag,yyScrollView);
				}
			});
		}
	}

	private void execScript(JSONObject params, CallbackContext callbackContext) {
		runOnUiThread(new execScriptAction((SummerActivity) getActivity(), params));
	}


	private class execScriptAction implements Runnable {
		private SummerActivity summer = null;
		private JSONObject params = null;

		public execScriptAction(SummerActivity ctx, JSONObject p){
			this.summer = ctx;
			this.params = p;
		}

		public void run() {
			String viewId = this.params.optString("frameId");//查frame_id
			FrameView frame = this.summer.getFrameViewManager().getFrame(viewId);
			if (frame == null && !TextUtils.isEmpty(viewId)) {
				Toast.makeText(FrameManagerUseActivity.this.getActivity(), "error frameId", Toast.LENGTH_LONG).show();
			}

			// Example: {"frameId":"f1","script":"a()"} with f1 registered loads "javascript:a()"
			// into f1's web container. An empty frameId, or one naming no frame, runs the script
			// in the activity itself; only the non-empty unknown id also shows the toast.
			JavascriptInvoker invoker = frame == null ? this.summer : frame.getWebContainer();
			invoker.loadUrl("javascript:" + this.params.optString("script"));
		}
	}

	/**
	 * A tag of YYScrollView.FOOTER sets footer data and YYScrollView.HEADER sets header data; any
	 * other value changes nothing. Each call replaces the previous listener, so refresh events go
	 * to the most recent callback.
	 */
	private void setRefreshInfo(final JSONObject args, final CallbackContext callbackContext, final int tag, final YYScrollViewMain yyScrollView) {
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				//尾部数据
				if(tag == YYScrollView.FOOTER){
					yyScrollView.setFootData(args);
					yyScrollView.setShowFootView(true);
					yyScrollView.setOnRefreshBottomListener(new YYScrollViewOnRefreshBListener(callbackContext));
				}
				// 头部数据
				if(tag == YYScrollView.HEADER){
					yyScrollView.setHeaderData(args);
					yyScrollView.setShowHeaderView(true);
					yyScrollView.setOnRefreshTopListener(new YYScrollViewOnRefreshTListener(callbackContext));
				}
			}
		});

	}

	/**
	 * 底部刷新的监听器
	 *
	 */
	private class YYScrollViewOnRefreshBListener implements YYScrollViewBase.OnRefreshBottomListener{
		CallbackContext callbackContext=null;
		public YYScrollViewOnRefreshBListener(CallbackContext callback) {
			this.callbackContext=callback;
		}
		/**
		 * Keeping the callback lets one JavaScript callback receive every later bottom refresh,
		 * each reporting the tag the scroll view passes in.
		 */
		public void onRefresh(int tag) {
			PluginResult r=new PluginResult(PluginResult.Status.OK,tag);
			r.setKeepCallback(true);   // set KeepCallback as true
			callbackContext.sendPluginResult(r);
		}
	}
	/**
	 * 头部刷新的监听器
	 *
	 */
	private class YYScrollViewOnRefreshTListener implements YYScrollViewBase.OnRefreshTopListener{
		CallbackContext callbackContext=null;
		public YYScrollViewOnRefreshTListener(CallbackContext callback) {
			this.callbackContext=callback;
		}
		/**
		 * Same keep-callback reporting as the bottom listener, for top refreshes.
		 */
		public void onRefresh(int tag) {
			PluginResult r=new PluginResult(PluginResult.Status.OK,tag);
			r.setKeepCallback(true);   // set KeepCallback as true
			callbackContext.sendPluginResult(r);
		}
	}

	/**
	 * 窗口初始参数
	 */
	private void winParam(CallbackContext callbackContext) {
		// The key falls back to "{}" when absent. An empty string yields an empty object, and text
		// that is not valid JSON is answered with an error.
		String s=preferences.getString("pageParam", "{}");
		if(TextUtils.isEmpty(s)){
			callbackContext.success(new JSONObject());
		}else{
			try {
				callbackContext.success(new JSONObject(s));
			} catch (JSONException e) {
				callbackContext.error("pageParam is not a valid json");
			}
		}
	}
	/**
	 * 关闭页面
	 * @param callbackContext
	 * @param jsonObject
	 */
	private void closeWin(final CallbackContext callbackContext, final JSONObject jsonObject) {
		// A null argument, or one with no or empty id, finishes the activity. A non-empty id leads
		// to no action in the runnable. Success is sent before the runnable runs.
		runOnUiThread(new Runnable() {
			public void run() {

				if(jsonObject==null){
					FrameManagerUseActivity.this.getActivity().finish();
					return;
				}

				String winId=jsonObject.optString(ATTRIBUTE_ID,"");
				// 没有ID 直接关闭
				if(TextUtils.isEmpty(winId)){
					FrameManagerUseActivity.this.getActivity().finish();
					return;
				}

			}});
		callbackContext.success();
	}
	/**
	 * 打开新的界面
	 * @param params
	 * @param callbackContext
	 */
	private void openWin(final JSONObject params, final CallbackContext callbackContext) {
		// Every parameter becomes a string extra, so nested values arrive as JSON text. For
		// example, {"url":"a.html","animation":{"type":"push"}} gives the extras url="a.html" and
		// animation="{\"type\":\"push\"}". The animation is applied after startActivity, and
		// success is sent from the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Activity ctx = FrameManagerUseActivity.this.getActivity();
				Intent intent=new Intent(ctx, MainActivity.class);
				Iterator<String> iter = params.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					intent.putExtra(key, params.optString(key));
				}
				ctx.startActivity(intent);
				//加入动画效果
				execAnimation(ctx,params.optJSONObject(ATTRIBUTE_ANIMATION));
				callbackContext.success();
			}});
	}
	/**
	 * A null animation does nothing; a missing type or subType is passed on as an empty string.
	 */
	private void execAnimation(final Activity activity,final JSONObject animation) {
		if (animation != null) {
			String type = animation.optString("type");
			String subtype = animation.optString("subType");
			UMAnimation.setAnimation(activity,type, subtype);
		}
	}

	/**
	 * 关闭页面
	 * @param viewId
	 *      结构
	 *      1、String ： id
	 *      2、JSON :  {"id":""}
	 * @param callbackContext
	 */
	private void closeFrame(final String viewId, final CallbackContext callbackContext) {
		// Accepts either a bare id or JSON text holding an id, and reports success without waiting
		// for the removal.
		runOnUiThread(new CloseFromAction(getFrameIdFromJSONObject(viewId)));
		callbackContext.success();
	}

	private class CloseFromAction implements Runnable {
		private String frameId = "";

		private CloseFromAction(String frameId) {
			this.frameId = frameId;
		}

		public void run() {
			// The frame is dropped from the activity's manager first, then its view is detached
			// from its parent; both steps are skipped when the id is unknown.
			FrameView v = FrameManagerUseActivity.this.getFrameViewManager().getFrame(frameId);
			if (v != null) {
				FrameManagerUseActivity.this.getFrameViewManager().removeFrame(frameId);
			}

			if (v != null && v.getView() != null) {
				((ViewGroup) v.getView().getParent()).removeView(v.getView());
			}
		}
	}

	/**
	 * Examples: "f1" fails to parse and is returned unchanged; "{\"id\":\"f2\"}" returns "f2";
	 * "{}" has no id, so the whole string "{}" is returned as the id.
	 */
	private String getFrameIdFromJSONObject(String viewId) {
		String _id = viewId;
		try {
			JSONObject v = new JSONObject(viewId);
			if (!v.isNull(ATTRIBUTE_ID)) {
				_id = v.optString(ATTRIBUTE_ID);
			}
		} catch (Exception e) {
		}

		return _id;
	}

	/**
	 * 设置属性
	 * @param params
	 * @param callbackContext
	 */
	private void setFrameAttr(JSONObject params, final CallbackContext callbackContext) {
		// Every key except id, compared case-insensitively, is applied to the frame's view as a
		// string property through UMAttributeHelper. An unknown id is answered with an error
		// naming it.
		runOnUiThread(new Runnable() {
			public void run() {
				String viewId = params.optString(ATTRIBUTE_ID);
				FrameView frame = FrameManagerUseActivity.this.getFrameViewManager().getFrame(viewId);
				if (frame == null) {
					callbackContext.error("setFrameAttr Error : not found the frame[" + viewId + "]");
					return;
				}

				ViewGroup parent = (ViewGroup) frame.getView();
				Iterator<String> iter = params.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					if (key.equalsIgnoreCase(ATTRIBUTE_ID)) {//id的不处理
						continue;
					}

					UMAttributeHelper.setProperty(parent, key, params.optString(key));
				}
				callbackContext.success();
			}
		});
	}

	/**
	 * Casts the engine's view to WebView, so it assumes the system WebView engine.
	 */
	private WebView getCurrentWebView() {
		return (WebView) this.webView.getView();
	}


	/**
	 * Frames are looked up and added through the fragment's frame manager, whereas closeFrame and
	 * setFrameAttr use the plugin's getFrameViewManager.
	 */
	private void openFrame(JSONObject params, final CallbackContext callbackContext) {
		cordova.getActivity().runOnUiThread(new CreateFrameRunner(getFragment(), params, callbackContext));
	}

	private class CreateFrameRunner implements Runnable {
		private JSONObject params = null;
		private SuperSummerFragment fragment = null;
		private CallbackContext callbackContext = null;

		public CreateFrameRunner(SuperSummerFragment frg, JSONObject p, final CallbackContext cb) {
			this.callbackContext = cb;
			this.fragment = frg;
			this.params = p;
		}

		public void run() {
			String viewId = this.params.optString(ATTRIBUTE_ID);
			// An id that is already open is only brought to front, and the callback receives no
			// result in that branch.
			FrameView frame = this.fragment.getFrameManager().getFrame(viewId);

			if (frame == null) {
				JSONObject position = this.params.optJSONObject("position");
				if (position == null) {
					position = new JSONObject();
				}
				JSONObject animation = this.params.optJSONObject(ATTRIBUTE_ANIMATION);
				final String url = this.params.optString("url");
				final JSONObject pageParam = this.params.optJSONObject("pageParam");
				final String opaque = this.params.optString("opaque");

				// Missing position keys read as 0 through optInt before SummerHelper.getSize
				// converts them.
				int width = SummerHelper.getSize(position.optInt("width"));
				int height = SummerHelper.getSize(position.optInt("height"));
				int left = SummerHelper.getSize(position.optInt("left"));
				int top = SummerHelper.getSize(position.optInt("top"));

				YYScrollView web = YYScrollView.newInstance(FrameManagerUseActivity.this.getActivity(), this.fragment, viewId);
				// The frame stays hidden until OnPageFinishListener makes it visible after the
				// page loads.
				web.setVisibility(View.INVISIBLE);
				web.loadUrl(url);
				web.setRect(left, top, 0, 0, width + "", height + "");

				if (pageParam != null) {
					web.setPreferencesParameter(pageParam.toString());
				}

				// Only the exact string "false" makes the background transparent; a missing opaque
				// value reads as "" and keeps the frame opaque.
				if ("false".equals(opaque)) {
					web.setBackgroundAll(Color.TRANSPARENT);
				}

				//不显示
				Log.d(TAG, "invisible");
				// The finish listener is registered before the frame is added to the fragment, and
				// it carries the callback that later reports success.
				web.addEventListener("onPageFinished", new OnPageFinishListener(web.getView(), animation, callbackContext));
				fragment.addFrame(viewId, web);
			} else {
				frame.getView().bringToFront();
			}

		}
	}

	/**
	 * A static class, so the listener holds only the view, the animation and the callback, not the
	 * plugin.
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

		public void doEvent(Object... args) {
			_frame.setVisibility(View.VISIBLE);
			//显示
			Log.d(TAG, "visible");
			// An empty animation object counts as none, and success is sent at once. Otherwise,
			// the callback is handed to an AnimationEndCallback attached to the animator before it
			// starts.
			if (animation != null && animation.length() > 0) {
				Animator anim = AnimatorFactory.getAnimator(animation, _frame);
				anim.addListener(new AnimationEndCallback(callback));
				anim.start();
			} else {
				callback.success();
			}
		}
	}
}
