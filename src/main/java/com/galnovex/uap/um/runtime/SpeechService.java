/*
 * Opens a speech window on the activity carried by the event arguments, passing those arguments as
 * JSON and null for the final argument.
 */
package com.galnovex.uap.um.runtime;

import com.galnovex.uap.um.base.UMEventArgs;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.manager.SummerWindowManager;

public class SpeechService {
	public static void open(UMEventArgs umargs){
		// The cast throws ClassCastException unless the event's activity is a SuperSummerActivity.
		SuperSummerActivity act = (SuperSummerActivity) umargs.getUMActivity();
		SummerWindowManager.openSpeechWindow(act, umargs.toJSONObject(), null);
	}
}
