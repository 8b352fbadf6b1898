/*
 * Checks a remote version descriptor and replaces the app's web content from a downloaded zip, as
 * a Cordova plugin. execute dispatches checkVersion, upgrade and getVersion; the first two fetch
 * the descriptor by HTTP GET on a new thread and answer the script callback from inside the HTTP
 * callback. The installed version lives in a small private JSON file read by getLocalVersion and
 * written by setLocalVersion: checkVersion compares it with the remote number through isUpt, and
 * DownLoadCallback updates it after unpacking the zip.
 */
package com.draveto.summer.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.UMFile;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.um.service.HttpHelper;
import com.galnovex.uap.um.service.ServiceCallback;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYUpdate extends CordovaPlugin {

	/**
	 * Private file holding the installed version as {"number":"..."}.
	 */
	private static String APP_CONFIG = "app_config";
	private static String UPT_READY = "upt_ready";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		// Any other action returns false, which Cordova reports as an unknown action; checkVersion
		// and upgrade return true at once and answer the callback later from their threads.
		boolean flag = false;
		if ("checkVersion".equals(action)) {
			checkVersion(args.getJSONObject(0),callbackContext);
			flag = true;
		}else if ("upgrade".equals(action)) {
			upgrade(args.getJSONObject(0),callbackContext);
			flag = true;
		}else if ("getVersion".equals(action)) {
			callbackContext.success(getLocalVersion());
			flag = true;
		}
		
		return flag;
	}

	private void checkVersion(JSONObject args, final CallbackContext callbackContext) {
		final String url = args.optString("updateUrl");
		
		Thread th = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String,String>();
				params.put("tp", "none");
				try {
					HttpHelper _h = new HttpHelper();
					_h.connect(url, params, HttpHelper.HttpMethod.GET, 10000, new HttpCallback() {
						
						@Override
						public void execute(String response) {
							// An empty response fails the call before any parsing.
							if (TextUtils.isEmpty(response)) { 
								callbackContext.error("Request Fail"); 
								return;
							}
							
							try {
								JSONObject callbackJson = new JSONObject();
								JSONObject responseJson = new JSONObject(response);
								String jsonNum = responseJson.getJSONObject("version").optString("number");
								String localNum = getLocalVersion().optString("number");
								
								// With no installed version recorded yet, the remote number
								// becomes the baseline and no update is reported.
								if (TextUtils.isEmpty(localNum)) {
									setLocalVersion(jsonNum);
									callbackJson.put(UPT_READY, "false");
								} else {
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
		
		th.start();
		
	}

	private void upgrade(JSONObject args,final CallbackContext callbackContext) {
		final String url = args.optString("updateUrl");
		final UMActivity ctx = (UMActivity)cordova.getActivity();
		
		Thread th = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String,String>();
				params.put("tp", "none");
				try {
					HttpHelper _h = new HttpHelper();
					_h.connect(url, params, HttpHelper.HttpMethod.GET, 10000, new HttpCallback() {
						
						@Override
						public void execute(String response) {
							if (TextUtils.isEmpty(response)) { 
								callbackContext.error("Request Fail"); 
								return;
							}
							
							try {
								JSONObject responseJson = new JSONObject(response);
								final String version = responseJson.getJSONObject("version").optString("number");
								String downUrl = responseJson.optString("downloadUrl");
								//下载 www.zip
								UMEventArgs args = new UMEventArgs(ctx);
								args.put("url", downUrl);
								args.put("number", version);
								args.put("override", true);
								args.put("filename", "www.zip");
								args.put("locate", getFilepath());
								args.put("callback_object", new DownLoadCallback(args, callbackContext));
								UMFile.download(args);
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
		
		th.start();
	}
	
	/**
	 * The local version is written only after the zip is unpacked into summercore/www, so a failed
	 * download keeps the old number and the next check still reports the update.
	 */
	private class DownLoadCallback implements ServiceCallback {

		private UMEventArgs args;
		private CallbackContext callbackContext;
		private UMActivity ctx = null;
		public DownLoadCallback(UMEventArgs args, CallbackContext callbackContext) {
			this.args = args;
			this.callbackContext = callbackContext;
			this.ctx = args.getUMActivity();
		}
		
		@Override
		public void execute(JSONObject response) {
			UMEventArgs callArgs = new UMEventArgs(ctx);
			callArgs.put("path", response.optString("savePath"));
			callArgs.put("folderpath", getFilepath() + "/www");
			UMFile.upZipFile(callArgs);
			//更新版本号
			setLocalVersion(args.getString("number"));
			callbackContext.success();
		}

		@Override
		public void error(final String code, final String message) {
			// The toast is posted to the UI thread, while the script callback is answered directly
			// with "code:message".
			ctx.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String text = new StringBuffer().append("警告：下载失败")
							.append("\n")
							.append(code)
							.append(":")
							.append(message).toString();
					Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
					
				}
			});
			callbackContext.error(code + ":" + message);
		}
	}

	/**
	 * Compares dot-separated segments from the left and stops at the first difference: "1.2.10"
	 * beats "1.2.9" since 10 > 9, while "1.2" against "1.2.1" is not newer because the loop covers
	 * only the new version's segments; "1.2.1" against "1.2" is newer.
	 */
	private boolean isUpt(String newVersion, String oldVersion) {
		String[] nums_new = newVersion.split("\\.");
		String[] nums_old = oldVersion.split("\\.");
		boolean isUpt = false;
		
		for (int i = 0; i < nums_new.length; i++) {
			if (nums_old.length <= i) {
				isUpt = true; 
				break; 
			}
			
			if(getValue(nums_new[i]) > getValue(nums_old[i])) {
				isUpt = true;
				break;
			}
			if(getValue(nums_new[i]) < getValue(nums_old[i])) {
				break;
			}
		}
		
		return isUpt;
	}
	
	/**
	 * A non-integer segment reads as -1 and so ranks below any numeric one, e.g. "1.x" is older
	 * than "1.0".
	 */
	private int getValue(String value){
		try {
			return Integer.valueOf(value);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Reads the file in 1024-byte chunks; a missing or unparsable file is only logged and yields
	 * an empty object, whose optString("number") is an empty string.
	 */
	private JSONObject getLocalVersion(){
		JSONObject json = new JSONObject();
		FileInputStream fis = null;
		String local_Config = "";
		try {
			fis = cordova.getActivity().openFileInput(APP_CONFIG);
			byte[] bytes = new byte[1024];
			int len = 0;
			while((len = fis.read(bytes))>0){
				local_Config += new String(bytes, 0, len);
			}
			json = new JSONObject(local_Config);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (fis!=null) {
					fis.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return json;
	}
	
	/**
	 * Replaces the whole file, e.g. "1.2.0" is saved as {"number":"1.2.0"}; failures are only
	 * logged.
	 */
	private void setLocalVersion(String num){
		FileOutputStream fos = null;
		try {
			fos = cordova.getActivity().openFileOutput(APP_CONFIG, Context.MODE_PRIVATE);
			fos.write(("{\"number\":\"" + num + "\"}").getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (fos!=null) {
					fos.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
	}
	
	// the app's own storage: no other app can change the code before or after it is unpacked
	private String getFilepath(){
		// Both the download target and the unzip root derive from this folder.
		return cordova.getActivity().getFilesDir().getAbsolutePath() + "/summercore";
	}
}
