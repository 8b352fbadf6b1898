/*
 * Connects runtime requests to MAMSDK: each public method reads parameters from a UMEventArgs,
 * usually packs them into a JSONObject, and calls an asynchronous MAMSDK operation with a
 * YYUDACallback. Most callbacks build a fresh UMEventArgs that carries only the caller's
 * callback_object plus either result or status and statuscode, then pass it to
 * RTHelper.execCallBack; the web-app methods call the IUAPServiceCallback directly instead. The
 * user id kept in EMMSDKConfig is shared state: registerDevice stores it on success, and the list,
 * update, feedback and openWebApp paths read it. The three JSON helpers at the end mark every
 * listed app with string flags isupdate and installed by comparing server versions with the local
 * AppXDBUtils records.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galnovex.emm.config.EMMSDKConfig;
import com.galnovex.emm.data.YYUDACallback;
import com.galnovex.emm.data.YYUDALoca;
import com.draveto.summer.util.ToastUtils;
import com.galnovex.uap.emm.core.MAMSDK;
import com.galnovex.uap.emm.core.appcenter.database.xAppTables.EmmAppInfo;
import com.galnovex.uap.emm.core.appcenter.util.AppXDBUtils;
import com.galnovex.uap.um.base.UMEventArgs;
import com.draveto.summer.OpenSummerActivity;
import com.draveto.summer.core.IUAPServiceCallback;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.manager.SummerWindowManager;
import com.draveto.summer.resource.SummerRes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * The class has no fields of its own, so calls do not depend on each other except through
 * EMMSDKConfig, AppXDBUtils and whatever MAMSDK keeps.
 */
public class UMEMMService {
	// 登录EMM
	public static void login(final UMEventArgs args){
		// A missing username or password is sent as an empty string rather than left out. Unlike
		// registerDevice, this sends no enterpriseID, does not store the user id and forwards the
		// result without checking a code.
		JSONObject pwdData = new JSONObject();
		try {
			pwdData.put("user", args.getString("username", ""));
			pwdData.put("pwd", args.getString("password", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both callback branches build a new UMEventArgs instead of reusing args, so only
		// callback_object goes back to the caller; the other request parameters are not echoed.
		MAMSDK.registerEMM(args.getUMActivity(), "none", pwdData, args.getString("accesstoken"),
				new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("result", jsonObject);
						RTHelper.execCallBack(_args);
					}
					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						// Success and failure differ only in which keys are set: result on
						// success, status "error" with the MAMSDK message as statuscode on
						// failure.
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// 获取用户应用 getApps
	public void getApps(final UMEventArgs args, final String method) {
		// The request names the user by the stored user id and the current device, with os fixed
		// to android.
		JSONObject appsData = new JSONObject();
		try {
			appsData.put("userid", EMMSDKConfig.getUserId());
			appsData.put("deviceid",
					EMMSDKConfig.getDeviceId(args.getUMActivity()));
			appsData.put("os","android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The wrap is required because getAppLisEMM declares the checked JSONException; the catch
		// only logs the stack trace.
		try {
			MAMSDK.getAppLisEMM(args.getUMActivity(), "none", appsData,
					new YYUDACallback() {
						@Override
						public void onResult(JSONObject jsonObject) {
							UMEventArgs _args = new UMEventArgs(args.getUMActivity());
							_args.put("callback_object", args.get("callback_object"));
							// Only the apps array is forwarded, under the key apps rather than
							// result; optJSONArray gives null when apps is missing or not an
							// array.
							_args.put("apps", jsonObject.optJSONArray("apps"));
							RTHelper.execCallBack(_args);
						}
						@Override
						public void onError(String s) {
							UMEventArgs _args = new UMEventArgs(args.getUMActivity());
							_args.put("callback_object", args.get("callback_object"));
							_args.put("status","error");
							_args.put("statuscode",s);
							RTHelper.execCallBack(_args);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 0配置EMM信息WriteConfig
	public static void writeConfig(final UMEventArgs args) {
		String emmUrl = "https://" + args.getString("host", "") + ":" + args.getString("port","");
		MAMSDK.setEMMUrl(emmUrl);
		// xUtils is initialised with the Application rather than the Activity, so the stored
		// context does not tie it to this screen.
		x.Ext.init(args.getUMActivity().getApplication());

	}

	// 配置EMM信息 autofind
	public static void autofind(final UMEventArgs args) {
		// Only companyId goes to aotuFind; the reply is forwarded unchanged as result.
		JSONObject companyIdData = new JSONObject();
		try {
			companyIdData.put("companyId", args.getString("companyId", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MAMSDK.aotuFind(args.getUMActivity(), "none", companyIdData,
				new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("result", jsonObject);
						RTHelper.execCallBack(_args);
					}
					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// 1注册EMM RegisterDevice
	public static void registerDevice(final UMEventArgs args){
		// Same credentials as login, plus enterpriseID, which falls back to "iuap" when the caller
		// gives no companyId.
		JSONObject pwdData = new JSONObject();
		try {
			pwdData.put("user", args.getString("username", ""));
			pwdData.put("pwd", args.getString("password", ""));
			pwdData.put("enterpriseID", args.getString("companyId", "iuap"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MAMSDK.registerEMM(args.getUMActivity(), "none", pwdData, args.getString("accesstoken"),
				new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						// 结果中 data 含 code 和 msg，code 为 1 表示成功
						if (null!=jsonObject) {
							JSONObject data = jsonObject.optJSONObject("data");
							if(null!=data){
								// optInt returns 0 when code is missing or not numeric, so such
								// replies go to the failure branch; a string "1" is coerced to 1
								// and counts as success.
								int code = data.optInt("code");
								if(code==1){
									// The username becomes the stored user id only after a code of
									// 1, so later calls that read EMMSDKConfig.getUserId see it
									// only after a successful registration.
									EMMSDKConfig.setUserId(args.getString("username", ""));
									UMEventArgs _args = new UMEventArgs(args.getUMActivity());
									_args.put("callback_object", args.get("callback_object"));
									_args.put("result", jsonObject);
									RTHelper.execCallBack(_args);
								}else{
									UMEventArgs _args = new UMEventArgs(args.getUMActivity());
									_args.put("callback_object", args.get("callback_object"));
									_args.put("status","error");
									_args.put("statuscode", data.optInt("msg"));
									RTHelper.execCallBack(_args);
								}
								
							} else {
								// Calling onError from inside onResult sends the no-data and
								// no-result cases down the same error path, with statuscode "no
								// data" or "no result".
								onError("no data");
							}
						} else {
							onError("no result");
						}
					}
					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// 1.5获取指定APP信息 getSystemAppById
	public static void getSystemAppById(final UMEventArgs args) {
		// There is no single-app request: the whole system list is fetched and
		// chooseAppCallBackJson filters it locally by appid.
		MAMSDK.getSystemApps(args.getUMActivity(), "none",
				new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						JSONObject newJson = new JSONObject();
						// newJson starts as an empty object, so if the helper throws, or the appid
						// is not in the list, the caller receives {} as result rather than an
						// error.
						try {
							newJson = chooseAppCallBackJson(jsonObject,args.getString("appid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						_args.put("result", newJson);
						RTHelper.execCallBack(_args);
						
					}

					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// 2获取体系APP信息 getSystemApps
	public static void getSystemApps(final UMEventArgs args) {
		MAMSDK.getSystemApps(args.getUMActivity(), "none",
				new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						
						try {
							// sysAppCallBackJson changes jsonObject in place, so its return value
							// is not needed and the same object is forwarded with the added flags.
							sysAppCallBackJson(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						_args.put("result", jsonObject);
						RTHelper.execCallBack(_args);
					}

					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// 3获取用户常用(设定)Apps信息 getUserCommonApps(categoryname)
	public static void getUserCommonApps(final UMEventArgs args) {
		// Same request as getApps plus categoryname, which is read without a default.
		JSONObject appsData = new JSONObject();
		try {
			appsData.put("userid", EMMSDKConfig.getUserId());
			appsData.put("deviceid",
					EMMSDKConfig.getDeviceId(args.getUMActivity()));
			appsData.put("os","android");
			appsData.put("categoryname", args.getString("categoryname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MAMSDK.getUserCommonApps(args.getUMActivity(), "none", appsData,
				new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						
						try {
							// userAppCallBackJson expects data.appdata to be a single object
							// holding apps, while system replies hold an array of groups; swapping
							// the helpers would find no apps to mark.
							userAppCallBackJson(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						_args.put("result", jsonObject);
						RTHelper.execCallBack(_args);
					}

					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// 4获取推荐Apps信息 getRecommendedApps(categoryname)
	public static void getRecommendedApps(final UMEventArgs args) {
		JSONObject appsData = new JSONObject();
		try {
			appsData.put("userid", EMMSDKConfig.getUserId());
			appsData.put("deviceid",
					EMMSDKConfig.getDeviceId(args.getUMActivity()));
			appsData.put("os","android");
			appsData.put("categoryname", args.getString("categoryname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MAMSDK.getRecommendedApps(args.getUMActivity(), "none", appsData,
				new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						
						try {
							// Recommended apps are treated as having the same shape as the user's
							// common apps.
							userAppCallBackJson(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						_args.put("result", jsonObject);
						RTHelper.execCallBack(_args);
					}

					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// 5设置(修改、保存)获取Apps信息 updateUserApps(apps,categoryname)
	public static void updateUserApps(final UMEventArgs args) {
		// The caller's apps array is passed through unchanged; unlike the read requests, no os
		// field is sent.
		JSONObject updateApps = new JSONObject();
		JSONArray apps = args.getJSONArray("apps");
		try {
			updateApps.put("apps", apps);
			updateApps.put("userid", EMMSDKConfig.getUserId());
			updateApps.put("deviceid", EMMSDKConfig.getDeviceId(args.getUMActivity()));
			updateApps.put("categoryname", args.getString("categoryname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MAMSDK.updateUserApps(args.getUMActivity(), "none", updateApps,
				new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("result", jsonObject);
						RTHelper.execCallBack(_args);
					}

					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// 6logout
	public static void logout(final UMEventArgs args) {
		// Only the access token is sent; nothing here clears the user id held in EMMSDKConfig.
		MAMSDK.logoutEMM(args.getUMActivity(), "none", args.getString("accesstoken"),
				new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("result", jsonObject);
						RTHelper.execCallBack(_args);
					}
					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// 7获取用户信息 getUserInfo()
	public static void getUserInfo(final UMEventArgs args) {
		// Nothing but the activity is sent; the reply is forwarded unchanged.
		MAMSDK.getUserInfo(args.getUMActivity(), "none", new YYUDACallback() {
			@Override
			public void onResult(JSONObject jsonObject) {
				UMEventArgs _args = new UMEventArgs(args.getUMActivity());
				_args.put("callback_object", args.get("callback_object"));
				_args.put("result", jsonObject);
				RTHelper.execCallBack(_args);
			}

			@Override
			public void onError(String s) {
				UMEventArgs _args = new UMEventArgs(args.getUMActivity());
				_args.put("callback_object", args.get("callback_object"));
				_args.put("status","error");
				_args.put("statuscode",s);
				RTHelper.execCallBack(_args);
			}
		});
	}

	// 8修改密码 modifyPassword(password,repassword)
	public static void modifyPassword(final UMEventArgs args) {
		// Both values are passed to modifyPass as given; this method does not compare them.
		String password = args.getString("password", "");
		String repassword = args.getString("repassword", "");
		MAMSDK.modifyPass(args.getUMActivity(), "none", password,
				repassword, new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("result", jsonObject);
						RTHelper.execCallBack(_args);
					}
					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// 9更新头像 ModifyAvatar(imagepath)
	public static void modifyAvatar(final UMEventArgs args) {
		// Only the path string is passed; reading the file is left to modifyAvatar.
		String imagepath = args.getString("imagepath", "");
		MAMSDK.modifyAvatar(args.getUMActivity(), "none", imagepath,
				new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("result", jsonObject);
						RTHelper.execCallBack(_args);
					}

					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// 10查看信息 getDocs()
	public static void getDocs(final UMEventArgs args) {
		// No parameters are sent; the reply is forwarded unchanged as result.
		MAMSDK.getDoc(args.getUMActivity(), "none", new YYUDACallback() {
			@Override
			public void onResult(JSONObject jsonObject) {
				UMEventArgs _args = new UMEventArgs(args.getUMActivity());
				_args.put("callback_object", args.get("callback_object"));
				_args.put("result", jsonObject);
				RTHelper.execCallBack(_args);
			}
			@Override
			public void onError(String s) {
				UMEventArgs _args = new UMEventArgs(args.getUMActivity());
				_args.put("callback_object", args.get("callback_object"));
				_args.put("status","error");
				_args.put("statuscode",s);
				RTHelper.execCallBack(_args);
				
			}
		});
	}

	// 12意见反馈 FeedBack(detail, contacts)
	public static void feedback(final UMEventArgs args) {
		// usercode comes from the stored user id rather than from the request, so feedback is tied
		// to whoever registered last.
		JSONObject feedbackData = new JSONObject();
		try {
			feedbackData.put("detail", args.getString("detail", ""));
			feedbackData.put("usercode", EMMSDKConfig.getUserId());
			feedbackData.put("contacts", args.getString("contacts", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MAMSDK.feedBack(args.getUMActivity(), "none", feedbackData,
				new YYUDACallback() {
					@Override
					public void onResult(JSONObject jsonObject) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("result", jsonObject);
						RTHelper.execCallBack(_args);
					}

					@Override
					public void onError(String s) {
						UMEventArgs _args = new UMEventArgs(args.getUMActivity());
						_args.put("callback_object", args.get("callback_object"));
						_args.put("status","error");
						_args.put("statuscode",s);
						RTHelper.execCallBack(_args);
					}
				});
	}

	// startStrategy()：仅组装参数
	public static void startStrategy(final UMEventArgs args) {
		JSONObject obj = new JSONObject();
		try {
            obj.put("userid", args.getString("userid",""));
            obj.put("deviceid", EMMSDKConfig.getDeviceId(args.getUMActivity()));
            obj.put("os","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	// stopStrategy()：仅组装参数
	public static void stopStrategy(final UMEventArgs args) {
		JSONObject obj = new JSONObject();
		try {
            obj.put("userid", args.getString("userid",""));
            obj.put("deviceid", EMMSDKConfig.getDeviceId(args.getUMActivity()));
            obj.put("os","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	// 14 本地应用列表 getLocalApp()
	public static void getLocalApp(final UMEventArgs args){
	
		// From here on, replies skip RTHelper and go straight to the IUAPServiceCallback: execute
		// with the raw JSON on success, error with code "0" on failure. callback_object must be an
		// IUAPServiceCallback, or the cast throws ClassCastException.
		try {
			MAMSDK.getLocalAppList(args.getUMActivity(), new YYUDACallback() {
				@Override
				public void onResult(JSONObject jsonObject) {
					IUAPServiceCallback _callback = (IUAPServiceCallback)args.get("callback_object");
		            _callback.execute(jsonObject);
				}

				@Override
				public void onError(String errorMsg) {
					IUAPServiceCallback _callback = (IUAPServiceCallback)args.get("callback_object");
					_callback.error("0",errorMsg);
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	// 15 安装应用 InstallWebApp()
	public static void installWebApp(final UMEventArgs args){
		try {
			// appid, version and downloadURL are read without defaults and handed to MAMSDK, which
			// does the download and install.
			MAMSDK.installWebApp(args.getUMActivity(), args.getString("appid"), 
					args.getString("version"), args.getString("downloadURL"),  new YYUDACallback() {
						
						@Override
						public void onResult(JSONObject jsonObject) {
							
							IUAPServiceCallback _callback = (IUAPServiceCallback)args.get("callback_object");
				            _callback.execute(jsonObject);
						}
						
						@Override
						public void onError(String errorMsg) {
							IUAPServiceCallback _callback = (IUAPServiceCallback)args.get("callback_object");
							_callback.error("0",errorMsg);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 升级应用 upgradeWebApp(appid,version,downloadURL)
	public static void upgradeWebApp(final UMEventArgs args) {
		try {
			// The upgrade goes through the same installWebApp call as a first install; the two
			// differ only in the version and URL the caller passes.
			MAMSDK.installWebApp(args.getUMActivity(), args.getString("appid"),
					args.getString("version"),args.getString("downloadURL"), new YYUDACallback() {

						@Override
						public void onResult(JSONObject jsonObject) {
							IUAPServiceCallback _callback = (IUAPServiceCallback)args.get("callback_object");
				            _callback.execute(jsonObject);
						}

						@Override
						public void onError(String errorMsg) {
							IUAPServiceCallback _callback = (IUAPServiceCallback)args.get("callback_object");
							_callback.error("0",errorMsg);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 删除应用 RemoveWebApp(appid)
	public static void removeWebApp(final UMEventArgs args) {
	try {
		MAMSDK.removeWebApp(args.getUMActivity(), args.getString("appid"), new YYUDACallback() {

			@Override
			public void onResult(JSONObject jsonObject) {
				// Unlike the other methods, the reply's code and message are written onto the
				// original args, so every request parameter goes back to execCallBack together
				// with the result.
				args.put("code", jsonObject.optString("code"));
				args.put("message", jsonObject.optString("message"));
				RTHelper.execCallBack(args);
			}
			@Override
			public void onError(String errorMsg) {
				IUAPServiceCallback _callback = (IUAPServiceCallback)args.get("callback_object");
				_callback.error("0",errorMsg);
			}
			
		});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 应用加载 OpenWebApp(homepage,appid,animation,isKeep)
	public static void openWebApp(final UMEventArgs args) {
		// A web app opens only when a user id is stored, a local record exists, its download URL
		// ends in .zip and an install location is found.
		Activity atc = args.getUMActivity();
		String appid = args.getString("appid");
		String homepage = args.getString("homepage");
		
		String userid = EMMSDKConfig.getUserId();
		// Without a stored user id a toast is shown and the method returns without calling the
		// callback.
		if (TextUtils.isEmpty(userid)) {
			ToastUtils.showLong(atc, "请先登录");
			return;
		}
		
		EmmAppInfo appData = AppXDBUtils.getInstance().find(appid);
		if(appData != null && !TextUtils.isEmpty(appData.getDownloadurl())){
			// Only records whose download URL ends in .zip are treated as local web apps; other
			// records fall through to the error at the end.
			if (appData.getDownloadurl().endsWith(".zip")) {
				String src = YYUDALoca.getAppLoca(atc, appid);
				// An empty location also shows a toast and returns without calling the callback,
				// unlike the final error branch.
				if (TextUtils.isEmpty(src)) {
					ToastUtils.showLong(atc, "应用未安装");
					return;
				}
				JSONObject data = new JSONObject();
				try {
					// The window id is the appid with "root" appended, so appid crm gives crmroot;
					// isKeep defaults to the string "true".
					data.put("id", appid + "root");
					data.put("url", homepage);
					data.put("animation", args.get("animation"));
					data.put("isKeep", args.getString("isKeep", "true"));
					data.put("appid", appid);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The new window is opened from the last fragment in SummerRes.fragmentsList, and
				// the caller then receives an empty JSON object as success.
				SummerWindowManager.openWindow(args.getUMActivity(),(SuperSummerFragment) SummerRes.fragmentsList.getLast(), data, null);
				((IUAPServiceCallback)args.get("callback_object")).execute(new JSONObject());
				return;
			}
		}
		// nothing opened: no such app, or no web app
		IUAPServiceCallback callback = (IUAPServiceCallback)args.get("callback_object");
		// This error is reported both when the app has no local record and when its download URL
		// does not end in .zip.
		callback.error("0", "应用未安装");
		
	}

	public static Boolean getAppStatusById(String appid) {
		// Any local record counts as present, whatever its installed version or download type.
		EmmAppInfo appDataInfo = AppXDBUtils.getInstance().find(appid);
		
		if (appDataInfo!=null) {
			return true;
		}else{
			return false;
		}
		
	}

	private static boolean openWeb(Activity atc, String appid, String homepage) {
		// Builds a launch intent for OpenSummerActivity pointing at the www folder under the
		// install location; the return value is true when nothing was started and false after
		// startActivity.
		Intent intent = new Intent(atc, OpenSummerActivity.class);
		String src = YYUDALoca.getAppLoca(atc, appid);
		if (TextUtils.isEmpty(src)) {
			ToastUtils.showLong(atc, "应用未安装");
			return true;
		}
		intent.putExtra("AndroidFilePath", "file:///" + src + "/www/");
		intent.putExtra("url", homepage);
		intent.putExtra("app_lauch", false);
		atc.startActivity(intent);
		return false;
	}
	
	public static void loadWebApp(Context ctx, JSONObject _args) {
		 // Delegates to MAMSDK, which is given OpenSummerActivity as the activity class to start.
		 MAMSDK.loadWebApp(ctx, _args, OpenSummerActivity.class);
	}
	
	// 为每个应用标记 isupdate / installed
	public static JSONObject sysAppCallBackJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject!=null) {
				// The reply is logged before and after marking, under the tag appjson.
				Log.d("appjson","sys_json == "+jsonObject.toString());
			
				JSONObject data = jsonObject.optJSONObject("data");
				JSONArray appdatas = data == null ? null : data.optJSONArray("appdata");
				// The null test sits in the loop condition, so a missing data or appdata skips the
				// loop and the object is returned unchanged.
				for (int j = 0; appdatas != null && j < appdatas.length(); j++) {
					JSONObject appdata = appdatas.optJSONObject(j);
					JSONArray apps = appdata.optJSONArray("apps");
					for (int i = 0; i < apps.length(); i++) {
						if (apps.optJSONObject(i)==null) {
							// Entries that are not objects are removed, and i is stepped back so
							// the element that moves into slot i is still checked: for [a, 5, b],
							// removing 5 at i=1 sets i to 0, and the loop's increment brings it
							// back to 1, where b now sits.
							apps.remove(i--);
						}else{
							String appid = apps.optJSONObject(i).optString("appid");
							String version = apps.optJSONObject(i).optString("version");
							EmmAppInfo appDataInfo = AppXDBUtils.getInstance().find(appid);
							if (appDataInfo!=null) {
								// The test is string inequality, not ordering: server 2.0 against
								// installed 1.0 sets isupdate to true, and so does server 1.0
								// against installed 2.0.
								if (!version.equals(appDataInfo.getInstalledVersion())) {
									apps.optJSONObject(i).put("isupdate", "true");
								}else{
									apps.optJSONObject(i).put("isupdate", "false");
								}
								// The flags are the strings "true" and "false", not JSON booleans.
								apps.optJSONObject(i).put("installed", "true");
							}else{
								apps.optJSONObject(i).put("isupdate", "false");
								apps.optJSONObject(i).put("installed", "false");
							}
						}
					}
				}
			Log.d("appjson","sys_json_new == "+jsonObject.toString());
		}
		return jsonObject;
	}
	
	// 只保留指定 appid 的应用，并标记 isupdate / installed
		public static JSONObject chooseAppCallBackJson(JSONObject jsonObject,String appid) throws JSONException {
			// A new object is built for the result, but the source reply is still changed:
			// non-object entries are removed and the matching app gets its flags.
			JSONObject newJson = new JSONObject();
			if (jsonObject!=null) {

					Log.d("appjson","one_json == "+jsonObject.toString());
					JSONObject data = jsonObject.optJSONObject("data");
					JSONArray appdatas = data == null ? null : data.optJSONArray("appdata");
					for (int j = 0; appdatas != null && j < appdatas.length(); j++) {
						JSONObject appdata = appdatas.optJSONObject(j);
						JSONArray apps = appdata.optJSONArray("apps");
						for (int i = 0; i < apps.length(); i++) {
							if (apps.optJSONObject(i)==null) {
								apps.remove(i--);
							}else{
								String xAppid = apps.optJSONObject(i).optString("appid");
								// break leaves only the inner loop, so later groups are still
								// scanned; if the appid appears in two groups, the later match
								// overwrites data in newJson.
								if (xAppid.equals(appid)) {
									String version = apps.optJSONObject(i).optString("version");
									// The lookup uses the requested appid, which equals xAppid at
									// this point.
									EmmAppInfo appDataInfo = AppXDBUtils.getInstance().find(appid);
									if (appDataInfo!=null) {
										if (!version.equals(appDataInfo.getInstalledVersion())) {
											apps.optJSONObject(i).put("isupdate", "true");
										}else{
											apps.optJSONObject(i).put("isupdate", "false");
										}
										apps.optJSONObject(i).put("installed", "true");
									}else{
										apps.optJSONObject(i).put("isupdate", "false");
										apps.optJSONObject(i).put("installed", "false");
									}
									
									JSONArray newApps = new JSONArray();
									newApps.put(apps.optJSONObject(i));
									
									JSONArray newAppData = new JSONArray();
									JSONObject appDataValue = new JSONObject();
									// The result keeps the reply's shape with one group and one
									// app: data holds msg and appdata, a one-element array whose
									// group has appgroupid, appgroupname and apps.
									appDataValue.put("appgroupid", appdata.optString("appgroupid"));
									appDataValue.put("appgroupname", appdata.optString("appgroupname"));
									appDataValue.put("apps", newApps);
									newAppData.put(appDataValue);
									
									JSONObject newData = new JSONObject();
									newData.put("msg", data.optString("msg"));
									newData.put("appdata", newAppData);
									newJson.put("data", newData);
									break;
								}
							}
						}
					}
				Log.d("appjson","one_json_new == "+newJson.toString());
			}
			return newJson;
		}
	
	// 为用户应用列表标记 isupdate / installed
	public static JSONObject userAppCallBackJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject!=null) {

				Log.d("appjson","json == "+jsonObject.toString());
			
				// User app replies hold one appdata object, not an array of groups, so there is a
				// single apps array to walk.
				JSONObject data = jsonObject.optJSONObject("data");
			
					JSONObject appdata = data == null ? null : data.optJSONObject("appdata");
					JSONArray apps = appdata == null ? null : appdata.optJSONArray("apps");
					for (int i = 0; apps != null && i < apps.length(); i++) {
						if (apps.optJSONObject(i)==null) {
							// As with system apps, non-object entries are removed and i is stepped
							// back so no element is skipped.
							apps.remove(i--);
						}else{
							String appid = apps.optJSONObject(i).optString("appid");
							String version = apps.optJSONObject(i).optString("version");
							EmmAppInfo appDataInfo = AppXDBUtils.getInstance().find(appid);
							if (appDataInfo!=null) {
								// Any difference between the server version and the installed
								// version string, in either direction, sets isupdate to "true".
								if (!version.equals(appDataInfo.getInstalledVersion())) {
									apps.optJSONObject(i).put("isupdate", "true");
								}else{
									apps.optJSONObject(i).put("isupdate", "false");
								}
								apps.optJSONObject(i).put("installed", "true");
							}else{
								apps.optJSONObject(i).put("isupdate", "false");
								apps.optJSONObject(i).put("installed", "false");
							}
						}
					}	
			Log.d("appjson","json_new == "+jsonObject.toString());
			
		}
		return jsonObject;
	}
}
