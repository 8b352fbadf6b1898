/*
 * Part of the stand-in for the EMM SDK, which cannot be had: how its calls answer.
 */
package com.galnovex.emm.data;

import org.json.JSONObject;

public interface YYUDACallback {

	void onResult(JSONObject jsonObject);

	void onError(String s);
}
