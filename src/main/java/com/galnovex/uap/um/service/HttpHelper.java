/*
 * Sends a blocking HTTP request with HttpURLConnection and always reports exactly once to an
 * HttpCallback. On the main thread Android rejects the network access; the exception is caught,
 * and the callback gets "".
 */
package com.galnovex.uap.um.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP requests, run on the calling thread.
 */
public class HttpHelper {

	public enum HttpMethod {
		GET
	}

	/**
	 * Sends the request with the params as its query and hands the answer's body to the callback,
	 * or "" when the request fails.
	 */
	public void connect(String url, Map<String, String> params, HttpMethod method, int timeoutMs, HttpCallback callback) {
		String body = "";
		HttpURLConnection connection = null;
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					// Keys and values are form-encoded as UTF-8 and joined with "&": params {a="1
					// 2"} add "a=1+2".
					query.append(query.length() == 0 ? "" : "&")
							.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			// The query is appended with "&" when the url already has one, and with "?" otherwise:
			// a url ending "?x=1" becomes "…?x=1&a=1+2".
			String target = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setRequestMethod(method.name());
			// The same timeout, in milliseconds, bounds both connecting and each read; 0 means no
			// limit.
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			// Any other status, or an exception, leaves the body as "".
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				in.close();
				body = out.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// The callback is called outside the try, so it runs once whatever happened, and on the
		// calling thread.
		callback.execute(body);
	}
}
