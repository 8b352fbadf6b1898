package com.galnovex.uap.um.runtime;

import com.galnovex.uap.um.base.UMEventArgs;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.manager.SummerWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechService {
	public static void open(UMEventArgs umargs){
		// The activity behind umargs must be a SuperSummerActivity, otherwise this cast throws
		// ClassCastException.
		SuperSummerActivity act = (SuperSummerActivity) umargs.getUMActivity();
		JSONObject params = new JSONObject();
		for (String key : umargs.keySet()) {
			try {
				params.put(key, umargs.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SummerWindowManager.openSpeechWindow(act, params, null);
	}
}
