/*
 * Bridges JavaScript plugin calls into native services and reports results back through Cordova
 * callbacks. "call" runs on the UI thread and sends the file selector, the two-dimensional code
 * scanner and the gravity-sensor methods to handlers here, and every other method to
 * ServiceInvoker. "callSync" uses reflection to invoke a static helper for method names containing
 * "YYIM". "getPermission" answers at once when every permission is already granted; otherwise it
 * requests them and replies later from onRequestPermissionResult. The callbackContext field is the
 * only state shared between calls, and only the permission flow sets it.
 */
package com.draveto.summer.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.ServiceInvoker;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.RTHelper;
import com.draveto.summer.control.selectfile.XFileSelector;
import com.draveto.summer.control.twodcode.SummerTwoDCode;
import com.draveto.summer.cordovaex.SummerInterface;
import com.draveto.summer.core.IUAPServiceCallback;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.core2.SuperSummerFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XService extends CordovaPlugin{
	/**
	 * Set only by the getPermission action and read by onRequestPermissionResult, so a second
	 * permission request made before the first is answered replaces the context that receives the
	 * reply.
	 */
	private CallbackContext callbackContext;
	
	public String getServiceName(){
		return super.getServiceName();
	}

	/**
	 * Expected args: "call" takes [methodName, params], "callSync" takes [{method, params}], and
	 * "getPermission" takes [[permission, ...]]. Returning false for any other action lets Cordova
	 * report it as unhandled.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		PluginResult pluginResult;
		if ("call".equals(action)) {
			call(args.getString(0), args.getJSONObject(1), callbackContext);
			return true;
		}else if("callSync".equals(action)){
			callSync(args.getJSONObject(0).getString("method"),args.getJSONObject(0).getJSONObject("params"), callbackContext);
			return true;
		}else if("getPermission".equals(action)){
			this.callbackContext = callbackContext;
			JSONArray jsonarray = args.getJSONArray(0);
			String[] strarrs = new String[jsonarray.length()];
			for(int i=0 ; i<jsonarray.length() ;i++){
				String input = jsonarray.optString(i);  
				strarrs[i]=input;
			}
            // An empty permission array counts as granted and yields OK at once. A missing
            // permission starts a request with code 0, and the answer arrives asynchronously in
            // onRequestPermissionResult.
            if (hasPermission(strarrs)) {
                pluginResult = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(pluginResult);
            } else {
                PermissionHelper.requestPermissions(this, 0, strarrs);
            }
			return true;
        }
		return false;
	}

    /**
     * Processes the result of permission request
     *
     * @param requestCode  The code to get request action
     * @param permissions  The collection of permissions
     * @param grantResults The result of grant
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        PluginResult pluginResult;
        // Nothing is sent when no getPermission call has stored a context. The first denied entry
        // sends ILLEGAL_ACCESS_EXCEPTION and stops, and OK is sent only if none is denied, which
        // also covers an empty grantResults. The requestCode is not checked.
        if (callbackContext != null) {
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    pluginResult = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION);
                    callbackContext.sendPluginResult(pluginResult);
                    return;
                }
            }
            pluginResult = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    /**
     * Check if the app has permissions or not
     *
     * @param strarrs The collection of permissions
     */
    private boolean hasPermission(String[] strarrs) {
        // Stops at the first permission not held.
        for (String p : strarrs) {
            if (!PermissionHelper.hasPermission(this, p)) {
                return false;
            }
        }
        return true;
    }


	private void callSync(String method,JSONObject params, CallbackContext callbackContext){
		// Method names without "YYIM" get no callback at all. substring(5) drops the first five
		// characters, so "YYIM.login" invokes "login". The context and cordova entries put into
		// params let the invoked method reach the activity and this plugin. An
		// InvocationTargetException reports its cause rather than the wrapper.
		if(method.contains("YYIM")){
			 try{
				 params.put("context", cordova.getActivity());
				 params.put("cordova", this);
				 Class<?> clazz = Class.forName("com.galnovex.sns.im.util.CordovaInvokerUtil");	
				 Method md = clazz.getMethod(method.substring(5), new Class[]{JSONObject.class});
				 md.invoke(clazz, new Object[]{params});		
			 }catch (NoSuchMethodException e) {
				 callbackContext.error(e.toString());
			 } catch (IllegalAccessException e) {
				 callbackContext.error(e.toString());
			 } catch (ClassNotFoundException e) {
				 callbackContext.error(e.toString());
			 } catch (JSONException e) {
				 callbackContext.error(e.toString());
			 } catch (InvocationTargetException e) {
				 callbackContext.error(e.getCause().toString());
			 }	    
		}
	}
	private void call(final String method, final JSONObject params,final CallbackContext callbackContext){
		// Requests from a host activity that is not a UMActivity are dropped without any callback.
		if(cordova.getActivity() instanceof UMActivity){
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					UMEventArgs args = UMEventArgs.obtain((UMActivity) cordova.getActivity());
					args.loadParameterFromJSONObject(params);
					// Downstream handlers report success or error through this IUAPServiceCallback
					// stored under "callback_object".
					args.put("callback_object", new IUAPServiceCallback(XService.this, method, params));
					// "UMFile.openFileSelector" is consumed only when selectFiles returns true.
					// When it returns false, the method matches none of the branches below and
					// falls through to ServiceInvoker.run.
					if (!method.equals("UMFile.openFileSelector") || !selectFiles(args)) {
						if(method.equals("UMDevice.captureTwodcode")){
							captureTwodcode(args);
						}else if(method.equals("UMDevice.listenGravitySensor")){
							SuperSummerFragment fragment = getFragment();
							// A tag containing "hideframe" is redirected to the fragment tagged
							// with the text before its first occurrence, so "mainhideframe2" looks
							// up "main". A failed lookup leaves fragment null and the call is
							// skipped.
							if(fragment.getTag().contains("hideframe")){
								String shownTag = fragment.getTag().split("hideframe")[0];
								fragment = (SuperSummerFragment) args.getUMActivity().getSupportFragmentManager().findFragmentByTag(shownTag);
							}if(fragment!=null) {
								MySensorEventListener listener = new MySensorEventListener(args);
								fragment.listenGravitySensor(listener);
							}
						}else if(method.equals("UMDevice.closeGravitySensor")){
							SuperSummerFragment fragment = getFragment();
							if(fragment.getTag().contains("hideframe")){
								String shownTag = fragment.getTag().split("hideframe")[0];
								fragment = (SuperSummerFragment) args.getUMActivity().getSupportFragmentManager().findFragmentByTag(shownTag);
							}if(fragment!=null) {
							  fragment.removelistenGravitySensor();
							}
						}else{
							ServiceInvoker.run(method, args);
						}
					}
				}
			});
		}
	}

	/**
	 * Detects a shake, plays an asset sound, optionally vibrates, and runs the script callback.
	 * allowShake blocks further triggers until that sequence finishes or fails.
	 */
	public class MySensorEventListener implements SensorEventListener{
		UMEventArgs newArgs;
        private boolean allowShake;

        {
            allowShake=true;
        }

        public MySensorEventListener(UMEventArgs newArgs){
			this.newArgs = newArgs;
		}
		@Override
		public void onSensorChanged(SensorEvent event) {

            // The gate stays closed while a previous shake's sound or vibration is still running,
            // so one long shake does not retrigger.
            if (!allowShake) {
                return;
            }
			int sensorType = event.sensor.getType();
	        float[] values = event.values;
	        
	        if(sensorType == Sensor.TYPE_ACCELEROMETER){
	        	int value = 19;
	        	// A shake triggers when any axis magnitude exceeds 19, so readings of (3, 20.5,
	        	// 9.8) trigger because 20.5 > 19. The gate closes before the sound starts.
	        	if ((Math.abs(values[0]) > value || Math.abs(values[1]) > value || Math.abs(values[2]) > value)) {
	              //定义MediaPlayer  
                    allowShake=false;
                    MediaPlayer mp = null;  
                    try {  
                        mp = new MediaPlayer();  
                        AssetManager assetManager = newArgs.getUMActivity().getAssets();   
                        // The asset descriptor is closed after setDataSource. prepare() runs
                        // synchronously before start().
                        AssetFileDescriptor afd = assetManager.openFd("kaka.mp3");  
                        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());  
                        afd.close();
                        mp.prepare();  
                        mp.start();  
                    } catch (Exception e) {  
                        allowShake=true;
                        mp.release();  
                        mp = null;  
                        e.printStackTrace();  
                    }  
                    
                    //设置播放完成监听
                    
                    if (mp != null) {
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
                        @Override  
                        public void onCompletion(MediaPlayer mp) {  
                        	 // With "vibrarte" set to "true", the vibration thread reopens the
                        	 // gate. Otherwise the gate reopens when the sound completes. The
                        	 // script callback runs only after playback finishes.
                        	 if(newArgs.getString("vibrarte", "false").equals("true") ){
                             }else{
                            	 allowShake=true;
                             }
                            mp.release();  
                            mp = null; 
                            try {
								RTHelper.execCallBack(newArgs);
							} catch (Exception e) {
								e.printStackTrace();
							}
                         }

                    });  
                    }
                    

                 //摇一摇震动
                 //摇动手机后，再伴随震动提示~~

                    if(newArgs.getString("vibrarte", "false").equals("true") ){
	                     // Runs on its own thread because of the sleeps. It makes two pulses of
	                     // "time" milliseconds (default 300) with a 500 ms pause between them,
	                     // then waits 800 ms before allowing another shake. A non-numeric time
	                     // raises NumberFormatException, which is caught, and the gate is
	                     // reopened.
	                     Thread thread = new Thread(new Runnable(){
	                         public void run() {   
	                             try {  
	                                 Vibrator vibrator = (Vibrator) newArgs.getUMActivity().getSystemService(Activity.VIBRATOR_SERVICE);  
	                                 //按 time 参数震动，默认300毫秒  
	                                 vibrator.vibrate(Long.parseLong(newArgs.getString("time", "300")));  
	                                 Thread.sleep(500);  
	                                 //再来一次震动一波
	                                 vibrator.vibrate(Long.parseLong(newArgs.getString("time", "300")));  
	                                 Thread.sleep(800);  
	                                 allowShake=true;

	                             } catch (InterruptedException | NumberFormatException e) {  
                                     allowShake=true;
	                                 e.printStackTrace();  
	                             }  
	                         }  
	                     });  
	                  thread.start();  
                    }
                  
                    
                        return;  
	            }  
	        	
	        }
			
		}

		/**
		 * Accuracy changes are ignored.
		 */
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}

	}
    
	/**
	 * Returns null when the cordova interface is not a SummerInterface.
	 */
	public SuperSummerFragment getFragment() {
		if (cordova instanceof SummerInterface) {
			return ((SummerInterface)cordova).getFrameView().getFragment();
        }
        return null;
    }
    
	/**
	 * Reads the scanner options with their defaults and passes the frame settings as intent
	 * extras. It then registers a result listener on the activity and launches SummerTwoDCode with
	 * request code 32142. The callback, bind field and afteraction stay in this method's closure;
	 * only callback is also sent as an extra.
	 */
	public void captureTwodcode(final UMEventArgs args){
		final String callback = args.getString("callback", "");//扫描成功后触发的回调函数
		final String bindField = args.getString("bindfield", "");
		final String afteraction = args.getString("afteraction", "");
		final String framewidth = args.getString("framewidth", "250");
		final String frameheight = args.getString("frameheight", "80");
		final String frametext = args.getString("frametext", "对准二维码，条形码进行扫描");
		final String isVisible = args.getString("framevisible", "true");
		final String frameleft = args.getString("frameleft", "0");
		final String frametop = args.getString("frametop", "0");
		final String frameclose = args.getString("frameclose", "false");
		final String hastoast = args.getString("hastoast","false");
		final String formatcode = args.getString("formatcode","");
		final UMActivity ctx = args.getUMActivity();
		
		Bundle bundle = new Bundle();
		bundle.putString("framewidth", framewidth);
		bundle.putString("frameheight", frameheight);
		bundle.putString("frametext", frametext);
		bundle.putString("framevisible", isVisible);
		bundle.putString("frameleft", frameleft);
		bundle.putString("frametop", frametop);
		bundle.putString("frameclose", frameclose);
		bundle.putString("hastoast", hastoast);
		bundle.putString("formatcode", formatcode);

		Intent intent = new Intent(ctx,SummerTwoDCode.class);
		intent.putExtras(bundle);
	
		// Carries the class name of the launching activity to the scanner activity.
		intent.putExtra("_singleInstanceClassname", ctx.getClass().getName());
		intent.putExtra("callback", callback);
		// The listener is registered before startActivityForResult so that the result of this
		// launch reaches it.
		ctx.setOnUMActivityResultListener(new OnUMActivityResultListener() {		
			@Override
			public void onUMActivityResult(UMActivity activity, int requestCode,
					int resultCode, Intent data) {
				// Only results with the matching request code are handled. A null data intent
				// produces no callback and no error.
				if (requestCode == 32142) {
					try{
						if (data != null) {
							
							// The scanned code is stored in args as "umdcode" and written to the
							// context field named by bindfield, then databinding is refreshed. A
							// non-empty callback takes precedence over afteraction, so only one of
							// them runs. Any exception is reported with code "0" through the
							// stored callback object.
							args.put("umdcode", data.getStringExtra("code"));
					
							activity.getUMContext().setValue(bindField, data.getStringExtra("code"));
							activity.onDatabinding();
							if (!Common.isEmpty(callback)){
								RTHelper.execCallBack(args);
							} else {
								if(!Common.isEmpty(afteraction)){
									activity.run(afteraction, args);
								}
							}

						}

					}catch(
					Exception err){
						((IUAPServiceCallback) args.get("callback_object")).error("0", err.toString());
					}
				}
			}
		});
			
		ctx.startActivityForResult(intent, 32142);
	}
	
	/**
	 * Only activities whose class name contains "switchactivities" get the popup selector.
	 * Returning false lets call() fall back to ServiceInvoker.
	 */
	private boolean selectFiles(final UMEventArgs args) {
		final SuperSummerActivity atc = (SuperSummerActivity) args.getUMActivity();
		if (atc.getClass().getName().contains("switchactivities")) {
			final XFileSelector startFileSelector = new XFileSelector(atc, 
						new XFileSelector.XFileSelectorListener() {
							public void selectorListener(File file) {	
								// "filename" is always set. "filesize" is set only when the file
								// exists and can be opened, using available() as the size. The
								// callback runs in either case.
								args.put("filename", file.getAbsolutePath());
								long size = 0;
								if(file.exists()){
									//获取文件对象
									FileInputStream fis = null;
									try {
										fis= new FileInputStream(file);
										size = fis.available();
										fis.close();
										args.put("filesize", size);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}

								}
								RTHelper.execCallBack(args);
							}
					}, "", "");
			// The selector is shown centred over the frame view of the window with ID "root", on
			// the UI thread. Returning true tells call() the request was handled.
			atc.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					startFileSelector.showAtLocation(atc.getFragmentByWindowID("root").getFrameView(), Gravity.CENTER, 0, 0);
				}});
			return true;
		} else {
			return false;
		}
	}
}
