package com.prinorix.common.base;

import java.util.Map;

/**
 * Basic response data: a code and a map of values
 * */
public final class ResponseData {
	private int code;
	private Map data;

	public ResponseData(int code, Map data) {
		this.code = code;
		this.data = data;
	}

	public final int getCode() {
		return this.code;
	}

	public final Map getData() {
		return this.data;
	}
}
