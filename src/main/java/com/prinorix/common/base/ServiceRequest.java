package com.prinorix.common.base;

import java.util.Map;

/**
 * A task for MainService: a type code and a map of parameters
 * */
public final class ServiceRequest {
	private int type;
	private Map params;

	public ServiceRequest(int type, Map params) {
		this.type = type;
		this.params = params;
	}

	public final int getType() {
		return this.type;
	}

	public final Map getParams() {
		return this.params;
	}
}
