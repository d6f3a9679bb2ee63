package com.prinorix.common.base;

import java.util.Map;

/**
 * A task for MainService: a type code and a map of parameters
 * */
public final class ServiceRequest {
	private int code;
	private Map data;

	public ServiceRequest(int code, Map data) {
		this.code = code;
		this.data = data;
	}

	public final int getType() {
		return this.code;
	}

	public final Map getParams() {
		return this.data;
	}
}
