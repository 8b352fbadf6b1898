/*
 * Single-method callback through which HttpHelper.connect hands back the response text.
 */
package com.galnovex.uap.um.service;

/**
 * Receives the body of an HTTP answer, or "" when the request failed.
 */
public interface HttpCallback {

	void execute(String response);
}
