/*
 * Two-way result channel for services: execute carries a JSON result, and error carries a code and
 * a message.
 */
package com.galnovex.uap.um.service;

import org.json.JSONObject;

/**
 * Where a service hands its result, or its failure.
 */
public interface ServiceCallback {

	void execute(JSONObject json);

	void error(String code, String msg);
}
