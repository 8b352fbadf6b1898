/*
 * Runs app and web-content updates from JavaScript through Cordova. It compares a server version
 * with one kept in the "updataversion" shared preferences, downloads zips or APKs through
 * UMFile.download, and unpacks web zips into a folder under internal storage named after the
 * version. Each download carries a ServiceCallback. HtmlDownloadCallback unzips the package,
 * either whole or as a patch over the old files, records the new version and the old folder, and
 * reports progress through a callback kept open. It then starts the next package from a LinkedList
 * it shares. The static linkedListSize must be set before a chain starts, because progress
 * percentages divide by it.
 */
package com.draveto.summer.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.UMFile;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.um.service.HttpHelper;
import com.galnovex.uap.um.service.ServiceCallback;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.FileUtils;
import com.draveto.summer.util.LoadingProgressDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XUpgrade extends CordovaPlugin {

	private static String APP_CONFIG = "app_config";
	/**
	 * Key of the one field in checkVersion's success object; its value is the string "true" or
	 * "false", not a boolean.
	 */
	private static String UPT_READY = "upt_ready";
	@Override
	public boolean execute(String action, JSONArray argArray,
			final CallbackContext callbackContext) throws JSONException {
		// Each action except getVersion reads its options from the first array element;
		// getJSONObject throws if that is missing. Returning true means the answer comes later
		// through callbackContext, and unknown actions return false.
		if("checkVersion".equals(action)){	
			final JSONObject args = argArray.getJSONObject(0);
			checkVersion(args, callbackContext);
			return true;
		}
		if("upgrade".equals(action)){
			final JSONObject args = argArray.getJSONObject(0);
			upgrade(args, callbackContext);
			return true;
		}
		if("getVersion".equals(action)){
			// Answers at once with {"version":{"versionCode","versionName"}}, taken from
			// preferences or from the installed package.
			callbackContext.success(getLocalVersion(cordova.getActivity()));
			return true;
		}
		if("upgradeApp".equals(action)){
			final JSONObject args = argArray.getJSONObject(0);
			upgradeApp(args, callbackContext);
			return true;
		}
		if("exitApp".equals(action)){
			final JSONObject args = argArray.getJSONObject(0);
			exitApp(args, callbackContext);
			return true;
		}
		return false;
	}
	
	/**
	 * 下载并安装apk
	 */
	private void upgradeApp(JSONObject args,final CallbackContext callbackContext){
		String showProgress = args.optString("showProgress");
		// Only the literal "false" hides the dialog; an absent option (optString gives "") still
		// shows it.
		if(!showProgress.equals("false")){
			showProgressDialog("正在更新,请稍后");
		}
		String u = args.optString("url");
		String url = u.replace("%3A", ":").replace("%2F", "/");
		String appid = args.optString("appid");
		final UMActivity ctx = (UMActivity) cordova.getActivity();
		UMEventArgs ugArgs = new UMEventArgs(ctx);
		ugArgs.put("url", url);
		ugArgs.put("override", true);
		// The name has hour resolution (yyyyMMddHH), so two downloads for one appid in the same
		// hour get the same name, and "override" lets the second replace the first.
		ugArgs.put("filename", appid+"_"+getRandomName()+".apk");
		// External summercore folder, or "" when external storage is not mounted.
		ugArgs.put("locate", getFilepath(ctx, false));
		ugArgs.put("callback_object", new AppDownloadCallback(ugArgs,callbackContext));
		UMFile.download(ugArgs);
	}
	/**
	 * 本次更新的包总数，用于计算进度
	 */
	private static int linkedListSize = 0;
	/**
	 * Created lazily on the UI thread and reused by later calls.
	 */
	private LoadingProgressDialog progressDialog;

	/**
	 * html包更新
	 * 
	 * @param args
	 * @param callbackContext
	 * @throws JSONException
	 */
	private void upgrade(final JSONObject args,
			final CallbackContext callbackContext) throws JSONException {
		String showProgress = args.optString("showProgress");
		if(!showProgress.equals("false")){
			showProgressDialog("正在更新,请稍后");
		}
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Must run before any unzip so the bundled www exists when nothing has been
				// installed yet.
				initFile();
				String url;
				String version;
				JSONArray jsonArray = args.optJSONArray("url");
				// Two input shapes: "url" as an array of {url, versionCode, versionName} for
				// chained packages, or a plain url string with a "version" JSON string.
				if (jsonArray != null && jsonArray.length() > 0) {
					LinkedList<JSONObject> linkedList = new LinkedList<JSONObject>();
					JSONObject version1 = new JSONObject();
					for (int i = 0; i < jsonArray.length(); i++) {
						linkedList.add(jsonArray.optJSONObject(i));
					}
					// Recorded before any removal. With 3 packages, after the first finishes the
					// list holds 2, so percent = (3-2)/3*100 = 33.
					linkedListSize = linkedList.size();
					url = jsonArray.optJSONObject(0).optString("url");
					try {
						// Version goes in as a JSON string because HtmlDownloadCallback parses
						// "version" with new JSONObject and setLocalVersion reads these two keys.
						version1.put("versionCode", jsonArray.optJSONObject(0)
								.optString("versionCode"));
						version1.put("versionName", jsonArray.optJSONObject(0)
								.optString("versionName"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					boolean isIncremental = args.optBoolean("isIncremental",
							false);
					final UMActivity ctx = (UMActivity) cordova.getActivity();
					UMEventArgs ugArgs = new UMEventArgs(ctx);
					ugArgs.put("url", url);
					ugArgs.put("override", true);
					ugArgs.put("filename", "www.zip");
					ugArgs.put("version", version1.toString());
					ugArgs.put("isIncremental", isIncremental);
					ugArgs.put("locate", getFilepath(ctx, false));
					ugArgs.put("callback_object", new HtmlDownloadCallback(
							ugArgs, callbackContext, linkedList));
					// Removed before the download starts, so the callback's list, which is the
					// same object, holds only the packages still to come.
					linkedList.removeFirst();
					UMFile.download(ugArgs);
				} else {
					// Zero marks a single-package update, so the callback forwards download
					// percent and fileSize to JavaScript.
					linkedListSize = 0;
					url = args.optString("url");
					version = args.optString("version");
					boolean isIncremental = args.optBoolean("isIncremental",
							false);
					final UMActivity ctx = (UMActivity) cordova.getActivity();
					UMEventArgs ugArgs = new UMEventArgs(ctx);
					ugArgs.put("url", url);
					ugArgs.put("override", true);
					ugArgs.put("filename", "www.zip");
					// Must be a JSON object string with versionCode and versionName; the callback
					// parses it to name the target folder.
					ugArgs.put("version", version);
					ugArgs.put("isIncremental", isIncremental);
					ugArgs.put("locate", getFilepath(ctx, false));
					ugArgs.put("callback_object", new HtmlDownloadCallback(
							ugArgs, callbackContext));
					UMFile.download(ugArgs);
				}
			}
		});
		t.start();
	}
	/**
	 * 从EMM获取更新包并更新
	 * @param args
	 * @param callbackContext
	 */
	private void upgradeEmm(JSONObject args,final CallbackContext callbackContext) {
		// The response is read as {"version":{"number":...},"downloadUrl":...}.
		String url = args.optString("updateUrl"); //EMM获取最新版本接口地址
        final UMActivity ctx = (UMActivity) cordova.getActivity();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("tp", "none");

				try {
					HttpHelper helper = new HttpHelper();
					helper.connect(url, params, HttpHelper.HttpMethod.GET, 10000, new HttpCallback() {
	
						@Override
						public void execute(String response) {
							// An empty body ends with an error and no download.
							if (TextUtils.isEmpty(response)) {
								callbackContext.error("Request Fail");
								return;
							}
							try {
								JSONObject jobjs = new JSONObject(response);
								String version = jobjs.getJSONObject("version").optString("number");
								String downUrl = jobjs.optString("downloadUrl");
								UMEventArgs umArgs = new UMEventArgs(ctx);
								umArgs.put("url", downUrl);
								umArgs.put("number", version);
								umArgs.put("override", true);
								umArgs.put("filename", "www.zip");
								umArgs.put("locate", getFilepath(ctx, false));
								umArgs.put("callback_object", new HtmlDownloadCallback(umArgs,callbackContext));
								UMFile.download(umArgs);
							} catch (Exception e) {
								e.printStackTrace();
								callbackContext.error("find error,please check log");
							}
						}
	
					});
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error("find error,please check log");
				}
			
			}
		});
		thread.start();
	}
	/**
	 * 获取APP当前版本号
	 * @param args
	 * @return
	 */
	public static JSONObject getAppVersion(UMEventArgs args){
    	String versionName="";
    	String versionCode = "";
    	JSONObject data = new JSONObject();
        try {
        	PackageManager manager = args.getUMActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(args.getUMActivity().getPackageName(), 0);
        	versionName = info.versionName;
        	versionCode = info.versionCode+"";
        	// 版本名
        	data.put("versionName", versionName);
        	data.put("versionCode", versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
	/**
	 * 获取版本号
	 * @param args
	 * @return
	 */
	public static String getVersion(UMEventArgs args) {
		// Prefers the stored version object; getLocalVersion itself falls back to package info
		// when preferences are empty.
		if(getLocalVersion(args.getUMActivity()).optJSONObject("version") == null){
			JSONObject data = getAppVersion(args);
			return data.toString();
		}else{
			String localVer = getLocalVersion(args.getUMActivity()).optJSONObject("version").toString();
			if(TextUtils.isEmpty(localVer)){
				localVer = getAppVersion(args).toString();
			}
			return localVer;
		}
		
	}
	/**
	 * 退出应用程序
	 * @param args
	 * @param callbackContext
	 */
	public void exitApp(JSONObject args, CallbackContext callbackContext) {
		SummerRes.fragmentsList.clear();
		System.exit(0);
		System.gc();
	}

	/**
	 * Handles APK downloads: it installs on completion and reports failures as a toast and a
	 * JavaScript error.
	 */
	private class AppDownloadCallback implements ServiceCallback {

		UMActivity ctx = null;
		UMEventArgs args = null;
		CallbackContext callback = null;
		
		public AppDownloadCallback(UMEventArgs args, CallbackContext callback) {
			super();
			this.ctx = args.getUMActivity();
			this.callback = callback;
			this.args  = args;
		}

		@Override
		public void execute(JSONObject response) {
			// Null notifications are ignored.
			if (response == null) {
				return;
			}
			// An empty fileSize marks the final notification, which carries savePath; progress
			// notifications have a fileSize and are skipped.
			if(response.optString("fileSize").equals("")){
				removeProgressDialog();
				installApk(response.optString("savePath"), ctx);		
				callback.success();
			}
		}

		@Override
		public void error(String code, String message) {
			removeProgressDialog();
			// The toast is posted to the UI thread because this callback may arrive on another
			// thread.
			ctx.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					String str = "警告：下载失败\n" + code +":" + message;
					Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
				}});
			callback.error(code + ":" + message);
		}

	}
	
	private class HtmlDownloadCallback implements ServiceCallback {

		private UMActivity ctx = null;
		private UMEventArgs args;
		private CallbackContext callbackContext;
		/**
		 * Defaults to an empty list, so a single-package update never enters the chaining branch.
		 */
		private LinkedList<JSONObject> linkedList = new LinkedList<JSONObject>();

		public HtmlDownloadCallback(UMEventArgs args,
				CallbackContext callbackContext) {
			super();
			this.args = args;
			this.callbackContext = callbackContext;
			this.ctx = args.getUMActivity();
		}

		public HtmlDownloadCallback(UMEventArgs args,
				CallbackContext callbackContext, LinkedList<JSONObject> linkedList) {
			super();
			this.args = args;
			this.callbackContext = callbackContext;
			this.ctx = args.getUMActivity();
			this.linkedList = linkedList;
		}

		@Override
		public void execute(JSONObject response) {
			JSONObject json = new JSONObject();
			// Completion: the zip is at savePath and gets unpacked. Otherwise this is a progress
			// tick.
			if(response.optString("fileSize").equals("")){
				UMEventArgs callArgs = new UMEventArgs(ctx);
				String version = args.getString("version");
				boolean isIncremental = args
						.getBoolean("isIncremental", false);
				callArgs.put("path", response.optString("savePath"));
				JSONObject versionJson = null;
				try {
					versionJson = new JSONObject(version);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The folder name comes from the application ID, or "/webapplication" when the ID
				// is empty. For ID "app" and versionCode "12", targetpath is filesDir + "/app12".
				String versionFolder = "/"+ApplicationContext.getCurrent(ctx).getApplicationID();
				if(versionFolder.equals("/")){
					versionFolder = "/webapplication";
				}
				String targetpath = getFilepath(ctx, true) + versionFolder
						+ versionJson.optString("versionCode");
				// 增量包解压目录 sd卡
				String folderpath = ctx.getExternalFilesDir(null).toString()
						+ "/webapplication";
				JSONObject oldversionJson = new JSONObject();
				try {
					oldversionJson = getLocalVersion(ctx).getJSONObject(
							"version");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 原始文件地址 内部存储空间
				String oldPath = getFilepath(ctx, true) + versionFolder
						+ oldversionJson.optString("versionCode") + "/www";
				// Patch flow: copy the old www into the target, unzip the patch into staging, then
				// copy staging over the target so patched files replace the old ones.
				if (isIncremental) {// 增量更新
					callArgs.put("folderpath", folderpath);
					File file = new File(oldPath);
					if (file.exists()) {
						try {
							// 将旧版本拷贝至目标文件夹
							FileUtils.copyDirectory(oldPath, targetpath
									+ "/www");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					UMFile.upZipFile(callArgs);
					// 将新版本www文件夹拷贝至目标文件夹
					try {
						FileUtils.copyDirectory(folderpath, targetpath);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 删除解压目录
					if (!folderpath.equals("")) {
						FileUtils.deleteDirectory(folderpath);
					}
				} else {
					// 全量更新
					callArgs.put("folderpath", targetpath);
					UMFile.upZipFile(callArgs);
				}
				// The downloaded zip is removed once unpacked.
				if (!response.optString("savePath").equals("")) {
					FileUtils.deleteDirectory(response.optString("savePath"));
				}
				// Order matters: the new version is stored only after unpacking, and the old
				// folder is recorded for later use.
				setLocalVersion(ctx, version);
				saveOldVersion(ctx, oldPath);
				// Packages remain: report the chain percent with isfinish "0"; the last package
				// reports isfinish "1" and closes the dialog.
				if(linkedList.size() > 0){
					float percent = (float)(linkedListSize - linkedList.size())/linkedListSize*100;
					try {
						json.put("percent", (int)percent+"");
						json.put("isfinish", "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					removeProgressDialog();
					try {
						json.put("isfinish", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				PluginResult r = new PluginResult(PluginResult.Status.OK,json);
				// Keeps the JavaScript callback open so it can receive further progress messages
				// and the final message.
				r.setKeepCallback(true);
				callbackContext.sendPluginResult(r);
				if(linkedList != null && linkedList.size()>0){
					JSONObject version1 = null;
					try {
						version1 = new JSONObject();
						version1.put("versionCode", linkedList.getFirst().optString("versionCode"));
						version1.put("versionName", linkedList.getFirst().optString("versionName"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					args.put("url", linkedList.getFirst().optString("url"));
					args.put("version", version1.toString());
					// The same args object is reused with url and version replaced; the new
					// callback shares the list, so removeFirst advances the chain for both.
					args.put("callback_object", new HtmlDownloadCallback(args,callbackContext, linkedList));
					linkedList.removeFirst();
					UMFile.download(args);
				}
			}else{
				// Byte-level progress is forwarded only for single-package updates; during a
				// chain, per-package progress is dropped.
				if(linkedListSize == 0){
					try {
						json.put("percent", response.optString("percent"));
						json.put("fileSize", response.optString("fileSize"));
						json.put("isfinish", "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					PluginResult r = new PluginResult(PluginResult.Status.OK,json);
					r.setKeepCallback(true);
					callbackContext.sendPluginResult(r);
				}
			}
			
		}

		@Override
		public void error(String code, String message) {
			removeProgressDialog();
			ctx.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					String str = "警告：下载失败\n" + code +":" + message;
					Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
				}});
			callbackContext.error(code + ":" + message);
		}

	}
	
	/**
	 * Strips everything from "/www" on and appends the rest to a ",,,"-joined list. Stored "a"
	 * plus path "b/www" gives "a,,,b".
	 */
	private void saveOldVersion(Context context ,String path){
		path = path.split("/www")[0];
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences("updataversion",
						Context.MODE_PRIVATE);
		String oldPath = mySharedPreferences.getString("oldVersionFilePath","");
		if(!oldPath.equals("")){
			path = oldPath+",,,"+path;
		}
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("oldVersionFilePath",path);
		editor.commit();
	}

	/**
	 * Compares dot-separated parts left to right. "1.2.10" vs "1.2.9" gives true; "1.2.1" vs "1.2"
	 * gives true, since new has more parts; equal strings give false.
	 */
	private boolean isUpt(String newVersion,String oldVersion){
		String[] newNum =  newVersion.split("\\.");
		String[] oldNum =  oldVersion.split("\\.");
		for(int i=0;i<newNum.length;i++){
			if(oldNum.length <= i){
				return true;
			}
			if(getValue(newNum[i]) > getValue(oldNum[i])){
				return true;
			}
			if(getValue(newNum[i]) < getValue(oldNum[i])){
				return false;
			}
		}
		return false;
	}
	/**
	 * A non-numeric part counts as -1, so it loses to any number.
	 */
	private int getValue(String value){
		
		try {
			return Integer.valueOf(value);
		} catch (Exception e) {
			return -1;
		}
	}
	private void checkVersion(JSONObject args,
			final CallbackContext callbackContext) {
		String url = args.optString("updateUrl");
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("tp", "none");

				try {
					HttpHelper helper = new HttpHelper();
					helper.connect(url, params, HttpHelper.HttpMethod.GET, 10000, new HttpCallback() {

						@Override
						public void execute(String response) {
							if (TextUtils.isEmpty(response)) {
								callbackContext.error("Request Fail");
								return;
							}
							try {
								JSONObject callbackJson = new JSONObject();
								JSONObject jobjs = new JSONObject(response);
								String jsonNum = jobjs.getJSONObject("version").optString("number");
								// The local versionName comes from preferences, or from the
								// installed package if none is stored.
								String localNum = getLocalVersion(cordova.getActivity()).optJSONObject("version").optString("versionName");
								if (TextUtils.isEmpty(localNum)) {
									setLocalVersion(cordova.getActivity(), jsonNum);
									callbackJson.put(UPT_READY, "false");
								} else {
									// uptReady is true only when the server number is strictly
									// newer by isUpt.
									boolean isUp = isUpt(jsonNum, localNum);
									callbackJson.put(UPT_READY, isUp+"");
								}
								callbackContext.success(callbackJson);
							} catch (JSONException e) {
								e.printStackTrace();
								callbackContext.error("JSON error,please check log");
							}
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error("find error,please check log");
				}		
			
			}
		});
		thread.start();
	}

	/**
	 * @param context
	 * @return
	 */
	private static JSONObject getLocalVersion(Context context)  {
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences("updataversion",
						Context.MODE_PRIVATE);
		String versioncode = mySharedPreferences.getString("versioncode","");
		String versionname = mySharedPreferences.getString("versionname","");
		JSONObject json = new JSONObject();
		JSONObject json1 = new JSONObject();
		if(versioncode.equals("")||versionname.equals("")){
				PackageManager manager = context.getPackageManager();
				PackageInfo info = null;
				try {
					info =manager.getPackageInfo(context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				versionname = info.versionName;
				versioncode = info.versionCode+"";
				try {
					json.put("versionCode", versioncode);
					json.put("versionName", versionname);
					json1.put("version", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}else{
			try {
				if(versioncode.equals("")&& versionname.equals("")){
					
				}else{
					json.put("versionCode", versioncode);
					json.put("versionName", versionname);
					json1.put("version", json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json1;
	}
	/**
	 * num must parse as a JSON object with versionCode and versionName; commit writes
	 * synchronously, before later reads in the same flow.
	 */
	private static void  setLocalVersion(Context context ,String num){
		JSONObject json = null;
		try {
		     json = new JSONObject(num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences("updataversion",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("versioncode",json.optString("versionCode"));
		editor.putString("versionname",json.optString("versionName"));
		editor.commit();
	}

	/**
	 * 存储路径，由参数isInternal决定是否使用sd卡。
	 */
	private String getFilepath(Context ctx, boolean isInternal) {
		String filepath = "";
		if(isInternal){
			filepath = ctx.getFilesDir().getPath();
		}else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			filepath = ctx.getExternalFilesDir(null).getPath()
					+ "/summercore";
		}
		return filepath;
	}

	/**
	 * 获取随机文件名，用于存储更新包
	 */
	private String getRandomName() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * APK安装
	 * 
	 * @param path
	 */
	private void installApk(String path, UMActivity context) {

		File apkFile = new File(path);
		if (!apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	public void showProgressDialog(final String message) {
		// on the UI thread, in the order of the calls: execute runs on the bridge's thread
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is reused, so only the first call's message is ever shown.
				if (progressDialog == null) {
					progressDialog = new LoadingProgressDialog(cordova.getActivity(), message);
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				//发起请求时显示等待，如果前一请求的等待还在，先消除
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				progressDialog.show();
			}
		});
    }
    /**
     * 移除加载动画
     */
    public void removeProgressDialog() {
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
    }
    /**
     * 尚未更新过时，将assets中的www拷贝至应用目录
     */
    private void initFile() {
    	SharedPreferences mySharedPreferences = cordova.getActivity()
				.getSharedPreferences("updataversion",
						Context.MODE_PRIVATE);
		String versioncode = mySharedPreferences.getString("versioncode","");
		// With no stored version, the bundled assets www is copied to the web app location, but
		// only if www is not already there.
		if(versioncode.equals("")){
    		String newPath = SummerRes.getWebAppLocation();
			File file = new File(newPath+"/www");
			if(!file.exists()){
				FileUtils.copyAssetsDir(cordova.getActivity(), "www", newPath);
			}
		}
	}
}
