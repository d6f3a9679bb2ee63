package com.prinorix.common.base;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Format the collection of parameters to json for communication.
 */
public abstract class RequestBuilder {
	protected JSONObject json;
	protected JSONObject nestedObject;
	protected String jsonString = null;

	protected static void putSafe(JSONObject json, String key, String value) {
		if (json == null || key == null)
			return;

		if (TextUtils.isEmpty(value)) {
			value = "";
		}

		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String toJsonString() {
		if (jsonString != null)
			return jsonString;

		jsonString = json.toString();
		return jsonString;
	}

	public RequestBuilder() {
		json = new JSONObject();
		jsonString = null;
	}

	public RequestBuilder(String nestKey) {
		json = new JSONObject();
		nestedObject = new JSONObject();
		jsonString = null;

		try {
			json.put(nestKey, nestedObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
