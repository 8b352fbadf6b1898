/*
 * Stand-in for the EMM SDK and its server (sign-in and device management), which cannot be had.
 * The "server" is what this class holds in memory: the EMM url writeConfig gave, the users
 * registered through it, their apps by category (what updateUserApps stored, which is also the
 * catalogue every user is served) and the feedback sent. The app center on the device is real:
 * web apps are downloaded, unpacked, recorded and removed.
 */
package com.galnovex.uap.emm.core;

import android.content.Context;
import android.content.Intent;

import com.galnovex.emm.config.EMMSDKConfig;
import com.galnovex.emm.data.YYUDACallback;
import com.galnovex.emm.data.YYUDALoca;
import com.galnovex.uap.emm.core.appcenter.database.xAppTables.EmmAppInfo;
import com.galnovex.uap.emm.core.appcenter.util.AppXDBUtils;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.runtime.UMFile;
import com.galnovex.uap.um.service.ServiceCallback;
import com.draveto.summer.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MAMSDK {

	private static String sEmmUrl = "";
	private static final Map<String, String> sPasswords = new HashMap<String, String>();
	private static final Map<String, String> sAvatars = new HashMap<String, String>();
	private static final Map<String, JSONObject> sUserApps = new HashMap<String, JSONObject>();
	private static final Map<String, JSONArray> sCatalogue = new LinkedHashMap<String, JSONArray>();
	private static final JSONArray sFeedback = new JSONArray();

	public static void setEMMUrl(String url) {
		sEmmUrl = url;
	}

	private static boolean offline(YYUDACallback callback) {
		if (sEmmUrl.length() == 0) {
			callback.onError("EMM server not configured");
			return true;
		}
		return false;
	}

	private static String signedIn(YYUDACallback callback) {
		if (offline(callback)) {
			return null;
		}
		if (EMMSDKConfig.getUserId().length() == 0) {
			callback.onError("not signed in");
			return null;
		}
		return EMMSDKConfig.getUserId();
	}

	private static JSONObject data(String key, Object value) {
		JSONObject data = new JSONObject();
		try {
			data.put(key, value);
			return new JSONObject().put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Signs the user in, registering a new one: data.code 1 on success, 0 with the reason's
	 * number in data.msg for a refusal (1 no user given, 2 a wrong password).
	 */
	public static void registerEMM(Context ctx, String mode, JSONObject pwdData, String accessToken, YYUDACallback callback) {
		if (offline(callback)) {
			return;
		}
		String user = pwdData.optString("user");
		String pwd = pwdData.optString("pwd");
		try {
			JSONObject result = data("code", 0);
			if (user.length() == 0) {
				result.getJSONObject("data").put("msg", 1);
			} else if (sPasswords.containsKey(user) && !sPasswords.get(user).equals(pwd)) {
				result.getJSONObject("data").put("msg", 2);
			} else {
				sPasswords.put(user, pwd);
				EMMSDKConfig.setUserId(user);
				result.getJSONObject("data").put("code", 1).put("msg", "ok").put("userid", user);
			}
			callback.onResult(result);
		} catch (JSONException e) {
			callback.onError(e.toString());
		}
	}

	public static void aotuFind(Context ctx, String mode, JSONObject companyIdData, YYUDACallback callback) {
		if (offline(callback)) {
			return;
		}
		try {
			JSONObject result = data("companyId", companyIdData.optString("companyId"));
			result.getJSONObject("data").put("url", sEmmUrl);
			callback.onResult(result);
		} catch (JSONException e) {
			callback.onError(e.toString());
		}
	}

	public static void getAppLisEMM(Context ctx, String mode, JSONObject appsData, YYUDACallback callback) throws JSONException {
		String user = signedIn(callback);
		if (user == null) {
			return;
		}
		JSONArray apps = new JSONArray();
		JSONObject categories = sUserApps.get(user);
		if (categories != null) {
			for (Iterator<String> it = categories.keys(); it.hasNext(); ) {
				JSONArray list = categories.getJSONArray(it.next());
				for (int i = 0; i < list.length(); i++) {
					apps.put(list.get(i));
				}
			}
		}
		callback.onResult(new JSONObject().put("apps", apps));
	}

	/** The catalogue, one group a category. */
	public static void getSystemApps(Context ctx, String mode, YYUDACallback callback) {
		if (offline(callback)) {
			return;
		}
		try {
			JSONArray groups = new JSONArray();
			for (Map.Entry<String, JSONArray> category : sCatalogue.entrySet()) {
				groups.put(new JSONObject().put("appgroupid", category.getKey())
						.put("appgroupname", category.getKey()).put("apps", new JSONArray(category.getValue().toString())));
			}
			JSONObject result = data("appdata", groups);
			result.getJSONObject("data").put("msg", "ok");
			callback.onResult(result);
		} catch (JSONException e) {
			callback.onError(e.toString());
		}
	}

	public static void getUserCommonApps(Context ctx, String mode, JSONObject appsData, YYUDACallback callback) {
		String user = signedIn(callback);
		if (user == null) {
			return;
		}
		JSONObject categories = sUserApps.get(user);
		JSONArray apps = categories == null ? null : categories.optJSONArray(appsData.optString("categoryname"));
		answerApps(apps, callback);
	}

	public static void getRecommendedApps(Context ctx, String mode, JSONObject appsData, YYUDACallback callback) {
		if (signedIn(callback) == null) {
			return;
		}
		answerApps(sCatalogue.get(appsData.optString("categoryname")), callback);
	}

	private static void answerApps(JSONArray apps, YYUDACallback callback) {
		try {
			JSONArray copy = new JSONArray(apps == null ? "[]" : apps.toString());
			callback.onResult(data("appdata", new JSONObject().put("apps", copy)));
		} catch (JSONException e) {
			callback.onError(e.toString());
		}
	}

	public static void updateUserApps(Context ctx, String mode, JSONObject updateApps, YYUDACallback callback) {
		String user = signedIn(callback);
		if (user == null) {
			return;
		}
		try {
			String category = updateApps.optString("categoryname");
			JSONArray apps = updateApps.optJSONArray("apps") == null ? new JSONArray() : updateApps.optJSONArray("apps");
			JSONObject categories = sUserApps.get(user);
			if (categories == null) {
				categories = new JSONObject();
				sUserApps.put(user, categories);
			}
			categories.put(category, apps);
			JSONArray served = sCatalogue.get(category);
			if (served == null) {
				served = new JSONArray();
				sCatalogue.put(category, served);
			}
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				// the app replaces the one served under its id, or is served after the others
				int j = 0;
				while (j < served.length() && !served.getJSONObject(j).optString("appid").equals(app.optString("appid"))) {
					j++;
				}
				served.put(j, app);
			}
			callback.onResult(data("code", 1));
		} catch (JSONException e) {
			callback.onError(e.toString());
		}
	}

	public static void logoutEMM(Context ctx, String mode, String accessToken, YYUDACallback callback) {
		String user = signedIn(callback);
		if (user == null) {
			return;
		}
		EMMSDKConfig.setUserId("");
		callback.onResult(data("userid", user));
	}

	public static void getUserInfo(Context ctx, String mode, YYUDACallback callback) {
		String user = signedIn(callback);
		if (user == null) {
			return;
		}
		try {
			JSONObject result = data("userid", user);
			result.getJSONObject("data").put("avatar", sAvatars.containsKey(user) ? sAvatars.get(user) : "");
			callback.onResult(result);
		} catch (JSONException e) {
			callback.onError(e.toString());
		}
	}

	public static void modifyPass(Context ctx, String mode, String password, String repassword, YYUDACallback callback) {
		String user = signedIn(callback);
		if (user == null) {
			return;
		}
		if (password.length() == 0 || !password.equals(repassword)) {
			callback.onError("the passwords differ");
			return;
		}
		sPasswords.put(user, password);
		callback.onResult(data("code", 1));
	}

	public static void modifyAvatar(Context ctx, String mode, String imagepath, YYUDACallback callback) {
		String user = signedIn(callback);
		if (user == null) {
			return;
		}
		sAvatars.put(user, imagepath);
		callback.onResult(data("avatar", imagepath));
	}

	/** The documents: what feedback has been sent. */
	public static void getDoc(Context ctx, String mode, YYUDACallback callback) {
		if (offline(callback)) {
			return;
		}
		try {
			callback.onResult(data("docs", new JSONArray(sFeedback.toString())));
		} catch (JSONException e) {
			callback.onError(e.toString());
		}
	}

	public static void feedBack(Context ctx, String mode, JSONObject feedbackData, YYUDACallback callback) {
		if (offline(callback)) {
			return;
		}
		sFeedback.put(feedbackData);
		callback.onResult(data("code", 1));
	}

	public static void getLocalAppList(Context ctx, YYUDACallback callback) throws JSONException {
		JSONArray apps = new JSONArray();
		for (EmmAppInfo app : AppXDBUtils.getInstance().findAll()) {
			apps.put(new JSONObject().put("appid", app.getAppid()).put("version", app.getInstalledVersion()));
		}
		callback.onResult(new JSONObject().put("apps", apps));
	}

	/**
	 * Downloads the app's zip and unpacks it into appid/version/www under the apps' folder, then
	 * records the version as installed.
	 */
	public static void installWebApp(final Context ctx, final String appid, final String version, final String url,
			final YYUDACallback callback) throws JSONException {
		UMEventArgs download = new UMEventArgs(null);
		download.put("url", url);
		download.put("filename", appid + ".zip");
		download.put("locate", ctx.getCacheDir().getPath());
		download.put("override", true);
		download.put("callback_object", new ServiceCallback() {
			public void execute(JSONObject json) {
				String zip = json.optString("savePath");
				UMEventArgs unzip = new UMEventArgs(null);
				unzip.put("path", zip);
				unzip.put("folderpath", new File(YYUDALoca.getAppFolder(ctx, appid, version), "www").getPath());
				UMFile.upZipFile(unzip);
				new File(zip).delete();
				AppXDBUtils.getInstance().save(new EmmAppInfo(appid, version, url));
				try {
					callback.onResult(new JSONObject().put("appid", appid).put("version", version).put("code", "1"));
				} catch (JSONException e) {
					callback.onError(e.toString());
				}
			}

			public void error(String code, String msg) {
				callback.onError(msg);
			}
		});
		UMFile.download(download);
	}

	public static void removeWebApp(Context ctx, String appid, YYUDACallback callback) throws JSONException {
		if (!AppXDBUtils.getInstance().remove(appid)) {
			callback.onResult(new JSONObject().put("code", "0").put("message", appid + " is not installed"));
			return;
		}
		FileUtils.deleteDirectory(YYUDALoca.getAppFolder(ctx, appid, "").getPath());
		callback.onResult(new JSONObject().put("code", "1").put("message", appid + " removed"));
	}

	/**
	 * Opens the installed app's homepage ("appid", "homepage") in an activity of that class.
	 */
	public static void loadWebApp(Context ctx, JSONObject args, Class<?> activity) {
		String appid = args.optString("appid");
		EmmAppInfo app = AppXDBUtils.getInstance().find(appid);
		if (app == null) {
			return;
		}
		Intent intent = new Intent(ctx, activity);
		intent.putExtra("AndroidFilePath", "file://"
				+ new File(YYUDALoca.getAppFolder(ctx, appid, app.getInstalledVersion()), "www").getPath() + "/");
		intent.putExtra("url", args.optString("homepage"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
