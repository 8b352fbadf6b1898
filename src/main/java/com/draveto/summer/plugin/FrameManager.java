/*
 * Turns JavaScript calls from a Cordova web view into window, frame, frame-group and
 * pull-to-refresh operations on the Android view tree. execute matches the action name and passes
 * the first argument to a private handler. Most handlers post their view work to the UI thread and
 * report back through the CallbackContext, some at once and some later from a listener. A new
 * frame is built hidden by CreateFrameRunner and registered with the fragment;
 * OnPageFinishListener later shows it, removes the shared progress dialog, optionally animates it
 * and answers the caller. The refresh handlers walk up the web view's parents to reach a
 * YYScrollViewMain.
 */
package com.draveto.summer.plugin;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galnovex.uap.um.animation.AnimatorFactory;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.draveto.summer.animation.UMAnimation;
import com.draveto.summer.control.scrollgroupview.CreateGroupFrameRunner;
import com.draveto.summer.control.scrollgroupview.YYScrollViewGroup;
import com.draveto.summer.control.scrollview.YYPagerView;
import com.draveto.summer.control.scrollview.YYScrollView;
import com.draveto.summer.control.scrollview.YYScrollViewBase;
import com.draveto.summer.control.scrollview.YYScrollViewMain;
import com.draveto.summer.cordovaex.SummerPlugin;
import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.manager.SummerWindowManager;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.AnimationEndCallback;
import com.draveto.summer.util.LoadingProgressDialog;
import com.draveto.summer.util.SummerHelper;
import com.draveto.summer.util.ToastUtils;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers act on the window returned by getFragment() unless the caller names a window id, in
 * which case getFragment(id) looks that window up.
 */
public class FrameManager extends SummerPlugin {
	
	
	/**根WebView的ID*/
	public static final String ID_ROOT = "root";
	/**
	 * Created on first use by showProgressDialog and then reused for every frame. Either
	 * page-finished listener removes it, so with two frames loading at once the first page to
	 * finish hides it for both.
	 */
	private LoadingProgressDialog progressDialog;
	
	public static final String PAGE_PARAM = "pageParam";
	/**
	 * Action names sent from JavaScript; several pairs share one handler: openWin and openWindow,
	 * winParam and frameParam, closeWin and closeToWin, and the two refresh "load done" actions.
	 */
	private static final String METHOD_OPEN_FRAME = "openFrame";
	private static final String METHOD_CLOSE_FRAME = "closeFrame";
	private static final String METHOD_SET_FRAME_ATTR = "setFrameAttr";
	private static final String METHOD_OPEN_WINDOW = "openWin";
	private static final String METHOD_OPEN_WINDOW2 = "openWindow";
	private static final String METHOD_CLOSE_WINDOW = "closeWin";
	private static final String METHOD_EXEC_SCRIPT = "execScript";
	private static final String METHOD_REFRESH_FOOTER_LOAD_DONE = "refreshFooterLoadDone";
	private static final String METHOD_SET_REFRESH_FOOTER_INFO = "setRefreshFooterInfo";
	private static final String METHOD_REFRESH_FOOTER_LOAD_BEGIN = "refreshFooterLoadBegin";
	private static final String METHOD_SET_REFRESH_HEADER_INFO = "setRefreshHeaderInfo";
	private static final String METHOD_REFRESH_HEADER_LOAD_DONE = "refreshHeaderLoadDone";
	private static final String METHOD_REFRESH_HEADER_LOAD_BEGIN = "refreshHeaderLoadBegin";
	private static final String METHOD_WIN_PARAM = "winParam";
	private static final String METHOD_FRAME_PARAM = "frameParam";
	private static final String METHOD_OPEN_GROUPFRAME="openFrameGroup";
	private static final String METHOD_CLOSE_GROUPFRAME="closeFrameGroup";
	private static final String METHOD_SET_FRAMEGROUP_INDEX="setFrameGroupAttr";
	private static final String CLOSE_TO_WIN = "closeToWin";
	/**
	 * createWin is openWin with an added "create": true key, and showWin later shows the window
	 * built that way.
	 */
	private static final String METHOD_CREATE_WINDOW = "createWin";
	private static final String METHOD_SHOW_WINDOW = "showWin";
	
	private static final String ATTRIBUTE_FRAME_ID = "frameId";
	private static final String ATTRIBUTE_ANIMATION = "animation";
	/**
	 * Key read for the target id by closeWin, closeFrame, setFrameAttr and setFrameGroupAttr.
	 */
	private static final String ATTRIBUTE_ID = "id";
	
	private static final String TAG = FrameManager.class.getName();
	private long startTime;
	private long stopTime;

	/**
	 * Returns true for every recognised action, even when the handler only shows a toast, and
	 * false otherwise so Cordova treats the action as unknown. A JSONException from reading a
	 * missing or wrongly typed first argument leaves this method uncaught.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// 创建Frame
		if (METHOD_OPEN_FRAME.equals(action)) {
			// Returns before the frame exists; the callback is answered once the page has finished
			// loading.
			openFrame(args.getJSONObject(0), callbackContext);
			return true;
		}
		// 关闭Frame
		else if (METHOD_CLOSE_FRAME.equals(action)) {
			// The argument is read as a string because closeFrame accepts either a bare id or JSON
			// text holding an "id".
			closeFrame(args.getString(0),callbackContext);
			return true;
		}
		// 设置Frame属性
		else if (METHOD_SET_FRAME_ATTR.equals(action)) {
			setFrameAttr(args.getJSONObject(0), callbackContext);
			return true;
		}// 创建窗口
		else if (METHOD_OPEN_WINDOW.equals(action) || METHOD_OPEN_WINDOW2.equals(action)) {
			openWin(args.getJSONObject(0), callbackContext);
			return true;
		}
		// 关闭窗口
		else if (METHOD_CLOSE_WINDOW.equals(action)) {
			
			JSONObject js = null;
			// A non-object argument is reported only by a toast, and the action is still claimed
			// as handled. No argument closes the current window, as a null one does in closeWin.
			try {
				js = args.isNull(0) ? null : args.getJSONObject(0);
			} catch (JSONException e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				return true;
			}
			closeWin(callbackContext,js);
			return true;
		}
		// 页面参数
		else if (METHOD_WIN_PARAM.equals(action) || METHOD_FRAME_PARAM.equals(action)) {
			// Both names return the same parameters, looked up on the current window.
			winParam(callbackContext);
			return true;
		}
		// 设置下拉刷新的样式
		else if (METHOD_SET_REFRESH_HEADER_INFO.equals(action)) {
			// The tag tells setRefreshInfo whether to configure the top or the bottom refresh
			// area.
			setRefreshHeader(args.getJSONObject(0), callbackContext, YYScrollView.HEADER);
			return true;
		}
		// 下拉刷新--开始拉动
		else if (METHOD_REFRESH_HEADER_LOAD_BEGIN.equals(action)) {
			refreshHeaderBegin(callbackContext);
			return true;
		}
		// 上拉加载--开始拉动
		else if (METHOD_REFRESH_FOOTER_LOAD_BEGIN.equals(action)) {
			refreshFooterBegin(callbackContext);
			return true;
		}
		else if (METHOD_REFRESH_HEADER_LOAD_DONE.equals(action)) {
			// Header and footer completion share refreshDone, which ends whichever refresh is
			// running in the scroll container.
			refreshDone(callbackContext);
			return true;
		}
		// 设置底部刷新的样式
		else if (METHOD_SET_REFRESH_FOOTER_INFO.equals(action)) {
			setRefreshHeader(args.getJSONObject(0), callbackContext, YYScrollView.FOOTER);
			return true;
		}
		else if (METHOD_REFRESH_FOOTER_LOAD_DONE.equals(action)) {
			refreshDone(callbackContext);
			return true;
		}
		else if (METHOD_EXEC_SCRIPT.equals(action)) {
			execScript(args.getJSONObject(0), callbackContext);
			return true;
		}
		//创建切换窗口
		else if(METHOD_OPEN_GROUPFRAME.equals(action)){
			openFrameGroup(args.getJSONObject(0), callbackContext);
			return true;
		}
		else if(METHOD_CLOSE_GROUPFRAME.equals(action)){
			// A frame group is removed by id exactly like a single frame.
			closeFrameGroup(args.getString(0),callbackContext);
			return true;
		}
		else if(METHOD_SET_FRAMEGROUP_INDEX.equals(action)){
			setFrameGroupAttr(args.getJSONObject(0), callbackContext);
			return true;
		}
		else if(CLOSE_TO_WIN.equals(action)){
			JSONObject js = null;
			try {
				// Parsed the same way as closeWin, so closeToWin with no id also closes the
				// current window.
				js = args.isNull(0) ? null : args.getJSONObject(0);
			} catch (JSONException e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				return true;
			}
			closeWin(callbackContext,js);
			return true;
		}
		else if(METHOD_CREATE_WINDOW.equals(action)) {
			JSONObject json = args.getJSONObject(0);
			// The key is written into the caller's own object before it goes to
			// SummerWindowManager.openWindow.
			json.put("create", true);
			openWin(json, callbackContext);
			return true;
		}
		else if(METHOD_SHOW_WINDOW.equals(action)) {
			JSONObject json = args.getJSONObject(0);
			// The object is read but showWin uses only the current window.
			showWin(json, callbackContext);
			return true;
		}
		return false;
	}

	/**
	 * 窗口参数
	 * 
	 * @param callbackContext
	 */
	private void frameParam(CallbackContext callbackContext) {
		winParam(callbackContext);
	}

	/**
	 * 下拉刷新完成，恢复样式
	 * 
	 * @param callbackContext
	 */
	private void refreshDone(final CallbackContext callbackContext) {
		// Success is sent as soon as the work is posted, before onRefreshComplete has run on the
		// UI thread. If both ancestor levels are YYScrollViewMain, both are completed.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// This local named cordova hides the plugin's cordova field inside the runnable;
				// it is the web view's direct parent.
				ViewGroup cordova = (ViewGroup) webView.getView().getParent();
				if(cordova.getParent() instanceof YYScrollViewMain){
					YYScrollViewMain yyScrollView = (YYScrollViewMain) cordova.getParent();
					yyScrollView.onRefreshComplete();
				}
				if(cordova.getParent().getParent() instanceof YYScrollViewMain){
					YYScrollViewMain yyScrollView = (YYScrollViewMain) cordova.getParent().getParent();
					
					yyScrollView.onRefreshComplete();
				}
			}
		});
		callbackContext.success();
	}

	/**
	 * 下拉刷新--开始拉动
	 * 
	 * @param callbackContext
	 */
	private void refreshHeaderBegin(final CallbackContext callbackContext) {
		// Same parent search as refreshDone, starting a header refresh in each matching container;
		// success is sent before the runnable runs.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup cordova = (ViewGroup) webView.getView().getParent();
				if(cordova.getParent() instanceof YYScrollViewMain){
					YYScrollViewMain yyScrollView = (YYScrollViewMain) cordova.getParent();
					yyScrollView.refreshHeaderBegin();
				}
				if(cordova.getParent().getParent() instanceof YYScrollViewMain){
					YYScrollViewMain yyScrollView = (YYScrollViewMain) cordova.getParent().getParent();
					yyScrollView.refreshHeaderBegin();
				}
			}
		});
		callbackContext.success();
	}

	/**
	 * 上拉刷新--开始拉动
	 * 
	 * @param callbackContext
	 */
	private void refreshFooterBegin(final CallbackContext callbackContext) {
		// Same parent search, starting a footer refresh; success is sent at once.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup cordova = (ViewGroup) webView.getView().getParent();

				if(cordova.getParent() instanceof YYScrollViewMain){
					YYScrollViewMain yyScrollView = (YYScrollViewMain) cordova.getParent();
					yyScrollView.refreshFooterBegin();
				}
				if(cordova.getParent().getParent() instanceof YYScrollViewMain){
					YYScrollViewMain yyScrollView = (YYScrollViewMain) cordova.getParent().getParent();
					yyScrollView.refreshFooterBegin();
				}
			}
		});
		callbackContext.success();
	}

	/**
	 * 设置下拉刷新的样式
	 * 
	 * @param args
	 * @param callbackContext
	 * @param tag
	 */
	private void setRefreshHeader(final JSONObject args, final CallbackContext callbackContext, final int tag) {
		// The scroll container sits either two or three levels above the web view. Both levels are
		// checked, and each match gets its own setup. This runs on the pool thread; setRefreshInfo moves
		// the view work back to the UI thread.
		final ViewGroup cordova = (ViewGroup) webView.getView().getParent();
		if(cordova.getParent() instanceof YYScrollViewMain){
			final YYScrollViewMain yyScrollView = (YYScrollViewMain) cordova.getParent();
			// The local cordova hides the field here, so this.cordova is needed to reach the
			// thread pool.
			this.cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					setRefreshInfo(args, callbackContext, tag, yyScrollView);
				}
			});
		}
		if(cordova.getParent().getParent() instanceof YYScrollViewMain){
			final YYScrollViewMain yyScrollView = (YYScrollViewMain) cordova.getParent().getParent();
			this.cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					setRefreshInfo(args, callbackContext, tag, yyScrollView);
				}
			});
		}
	} 
	
	/**
	 * 窗口、Frame中执行JS代码
	 * 
	 * @param params
	 * @param callbackContext
	 */
	private void execScript(JSONObject params, CallbackContext callbackContext) {
		// Missing winId becomes the empty string before the window lookup.
		final String windowId = params.optString("winId", "");
		final SuperSummerFragment fragment = getFragment(windowId);
		// With no such window only a short toast reports it and nothing is sent to the callback.
		if (fragment == null) {
			ToastUtils.showShort(cordova.getActivity(), "execScript Error : not found the win[id = '" + windowId + "']");
			return;
		}
		
		// 获取窗口中frame的JS脚本
		final String viewId = params.optString("frameId");
		final String script = params.optString("script");
		final FrameView frame = fragment.getFrameManager().getFrame(viewId);
		
		if(!TextUtils.isEmpty(viewId) && frame == null) {
			ToastUtils.showShort(cordova.getActivity(), "execScript Error : not found the frame[id = '" + viewId + "']");
			return;
		}
		
		// 运行JS脚本
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if(frame == null) {
					FrameView f = fragment.getFrameManager().getFrame(ID_ROOT);
					// A "javascript:" URL makes the web container run the text as script in its
					// current page.
					f.getWebContainer().loadUrl("javascript:" + script);
				} else {
					frame.getWebContainer().loadUrl("javascript:" + script);
				}
			}
		});
	}
	
	
	/**
	 * 设置下拉刷新
	 * 
	 * @param args
	 * @param callbackContext
	 * @param tag
	 * @param yyScrollView
	 */
	private void setRefreshInfo(final JSONObject args, final CallbackContext callbackContext, final int tag, final YYScrollViewMain yyScrollView) {
		// Setter calls must touch views, so they run on the UI thread. The listener keeps the
		// caller's callback and sends it a result on every later pull.
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (tag == YYScrollView.FOOTER) {
					yyScrollView.setFootData(args);
					yyScrollView.setShowFootView(true);
					yyScrollView.setOnRefreshBottomListener(new YYScrollViewOnRefreshBListener(callbackContext));
				}
				if (tag == YYScrollView.HEADER) {
					// optString turns a boolean true into "true", so autoRefresh works whether
					// sent as true or "true"; the listener is set before the refresh starts, so
					// that first refresh also reaches the callback.
					yyScrollView.setHeaderData(args);
					yyScrollView.setShowHeaderView(true);
					yyScrollView.setOnRefreshTopListener(new YYScrollViewOnRefreshTListener(callbackContext));
					// autoRefresh 为 true 时立即开始下拉刷新
					if(args.optString("autoRefresh").equals("true"))
						yyScrollView.refreshHeaderBegin();
				}
			}
		});
	}

	// 下拉刷新事件监听
	private class YYScrollViewOnRefreshTListener implements YYScrollViewBase.OnRefreshTopListener {

		/**
		 * Callback of the setRefreshHeaderInfo call; it stays live for as long as this listener is
		 * installed.
		 */
		CallbackContext callbackContext = null;

		public YYScrollViewOnRefreshTListener(CallbackContext callback) {
			callbackContext = callback;
		}

		@Override
		public void onRefresh(int tag) {
			// keepCallback stops Cordova from dropping the JavaScript callback after one result,
			// so each pull-down sends another OK carrying the tag.
			PluginResult r = new PluginResult(PluginResult.Status.OK, tag);
			r.setKeepCallback(true);
			callbackContext.sendPluginResult(r);
		}
	}

	// 上拉刷新事件监听
	private class YYScrollViewOnRefreshBListener implements YYScrollViewBase.OnRefreshBottomListener {

		CallbackContext callbackContext = null;

		public YYScrollViewOnRefreshBListener(CallbackContext callback) {
			callbackContext = callback;
		}

		@Override
		public void onRefresh(int tag) {
			// Same as the header listener: each pull-up sends an OK with the tag and keeps the
			// callback open.
			PluginResult r = new PluginResult(PluginResult.Status.OK, tag);
			r.setKeepCallback(true);
			callbackContext.sendPluginResult(r);
		}

	}

	/**
	 * 窗口参数
	 * @param callbackContext
	 */
	private void winParam(CallbackContext callbackContext) {
		// The frame page parameter is preferred and the window's pageParam is the fallback.
		// Example: frame value empty and window value {"a":1} gives success {"a":1}; both empty
		// gives {}; text that is not a JSON object gives an error.
		String s = getFragment().getFramePageParam();
		if(TextUtils.isEmpty(s)) {
			s = getFragment().getPageParam();
		}
		if(TextUtils.isEmpty(s)) {
			callbackContext.success(new JSONObject());
		} else {
			try {
				callbackContext.success(new JSONObject(s));
			} catch (JSONException e) {
				callbackContext.error("pageParam is not a valid json");
			}
		}
	}
	
	private void closeWin(CallbackContext callbackContext,JSONObject jsonObject) {
		
		// winId stays null without an argument object and becomes "" when the object has no "id";
		// both cases close the current window.
		String winId = null;
		if(jsonObject != null)
			winId = jsonObject.optString(ATTRIBUTE_ID,"");
		if(TextUtils.isEmpty(winId))
		{
			// 关闭当前显示的窗口
			closeCurrentWindow(callbackContext);
			return;
		}
		SuperSummerFragment fragment = getFragment(winId);
		if (fragment == null) {
			// An unknown id is reported only by a toast; the callback gets no result.
			ToastUtils.showShort(cordova.getActivity(), "closeWin Error : not found the id[" + winId + "]");
			return;
		}
		// The whole argument object is passed on, so closeWindow can read more keys than the id.
		fragment.closeWindow(jsonObject,callbackContext);
	}
	
	/**
	 * 关闭当前显示的窗口
	 */
	private void closeCurrentWindow(CallbackContext callbackContext) {
		// No argument object is passed when closing the current window.
		SummerWindowManager.closeWindow(cordova.getActivity(), getFragment(), null, callbackContext);
	}

	/**
	 * 创建窗口
	 * 
	 * @param params
	 *            传递的参数
	 * @param callbackContext
	 */
	private void openWin(JSONObject params, CallbackContext callbackContext) {
		// A "speechWin" type goes to openSpeechWindow, which is not given the current window;
		// every other type opens relative to it.
		if(params.optString("type").equals("speechWin")) {
			SummerWindowManager.openSpeechWindow(cordova.getActivity(), params, callbackContext);
		}else{
			SummerWindowManager.openWindow(cordova.getActivity(), getFragment(), params, callbackContext);
		}
	}
	
	/**
	 * 显示窗口
	 * 
	 * @param params
	 *            传递的参数
	 * @param callbackContext
	 */
	private void showWin(JSONObject params, CallbackContext callbackContext) {
		SummerWindowManager.showWindow(cordova.getActivity(), getFragment(), callbackContext);
	}

	/**
	 * 动画处理
	 * 
	 * @param activity
	 * @param animation
	 */
	private void execAnimation(Activity activity, JSONObject animation) {
		// A null animation does nothing; otherwise type and subType strings, "" when absent, are
		// passed to UMAnimation for the activity.
		if (animation != null) {
			String type = animation.optString("type");
			String subtype = animation.optString("subType");
			UMAnimation.setAnimation(activity, type, subtype);
		}
	}

	/**
	 * 关闭Frame
	 * @param viewId
	 * @param callbackContext
	 */
	private void closeFrame(String viewId,CallbackContext callbackContext) {
		// Example: '{"id":"f1"}' gives "f1"; plain "f1" fails to parse and is used as is; JSON
		// without an "id" keeps the whole text as the id.
		String _id = viewId;
		
		try {
			JSONObject v = new JSONObject(viewId);
			if (!v.isNull(ATTRIBUTE_ID)) {
				_id = v.optString(ATTRIBUTE_ID);
			} 
		} catch (Exception e) {
			//传入id不是json数据，作id处理
		}
		// Removal is on the current window and sends no result to the callback.
		getFragment().removeFrame(_id);
	}
	
	/**
	 * 设置Frame属性
	 * @param params
	 * @param callbackContext
	 */
	private void setFrameAttr(final JSONObject params, final CallbackContext callbackContext) {
		// All attribute changes touch views, so they run together on the UI thread and success is
		// sent after the last one.
		cordova.getActivity().runOnUiThread(new Runnable(){
			public void run() {
				String viewId = params.optString(ATTRIBUTE_ID);
				
				FrameView frame = getFragment().getFrameManager().getFrame(viewId);
				if(frame == null) {
					callbackContext.error("setFrameAttr Error : not found the frame[" + viewId + "]");
					return;
				}
				View parent = frame.getView();
				// Every key other than id and rect is applied as a view attribute, with bgColor
				// renamed to background; e.g. {"id":"f1","alpha":"0.5"} sets alpha on frame f1.
				Iterator<String> iter = params.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					if(key.equalsIgnoreCase(ATTRIBUTE_ID) || key.equalsIgnoreCase("rect")) {
						continue;
					}
					
					String value = params.optString(key);
					if(key.equals("bgColor")) {
						key = "background";
					}
					UMAttributeHelper.setProperty(parent, key, value);
					// openFrame painted the layers inside its frame too
					if(key.equals("background") && frame instanceof YYScrollView) {
						((YYScrollView) frame).setBackgroundAll(Color.parseColor(value));
					}
				}
				// Rect keys are renamed before being applied: w to width, h to height, x to
				// margin-left, y to margin-top; e.g. {"x":"10"} sets margin-left to "10". Other
				// keys pass through unchanged.
				JSONObject rect = params.optJSONObject("rect");
				if(rect != null) {
					Iterator<String> iter1 = rect.keys();
					while(iter1.hasNext()) {
						String key = iter1.next();
						String value = rect.optString(key);						
						if(key.equals("w"))key = "width";
						if(key.equals("h"))key = "height";
						if(key.equals("x"))key = "margin-left";
						if(key.equals("y"))key = "margin-top";
						UMAttributeHelper.setProperty(parent, key, value);
					}
					// and sized them: they take the frame's new size
					if(frame instanceof YYScrollView) {
						// The layout params are read after the attributes were applied, so they
						// already hold the new margins and size; width and height are passed on as
						// strings.
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
						((YYScrollView) frame).setRect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin, lp.width + "", lp.height + "");
					}
				}
				callbackContext.success();
			}
		});
		
	}
	
	/**
	 * 创建Frame
	 * 
	 * @param params
	 * @param callbackContext
	 */
	private void openFrame(final JSONObject params, final CallbackContext callbackContext) {
		// The target window is taken from getFragment() now, on the calling thread, not when the
		// runner runs.
		cordova.getActivity().runOnUiThread(new CreateFrameRunner(cordova.getActivity(), getFragment(), params, callbackContext));
	}
	/**
	 * Unlike openFrame, the caller supplies the activity and window and no callback is answered.
	 */
	public void openTypeFrame(Activity ctx,final JSONObject params, SuperSummerFragment fragment) {
		ctx.runOnUiThread(new CreateTypeFrameRunner(ctx, fragment, params));
	}
	
	/**
	 * 创建ScrollGroup
	 * @param params
	 * @param callbackContext
	 */
	private void openFrameGroup(final JSONObject params, final CallbackContext callbackContext) {
		// The group runner is given this plugin as well as the window and arguments.
		cordova.getActivity().runOnUiThread(new CreateGroupFrameRunner(this, cordova.getActivity(), getFragment(), params, callbackContext));
	}
	
	/**
	 * 关闭ScrollGroup
	 * @param viewId
	 * @param callbackContext
	 */
	private void closeFrameGroup(String viewId,CallbackContext callbackContext) {
		closeFrame(viewId,callbackContext);
	}
	
	/**
	 * 设置ScrollGroup属性
	 * @param params
	 * @param callbackContext
	 */
	private void setFrameGroupAttr(final JSONObject params, final CallbackContext callbackContext) {
		cordova.getActivity().runOnUiThread(new Runnable(){
			public void run() {
				// Absent keys come back as "", which is what the checks below compare against.
				String viewId = params.optString(ATTRIBUTE_ID);
				String index = params.optString("index");
				String hidden = params.optString("hidden");
				
				if(getFragment().getFrameManager().getFrame(viewId) instanceof YYScrollViewGroup) {
					YYScrollViewGroup frames = (YYScrollViewGroup) getFragment().getFrameManager().getFrame(viewId);
					if(frames == null) {
						callbackContext.error("setFrameAttr Error : not found the frame[" + viewId + "]");
						return;
					}
					// For a frame group, hidden takes precedence: when both keys are given, index
					// is ignored.
					if (!"".equals(hidden)) {
						setHidden(frames, hidden);
					}else if (!"".equals(index)) {
						selectFrame(frames,Integer.parseInt(index));
					}
				}else if(getFragment().getFrameManager().getFrame(viewId) instanceof YYPagerView) {
					YYPagerView frames = (YYPagerView) getFragment().getFrameManager().getFrame(viewId);
					if(frames == null) {
						callbackContext.error("setFrameAttr Error : not found the frame[" + viewId + "]");
						return;
					}
					// The pager's first child is taken to be its ViewPager, and a given index must be
					// numeric here. A frame of any other type still gets success.
					ViewPager view = (ViewPager) frames.getChildAt(0);
					if (!"".equals(index)) {
						view.setCurrentItem(Integer.parseInt(index));
					}
				}
				// Success is sent for any frame type, including one that matches neither branch.
				callbackContext.success();
			}
		});
		
		
	}

	/**
	 * Only the exact string "true" hides the group; any other non-empty value, e.g. "false" or
	 * "1", makes it visible.
	 */
	private void setHidden(YYScrollViewGroup frames, String hidden) {
		if ("true".equals(hidden)) {
			frames.setVisibility(View.GONE);
		}else {
			frames.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the child at index and hides all others. Example: with 3 children, index 3 gives 4 > 3
	 * and nothing changes; index 1 shows child 1 and hides children 0 and 2.
	 */
	private void selectFrame(YYScrollViewGroup frames,int index){
		if(index+1>frames.getChildCount()){
			return;
		}
		for (int i = 0; i < frames.getChildCount(); i++) {
			if(i!=index){
				// Children that are already GONE are left alone.
				if (frames.getChildAt(i).getVisibility()!=View.GONE) {
					frames.getChildAt(i).setVisibility(View.GONE);
				}
			}else{
				frames.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	}
	

	private static JSONObject jsonPageParam = null;

	/**
	 * 创建Frame
	 */
	private class CreateFrameRunner implements Runnable {
		/**
		 * Arguments captured when openFrame was called; run uses them later on the UI thread.
		 */
		private Activity atc;
		private JSONObject params = null;
		private SuperSummerFragment fragment = null;
		private CallbackContext callbackContext = null;
		
		public CreateFrameRunner(Activity atc, SuperSummerFragment frg, JSONObject p, CallbackContext cb) {
			this.atc = atc;
			callbackContext = cb;
			fragment = frg;
			params = p;
		}
		
		@Override
		public void run() {
			// If a frame with this id already exists it is only brought to the front, and the
			// callback gets no result.
			String viewId = params.optString("id");
			
			FrameView frame = fragment.getFrameManager().getFrame(viewId);
			
			// The window id is captured here and passed to the page-finished listener.
			String fragmentId = fragment.getWindowId();
			
			if(frame == null) {
				JSONObject animation = params.optJSONObject("animation");
				String url = params.optString("url");
				// 显示进度提示
				boolean showProgress = params.optBoolean("showProgress",false);
				
				JSONObject pageParam = params.optJSONObject("pageParam");
				String opaque = params.optString("opaque");
				String bgColor = params.optString("bgColor");
				// Without a position the size is "auto" and the margins 0.
				JSONObject position = params.optJSONObject("position");
				if(position == null) {
					position = new JSONObject();
				}
				// Example: width "120" becomes SummerHelper.getSize(120) as a string, while "" or
				// "auto" gives "auto".
				String width = getWidth(position.optString("width"));
				String height = getHeight(position.optString("height"));
				// optInt gives 0 for an absent side, so unset margins are 0.
				int left = SummerHelper.getSize(position.optInt("left"));
				int top = SummerHelper.getSize(position.optInt("top"));
				int right = SummerHelper.getSize(position.optInt("right"));
				int bottom = SummerHelper.getSize(position.optInt("bottom"));
				
				if(showProgress)
				{
					showProgressDialog("");
				}
				YYScrollView web = YYScrollView.newInstance(atc, fragment, viewId);
				// 隐藏
				web.setVisibility(View.INVISIBLE);
				// Loading starts while the view is invisible; OnPageFinishListener makes it
				// visible when the page is done.
				web.loadUrl(url);
				// pageParam is registered with SummerRes, and the whole openFrame object is stored
				// as the window's frame page parameter, which winParam reads first. Errors are
				// printed and do not stop the frame from being created.
				if(pageParam != null && getFragment() != null) {
					try {
						SummerRes.addPageParamJson(pageParam);
						getFragment().setFramePageParam(params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// bgColor is applied first and opaque "false" second, so when both are given the
				// frame ends up transparent.
				if(!bgColor.equals("")){
					web.setBackgroundAll(Color.parseColor(bgColor));
				}
				if("false".equals(opaque)){
					web.setBackgroundAll(Color.TRANSPARENT);
				}
				// The listener is attached before the frame is added, so it holds the only path by
				// which the openFrame callback is answered.
				web.addEventListener("onPageFinished", new OnPageFinishListener(web.getView(), fragmentId, animation, callbackContext));
				web.setRect(left, top, right, bottom, width, height);
				fragment.addFrame(viewId, web);
			} else {
				frame.getView().bringToFront();
			}
		} 
		private String getWidth(String w) {
			if(TextUtils.isEmpty(w)) {
				return "auto";
			}
			if(w.equals("auto")) {
				return w;
			}
			w = SummerHelper.getSize(Integer.parseInt(w)) + "";
			return w;
		}
		private String getHeight(String h) {
			if(TextUtils.isEmpty(h)) {
				return "auto";
			}
			if(h.equals("auto")) {
				return h;
			}
			h = SummerHelper.getSize(Integer.parseInt(h)) + "";
			return h;
		}
	}
	private class OnPageFinishListener implements UIContainerListener {
		/**
		 * State captured at creation: the frame view to reveal, the animation, the window id and
		 * the callback to answer.
		 */
		private JSONObject animation = null;
		private String fragmentId = null;
		private CallbackContext callback = null;
		private View _frame = null;
		
		public OnPageFinishListener(View frame, String fragmentId, JSONObject anim, CallbackContext cb) {
			_frame = frame;
			this.fragmentId = fragmentId;
			this.animation = anim;
			this.callback = cb;
		}

		@Override
		public void doEvent(Object... args) {
			_frame.setVisibility(View.VISIBLE);
			Log.d(TAG, "visible");
			// The dialog is removed. With an animation the callback is answered by
			// AnimationEndCallback when the animator ends; without one, success is sent at once.
			removeProgressDialog();
			if(animation != null && animation.length() > 0) {
				// The animator is built from the caller's animation object and targets the frame
				// view itself.
				Animator anim = AnimatorFactory.getAnimator(animation, _frame);
				anim.addListener(new AnimationEndCallback(callback));
				anim.start();
			} else {
				callback.success();
			}
		}
		
	}
	
	
	/**
	 * Builds a frame like CreateFrameRunner but without a callback or animation and without hiding
	 * the view first; a "show" flag can show the window once the page has loaded.
	 */
	private class CreateTypeFrameRunner implements Runnable {
		private Activity atc;
		private JSONObject params = null;
		private SuperSummerFragment fragment = null;
		
		public CreateTypeFrameRunner(Activity atc, SuperSummerFragment frg, JSONObject p) {
			this.atc = atc;
			fragment = frg;
			params = p;
		}
		
		@Override
		public void run() {
			String viewId = params.optString("id");
			
			FrameView frame = fragment.getFrameManager().getFrame(viewId);
			
			if(frame == null) {
				String url = params.optString("url");
				// 显示进度提示
				boolean showProgress = params.optBoolean("showProgress",false);
				
				JSONObject pageParam = params.optJSONObject("pageParam");
				String opaque = params.optString("opaque");
				String bgColor = params.optString("bgColor");
				JSONObject position = params.optJSONObject("position");
				String width = getWidth(position.optString("width"));
				String height = getHeight(position.optString("height"));
				int left = SummerHelper.getSize(position.optInt("left"));
				int top = SummerHelper.getSize(position.optInt("top"));
				int right = SummerHelper.getSize(position.optInt("right"));
				int bottom = SummerHelper.getSize(position.optInt("bottom"));
				
				if(showProgress)
				{
					showProgressDialog("");
				}
				YYScrollView web = YYScrollView.newInstance(atc, fragment, viewId);
				
				web.loadUrl(url);
				if(pageParam != null && getFragment() != null) {
					try {
						SummerRes.addPageParamJson(pageParam);
						getFragment().setFramePageParam(params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(!bgColor.equals("")){
					web.setBackgroundAll(Color.parseColor(bgColor));
				}
				if("false".equals(opaque)){
					web.setBackgroundAll(Color.TRANSPARENT);
				}
				web.setRect(left, top, right, bottom, width, height);
				// Defaults to false, in which case the finished page only removes the progress
				// dialog.
				boolean show = params.optBoolean("show");
				web.addEventListener("onPageFinished", new OnTypePageFinishListener(web.getView(), fragment, show));
				fragment.addFrame(viewId, web);
			} else {
				frame.getView().bringToFront();
			}
		} 
		private String getWidth(String w) {
			if(TextUtils.isEmpty(w)) {
				return "auto";
			}
			if(w.equals("auto")) {
				return w;
			}
			w = SummerHelper.getSize(Integer.parseInt(w)) + "";
			return w;
		}
		private String getHeight(String h) {
			if(TextUtils.isEmpty(h)) {
				return "auto";
			}
			if(h.equals("auto")) {
				return h;
			}
			h = SummerHelper.getSize(Integer.parseInt(h)) + "";
			return h;
		}
	}
	private class OnTypePageFinishListener implements UIContainerListener {
		private View _frame = null;
		private SuperSummerFragment fragment;
		private boolean show;
		public OnTypePageFinishListener(View frame, SuperSummerFragment fragment, boolean show) {
			_frame = frame;
			this.fragment = fragment;
			this.show = show;
		}

		@Override
		public void doEvent(Object... args) {
			if(show) {
				// The window is shown with no callback, because this path has none to answer.
				SummerWindowManager.showWindow(fragment.getActivity(), fragment, null);
			}
			removeProgressDialog();
		}
	}
	
	
	/**
	 * The message is used only when the dialog is first created; each later call shows it again
	 * with an empty message. If it is already showing it is removed and shown again. The back key
	 * can cancel it, but a touch outside cannot.
	 */
	public void showProgressDialog(String message)
	{
		if(progressDialog == null)
		{
			progressDialog = new LoadingProgressDialog(cordova.getActivity(),message);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if(progressDialog.isShowing())
		{
			progressDialog.removeProgressDialog();
		}
		progressDialog.showProgressDialog("");
	}
	
	/**
	 * Does nothing if the dialog was never created or is already hidden, so both page-finished
	 * listeners can call it freely.
	 */
	public void removeProgressDialog()
	{
		if(progressDialog!=null&&progressDialog.isShowing())
		{
			progressDialog.removeProgressDialog();
		}
	}

}
