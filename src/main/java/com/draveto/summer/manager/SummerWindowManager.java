/*
 * Opens, shows and closes Summer windows, each a SuperSummerFragment whose root frame is a web
 * view, and posts the window changes to the activity UI thread. openWindow builds a hidden
 * fragment, rewrites its url for an installed app and loads the page. It then adds the fragment
 * either hidden in the container or started from the current fragment. When the page finishes
 * loading, StartFragmentListener may call showWindow, which copies the hidden fragment into a
 * visible one and starts it from the last entry of SummerRes.fragmentsList. closeWindow pops
 * fragments and trims that list. The static appid and progress dialog are shared by all calls.
 */
package com.draveto.summer.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.galnovex.emm.data.YYUDALoca;
import com.galnovex.uap.apm.utils.ApmService;
import com.galnovex.uap.emm.core.appcenter.database.xAppTables.EmmAppInfo;
import com.galnovex.uap.emm.core.appcenter.util.AppXDBUtils;
import com.galnovex.uap.um.base.UMEventArgs;
import com.draveto.summer.control.YYFrameView;
import com.draveto.summer.core.FrameViewManager;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.plugin.FrameManager;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.LoadingProgressDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummerWindowManager {

	/**
	 * One dialog shared across calls; showProgressDialog decides when it is replaced.
	 */
	private static LoadingProgressDialog progressDialog;
	public SummerWindowManager(){}
	/**
	 * The last non-empty appid seen by openWindow; a later call without an appid reuses it.
	 */
	private static String mAppid;
	/**
	 * _ctx must be a SuperSummerActivity, or the cast throws ClassCastException.
	 */
	public static void openWindow(Context _ctx, SuperSummerFragment nowFragment, JSONObject params, CallbackContext callback){
	
		((SuperSummerActivity) _ctx).runOnUiThread(new OpenWindowRunner(_ctx, nowFragment, params));
	}
	
	/**
	 * Builds and configures the hidden fragment from params, then hands it to
	 * startFragmentAfterWebView. params is changed in place (its url) and is the same object the
	 * fragment keeps.
	 */
	private static class OpenWindowRunner implements Runnable{
		private JSONObject params = null;
		private SuperSummerActivity ctx;
		private SuperSummerFragment nowFragment;
		public OpenWindowRunner(Context ctx, SuperSummerFragment nowFragment, JSONObject params){
			this.params = params;
			this.ctx = (SuperSummerActivity) ctx;
			this.nowFragment = nowFragment;
		}
		@Override
		public void run() {
			SuperSummerFragment hideFragment = SuperSummerFragment.newInstance();
			hideFragment.set_ctx(ctx);
			String appid = params.optString("appid");
			if(!TextUtils.isEmpty(appid) || !TextUtils.isEmpty(mAppid)){
				if(!TextUtils.isEmpty(appid)){
					mAppid = appid;
				}
				else{
					appid = mAppid;
				}
				String appUrl =params.optString("url");
				EmmAppInfo appInfo = AppXDBUtils.getInstance().find(appid);
				String src = YYUDALoca.getAppLoca(ctx, appid);
				// Without an installed app record the url keeps its original value, though it is
				// still removed and put back.
				if(appInfo != null){
					String version = appInfo.getInstalledVersion();
					appUrl ="file:///"+src +"/"+appid+"/"+ version +"/www/" + appUrl;
				}
				params.remove("url");
				try {
					params.put("url", appUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			
			hideFragment.setParam(params);
			// Defaults: create true, isKeep true, showProgress false, show false.
			boolean create = params.optBoolean("create",true);
			boolean isKeep = params.optBoolean("isKeep",true);
			boolean showProgress = params.optBoolean("showProgress",false);
			boolean show = params.optBoolean("show",false);
			//show=true时默认显示窗口，不显示loading颜色
			String url = params.optString("url");
			// Any url starting with http, https included, is shown as soon as loading finishes,
			// even when show is false.
			if(url.startsWith("http")){
				show = true;
			}
			String windowId = params.optString("id", "noname");
			// The id gets a "hide" suffix while the fragment is hidden; when create is false the
			// plain id is set back just below.
			hideFragment.setWindowId(windowId + "hide");
			
			
			if(showProgress){
				SummerWindowManager.showProgressDialog(ctx,"");
			}
			// With create false the fragment is started directly, so the animator is set before
			// the start. A missing animation object or the type "none" selects none/none/0; any
			// other type is passed on with its subType and duration as given.
			if(!create){
				hideFragment.setWindowId(windowId);
				JSONObject animation = params.optJSONObject("animation");
				if(animation != null){
					String type = animation.optString("type");
					String subType = animation.optString("subType");
					String duration = animation.optString("duration");
					DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
					defaultHorizontalAnimator.setAnimation(type, subType, duration);
					ctx.setFragmentAnimator(defaultHorizontalAnimator);
				}else{
					DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
					defaultHorizontalAnimator.setAnimation("none", "none", "0");
					ctx.setFragmentAnimator(defaultHorizontalAnimator);
				}
				
				if(animation != null){
					String type = animation.optString("type");
					//配置报none时使用fragmention无动画效果
					if(type.equals("none")){
						DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
						defaultHorizontalAnimator.setAnimation("none", "none", "0");
						ctx.setFragmentAnimator(defaultHorizontalAnimator);
					}else{
						String subType = animation.optString("subType");
						String duration = animation.optString("duration");
						DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
						defaultHorizontalAnimator.setAnimation(type, subType, duration);
						ctx.setFragmentAnimator(defaultHorizontalAnimator);
					}
				}else{
					DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
					defaultHorizontalAnimator.setAnimation("none", "none", "0");
					ctx.setFragmentAnimator(defaultHorizontalAnimator);
				}
			}
			SummerWindowManager.startFragmentAfterWebView(ctx, nowFragment, hideFragment, isKeep, create, show);
		}
	}
	
	/**
	 * Builds the root view and the "root" frame, loads the url, then adds the fragment.
	 * nowFragment is only used when create is false.
	 */
	public static void startFragmentAfterWebView(Activity ctx, SuperSummerFragment nowFragment, SuperSummerFragment hideFragment, boolean isKeep, boolean create, boolean show){
    	
		// A new FrameLayout becomes the fragment root; the root frame's view is added to it
		// further down.
		hideFragment.setmRootView(new FrameLayout(ctx)) ;
		
		// An existing frame manager is kept, so frames already registered in it remain.
		if(hideFragment.get_frames() == null){
			hideFragment.set_frames(new FrameViewManager(ctx));
		}
		hideFragment.setFrameView(YYFrameView.newInstance(ctx, hideFragment, "root"));
		
		// An empty type means the default window; any other value adds the extra frames listed in
		// params.frames before the fragment is added.
		final String windowType = hideFragment.getParam().optString("type");
		if(hideFragment.getParam() != null){
			// If the web app's www folder exists on disk, the activity records it as its file path
			// before the url is loaded.
			File file = new File(SummerRes.getWebAppLocation() + "/www");
			if(file.exists()){
				((SuperSummerActivity)ctx).setmAndroidFilePath("file://" + SummerRes.getWebAppLocation() + "/www/");
			}
			hideFragment.getFrameView().loadUrl(hideFragment.getParam().optString("url"));
		} else {
			hideFragment.getFrameView().loadUrl(null);
		}
		// pageParam, when present, is stored in SummerRes for the page to read.
		JSONObject pageParam = hideFragment.getParam().optJSONObject("pageParam");
		if(pageParam != null){
			SummerRes.addPageParamJson(pageParam);
		}
		
		// Registered under "root" so this fragment's manager can return the frame by that id.
		hideFragment.get_frames().addFrame("root", hideFragment.getFrameView());
		hideFragment.getmRootView().addView(hideFragment.getFrameView().getView());
		
		// When create is true, the fragment is added hidden into fl_container. Otherwise it is
		// started from nowFragment: it stays on the back stack when isKeep is true, and
		// nowFragment is popped when isKeep is false.
		if(create){
			//非默认窗口类型时添加对应的frame
			if(!windowType.equals("")){
				setWindowType(ctx, hideFragment);
			}
			((SupportActivity)ctx).getFragmentation().startHideFragment(com.draveto.summer.core2.R.id.fl_container, hideFragment);
		} 
		else{
			if(isKeep){
				nowFragment.start(hideFragment);
			}
			else{
				nowFragment.startWithPop(hideFragment);
			}
		}
		
		// The listener is attached after the fragment has been added. On onPageFinished it shows
		// the window when show is set and removes the progress dialog.
		hideFragment.getFrameView().addEventListener("onPageFinished", new StartFragmentListener(ctx, hideFragment, show));
	}
	
	/**
	 * 当窗口类型为非默认窗口时，为其添加其他窗口类型的frame其中包括tabbartype 等
	 * @param ctx
	 * @param fragment
	 */
	private static void setWindowType(final Activity ctx,
			SuperSummerFragment fragment) {
		// Each entry of params.frames opens one extra frame; the last entry is passed show true
		// and the others false.
		JSONObject params = fragment.getParam();
		JSONArray frames = params.optJSONArray("frames");
		for (int i = 0; i < frames.length(); i++) {
			JSONObject json = frames.optJSONObject(i);
			if(i == (frames.length()-1))
				openTypeFrame(fragment, ctx, json, true);
			else{
				openTypeFrame(fragment, ctx, json, false);
			}
		}
	}

	/**
	 * 当页面加载完毕再显示fragment
	 *
	 */
	protected static class StartFragmentListener implements UIContainerListener{
		private boolean show = true;
		private SuperSummerFragment hideFragment;
		private Activity ctx;
		public StartFragmentListener(Activity ctx, SuperSummerFragment hideFragment, boolean show){
			this.show = show;
			this.hideFragment = hideFragment;
			this.ctx = ctx;
		}
		@Override
		public void doEvent(Object... args) {
			// show was decided in OpenWindowRunner: true for http urls or when params.show is
			// true.
			if(show){
				SummerWindowManager.showWindow(ctx, hideFragment, null);
			}
			
			SummerWindowManager.removeProgressDialog();
		}
	}
	
	/**
	 * nowFragment here is the hidden fragment to be made visible.
	 */
	public static void showWindow(Activity _ctx,SuperSummerFragment nowFragment, CallbackContext callback){
		_ctx.runOnUiThread(new ShowWindowRunner(_ctx,nowFragment));
	}
	
	private static class ShowWindowRunner implements Runnable{
		private JSONObject params = null;
		private SuperSummerActivity ctx;
		private SuperSummerFragment hideFragment;
		
		public ShowWindowRunner(Context ctx, SuperSummerFragment hideFragment){
			this.params = hideFragment.getParam();
			this.ctx = (SuperSummerActivity) ctx;
			this.hideFragment = hideFragment;
		}
		
		public void run() {
			if(params == null){
				return;
			}
			SuperSummerFragment showFragment;
			// Only fragments tagged "hideframe" are shown. getShow stops the same hidden fragment
			// from being shown twice, because setShow(true) is called before each start.
			if(hideFragment != null && hideFragment.getTag() != null && hideFragment.getTag().contains("hideframe")){
				if(hideFragment.getShow()){
					return;
				}
				params = hideFragment.getParam();
				// The visible copy is built from the hidden fragment. When the copy has no frame
				// manager it takes the hidden fragment's, so the registered frames carry over.
				showFragment = SuperSummerFragment.newInstance(hideFragment);
				
				if(showFragment.getFrameManager() == null){
					showFragment.setFrameManager(hideFragment.getFrameManager());
				}
				
				showFragment.setParam(params);
				boolean isKeep = params.optBoolean("isKeep",true);
				showFragment.setAddBack(params.optBoolean("addBackListener",false));


				//设置窗口id
				showFragment.setWindowId(params.optString("id", "noname"));
				
				if(params.optString("type").equals("tabbartype")){
					showFragment.addTabbar(ctx, showFragment.getmRootView());
				}
				// ApmService ends the page at index size-1, then starts tracking the new window as
				// a page.
				if(SummerRes.fragmentsList.size() > 1){
					ApmService.getInstance(ctx).endPage(SummerRes.fragmentsList.size()-1);
				}
				ApmService.getInstance(ctx).startPage(showFragment.getWindowId(),showFragment);

				
				// Unlike openWindow, an empty type here also selects no animation.
				JSONObject animation = params.optJSONObject("animation");
				if(animation != null){
					String type = animation.optString("type");
					if(!type.equals("none") && !type.equals("")){
						String subType = animation.optString("subType");
						String duration = animation.optString("duration");
						DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
						defaultHorizontalAnimator.setAnimation(type, subType, duration);
						ctx.setFragmentAnimator(defaultHorizontalAnimator);
					}else{
						DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
						defaultHorizontalAnimator.setAnimation("none", "none", "0");
						ctx.setFragmentAnimator(defaultHorizontalAnimator);
					}
					
				}else{
					DefaultHorizontalAnimator defaultHorizontalAnimator = new DefaultHorizontalAnimator();
					defaultHorizontalAnimator.setAnimation("none", "none", "0");
					ctx.setFragmentAnimator(defaultHorizontalAnimator);
				}
				// On first use the list is seeded with the first fragment of the support fragment
				// manager, so getLast below has an entry to start from.
				if(SummerRes.fragmentsList.size()==0){
					//第一次登录先保存一个fragment不然会出现错误，所以需要保存一个
					List<Fragment> fragmentList = ctx.getSupportFragmentManager().getFragments();
					SummerRes.fragmentsList.addLast((SupportFragment) fragmentList.get(0));
				}
				// The new window is started from the last fragment in the list, not from the
				// hidden one; when isKeep is false that fragment is popped.
				SuperSummerFragment previousFragment = (SuperSummerFragment) SummerRes.fragmentsList.getLast();
				if(previousFragment != null){
					if(isKeep){
						hideFragment.setShow(true);
						previousFragment.start(showFragment);
					} 
					else{
						hideFragment.setShow(true);
						previousFragment.startWithPop(showFragment);
					}
				}
				
				SummerWindowManager.removeProgressDialog();
				
			}
		}
	}
	
	/**
	 * Loads the speech service class by name and invokes its openWin method by reflection, with
	 * params wrapped in UMEventArgs. Any failure, including a missing class, is only printed.
	 */
	public static void openSpeechWindow(Context ctx, JSONObject params, CallbackContext callback) {
		UMEventArgs args=new UMEventArgs((SuperSummerActivity) ctx);
		args.put("param", params);
		String className="com.galnovex.uap.service.speech.OpenSpeechService";
		Class<?> speechClass=null;
		try {
			speechClass = Class.forName(className);
			Method openWin = speechClass.getMethod("openWin",UMEventArgs.class);
			openWin.invoke(speechClass, args);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * A new FrameManager opens the frame described by json inside fragment.
	 */
	private static void openTypeFrame(SuperSummerFragment fragment, Activity atc, JSONObject json, boolean show) {
		FrameManager frame = new FrameManager();
		frame.openTypeFrame(atc, json, fragment);
	}
	
	public static void closeWindow(Context ctx,SuperSummerFragment fragment, JSONObject params, CallbackContext callback) {
		((SuperSummerActivity) ctx).runOnUiThread(new CloseWindowRunner(fragment, params));
	}
		
	private static class CloseWindowRunner implements Runnable{
		private JSONObject params = null;
		private SuperSummerFragment fragment;
		public CloseWindowRunner(SuperSummerFragment fragment, JSONObject params){
			this.params = params;
			this.fragment = fragment;
		}
		
		/**
		 * Null params pops only the given fragment and drops the last list entry.
		 */
		public void run() {
			if(params == null){
				fragment.pop();
				SummerRes.fragmentsList.removeLast();
			}
			else{
				// Pops back to this fragment's class and window id and keeps that fragment. Then
				// every list entry after the one whose window id equals params.id is removed.
				// Example: ids [a, b, c, d] and id b leave [a, b], and i-- keeps the index on the
				// entry that shifted into place.
				fragment.popTo(fragment.getClass(), fragment.getWindowId(), false);
				boolean delete = false;
				for (int i = 0; i < SummerRes.fragmentsList.size(); i++) {
					if(SummerRes.fragmentsList.get(i).getWindowId().equals(params.optString("id"))){
						delete = true;
					} 
					else if(delete){
						if(SummerRes.fragmentsList.size() > i){
							SummerRes.fragmentsList.remove(i);
							i--;
						}
					}
				}
			}
		}
	}
	
	/**
	 * One dialog is created and reused while the activity stays the same; another activity gets
	 * a new one. A dialog that is already showing is dismissed before it is shown again.
	 */
	public static void showProgressDialog(Context _ctx, String message){
		// The dialog's context is a ContextWrapper, and its base context is compared with _ctx by
		// identity.
		if(progressDialog == null || ((ContextWrapper) progressDialog.getContext()).getBaseContext() != _ctx){
			progressDialog = new LoadingProgressDialog(_ctx,message);
			// The new dialog can be dismissed with back, but not by touching outside it.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		if (progressDialog.isShowing()) {
			progressDialog.removeProgressDialog();
		}
		// message is used only when a dialog is created; showing always passes an empty string.
		progressDialog.showProgressDialog("");
	}
	
	public static void removeProgressDialog(){
		// Does nothing when no dialog exists or the dialog is not showing.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.removeProgressDialog();
		}
	}
	
}
