package com.prinorix.common.image;

import org.json.JSONObject;

public interface ResponseListener {
	/**
	 * Give back HTTP response result.
	 * 
	 * @param jsonobject
	 * @param error
	 * @param errorMessage
	 */
	public void onResponse(JSONObject jsonobject, boolean error, String errorMessage);
}
